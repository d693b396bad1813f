/*
 * Represents a service bound to a key, with free-form JSON settings. An id of -1 marks a service
 * with no id, and equality and hashing then fall back to the name. Serialisation writes only the
 * key id, name and settings, leaving out the id and both links.
 */
package com.selsavio.cordage.registration.truekey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class Service {
    public final int id;
    public final String name;
    public final String link;
    public final int keyId;
    public final String keyLink;
    public final JSONObject settings;

    public Service(String aName, int aKeyId, JSONObject someSettings) {
        this(-1, aName, "", aKeyId, "", someSettings);
    }

    public Service(int aServiceId, String aServiceName, int aKeyId, JSONObject someSettings) {
        // Builds the link from the id, e.g. id 7 gives /api/v1/services/7.
        this(aServiceId, aServiceName, "/api/v1/services/"+String.valueOf(aServiceId), aKeyId, "", someSettings);
    }

    Service(int aServiceId, String aServiceName, String aServiceLink, int aKeyId, String aKeyLink, JSONObject someSettings) {
        id = aServiceId;
        name = aServiceName;
        link = aServiceLink;
        keyId = aKeyId;
        keyLink = aKeyLink;
        settings = someSettings;
    }

    /**
     * A JSON null name becomes a Java null rather than a string; id, link, key_id, key and
     * settings are required and throw JSONException when absent.
     */
    Service(@NotNull JSONObject jsonService) throws JSONException {
        this(jsonService.getInt("id"),
             jsonService.isNull("name") ? null : jsonService.optString("name"),
             jsonService.getString("link"),
             jsonService.getInt("key_id"),
             jsonService.getString("key"),
             jsonService.getJSONObject("settings"));
    }

    @NotNull
    public JSONObject toJSONObject() throws JSONException {

        JSONObject jsonService = new JSONObject();
        jsonService.put("key_id", keyId);
        // putOpt leaves the name out when it is null.
        jsonService.putOpt("name", name);
        jsonService.put("settings", settings);

        return jsonService;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // Service.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Service service = (Service) o;

        // Known ID, the IDs must match
        if (id > -1 && (id != service.id)) {
            return false;
        }

        // If ID is unspecified, then we must compare by names
        return !((id == -1) && (service.id == -1) && (name != null) && !name.equals(service.name));
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a known id is its own hash, an unidentified service hashes by name, and
        // one with neither uses identity.
        return (id > -1) ? id : ((name != null) ? name.hashCode() : super.hashCode());
    }
}
