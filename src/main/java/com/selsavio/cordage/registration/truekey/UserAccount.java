/*
 * Immutable account record read from the key service's JSON (user_id, address, link, ups_locked)
 * or built locally; withAddress copies it with a new address, and toJSONObject produces the body
 * that TrueKeyService sends in its PATCH to the link.
 */
package com.selsavio.cordage.registration.truekey;

import com.selsavio.orders.OrderAddress;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount {


    public final int id;

    public final OrderAddress address;

    public final String link;

    public final boolean upsLocked;


    public UserAccount(int userId, OrderAddress address) {

        // Default link, e.g. id 2 gives "/api/v1/accounts/2"; upsLocked starts false.
        this(userId, address, TrueKeyService.baseURL + "/accounts/" + userId, false);
    }

    public UserAccount(int userId, OrderAddress address, String link, boolean upsLocked) {

        this.id = userId;
        this.address = address;
        this.link = link;
        this.upsLocked = upsLocked;
    }


    UserAccount(@NotNull JSONObject accountData) throws JSONException {

        // Missing user_id or link throws JSONException; ups_locked counts as locked only when it
        // equals 1, so a missing value reads as unlocked.
        this(accountData.getInt("user_id"),
                OrderAddress.fromJSONObject(accountData.getJSONObject("address")),
                accountData.getString("link"),
                accountData.optInt("ups_locked") == 1);
    }


    @NotNull
    public UserAccount withAddress(OrderAddress address) {
        return new UserAccount(this.id, address, this.link, this.upsLocked);
    }

    @NotNull
    JSONObject toJSONObject() throws JSONException {

        final JSONObject accountData = new JSONObject();
        // Only the address is serialized; id, link and upsLocked are never sent.
        accountData.put("address", OrderAddress.toJSONObject(address));
        return accountData;
    }
}
