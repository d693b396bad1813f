package com.selsavio.cordage.automation;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Implementations must keep getJSONObject and load symmetric, so that a rule saved as JSON loads
 * back with the same data.
 */
public interface Rule {

    /**
     * Creates JSONObject with full data about the rule and returns it.
     *
     * @return JSONObject with rule data
     * @throws Exception if any error occurs while reading rule data.
     */
    @NotNull
    JSONObject getJSONObject() throws Exception;

    /**
     * Loads rule from given JSONObject.
     *
     * @param ruleJSON JSONObject with rule data, that is previously serialized using <code>getJSONObject()</code>.
     * @throws Exception if any error occurs while getting data from the JSONObject.
     */
    void load(@NotNull JSONObject ruleJSON) throws Exception;

}
