/*
 * Holds a list of automation rules and converts it to and from a JSON array with one JSON object
 * per rule, logging each per-rule failure and carrying on.
 */
package com.selsavio.plugins.automation;

import com.selsavio.cordage.automation.Rule;
import com.selsavio.cordage.plugins.automation.AutomationRule;
import com.selsavio.cordage.util.JsonSerializable;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomationRulesList extends ArrayList<Rule> implements JsonSerializable {
    private static final Logger log = Logger.getLogger(AutomationRulesList.class);

    @NotNull
    @Override
    public Object toJsonObject() throws JSONException {
        JSONArray list = new JSONArray();
        for (Rule rule : this) {
            try {
                // A rule that throws while serialising is logged and left out, so the array can
                // hold fewer entries than the list.
                list.put(rule.getJSONObject());
            } catch (Exception e) {
                log.error("Failed to save Automation Rule", e);
            }
        }
        return list;
    }

    @NotNull
    @Override
    public Object fromJsonObject(@NotNull Object jsonObject) throws JSONException {
        // Returns a new list rather than filling this one; any input other than a JSONArray yields
        // an empty list.
        AutomationRulesList rules = new AutomationRulesList();
        if (jsonObject instanceof JSONArray) {
            JSONArray list = (JSONArray) jsonObject;
            for (int i = 0; i < list.length(); i++) {
                // Each element is cast to JSONObject, so a non-object entry throws
                // ClassCastException and stops the whole load.
                JSONObject obj = (JSONObject) list.get(i);
                Rule rule = new AutomationRule();
                try {
                    rule.load(obj);
                } catch (Exception e) {
                    log.error("Failed to load Automation Rule", e);
                }
                // The rule is kept even if loading failed
                rules.add(rule);
            }
        }
        return rules;
    }

}
