/*
 * Builds a Container from one packaging JSON object, copying its name, type, description, weight
 * and dimensions, and taking its primary key from the last segment of its URL.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.util.Hexahexacontadecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Parses container json.
 * <p/>
 */
public class ReadyCloudJsonPackageParser {
    @NotNull
    public Container parseContainer(@NotNull JSONObject containerObj) {
        Container container = new Container();
        container.setReadyCloudUrl(DBString.of(containerObj.optString("url")));
        container.setName(DBString.of(containerObj.optString("name")));
        container.setPackageType(DBString.of(containerObj.optString("package_type")));
        container.setDescription(DBString.of(containerObj.optString("description")));
        container.setWeight(DBWeight.of(containerObj.optString("weight")));

        container.setLength(DBLength.of(containerObj.optString("length")));
        container.setWidth(DBLength.of(containerObj.optString("width")));
        container.setHeight(DBLength.of(containerObj.optString("height")));

        // split drops trailing empty strings, so ".../packaging/k9/" yields "k9" as the last
        // element; a URL made only of slashes yields an empty array, and the key is then left
        // unset.
        String[] ar = container.getReadyCloudUrl().toString("").split("/");
        if (ar.length > 0) {
            container.setPk(DBLong.of(Hexahexacontadecimal.decodeInt(ar[ar.length-1])));
        }

        return container;
    }
}
