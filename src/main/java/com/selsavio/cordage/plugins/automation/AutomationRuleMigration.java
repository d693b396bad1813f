/*
 * Upgrades stored rule JSON before it is loaded. migrate passes the rule through each registered
 * migration in list order. A migration acts only when the rule's "version" equals its target, and
 * after its update it writes target + 1 as the version, so the next migration in the list sees the
 * bumped value. The one registered migration targets version 0, which also covers rules with no
 * "version" key. It renames upper-case variable names inside node predicates and "property" params
 * to property paths.
 */
package com.selsavio.cordage.plugins.automation;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AutomationRuleMigration {
    /**
     * List order is the order migrations run, so each entry must target the version that the
     * entries before it produce.
     */
    private static final List<? extends AutomationRuleMigration> migrations = ImmutableList.of(
            new _750_new_variables_migration()
    );
    private int targetVersion;

    public AutomationRuleMigration(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    public boolean needUpdate(@NotNull JSONObject rule) {
        // This is an exact match: a rule at any other version passes through run unchanged.
        return getVersion(rule) == targetVersion;
    }

    private int getVersion(JSONObject rule) {
        // The version is read as text and parsed, so a numeric or string value both work. A value
        // that is not an integer throws NumberFormatException.
        return Integer.valueOf(rule.optString("version", "0"));
    }

    public JSONObject run(JSONObject rule) throws JSONException {
        if (needUpdate(rule)) {
            return updateAndBumpNewVersion(rule);
        }
        return rule;
    }

    @NotNull
    public JSONObject update(@NotNull JSONObject rule) throws JSONException {
        return rule;
    }

    @NotNull
    public JSONObject updateAndBumpNewVersion(@NotNull JSONObject rule) throws JSONException {
        rule = update(rule);
        updateRuleVersion(rule);
        return rule;
    }

    private void updateRuleVersion(JSONObject rule) throws JSONException {
        // The bump comes after update, so a failing update leaves the version as it was.
        rule.put("version", targetVersion + 1);
    }

    @NotNull
    public static JSONObject migrate(@NotNull JSONObject rule) throws JSONException {
        for (AutomationRuleMigration migration: migrations) {
            rule = migration.run(rule);
        }
        return rule;
    }

    /**
     * Renames the old upper-case variable names in rule predicates and
     * "property" params to the new property paths listed in updateVariables.
     */
    public static class _750_new_variables_migration extends AutomationRuleMigration {

        public _750_new_variables_migration() {
            super(0);
        }

        /**
         * Keys contain only letters and underscores, so replaceAll treats them as literal text.
         * Entries are applied in insertion order.
         */
        public static final Map<String, String> updateVariables = new ImmutableMap.Builder<String, String>()
                .put("PRIMARY_ID", "id")
                .put("ORDER_NUMBER", "orderNumber")
                .put("SOURCE", "source")
                .put("MESSAGE", "message")
                .put("CUSTOM_TERMS_AND_CONDITIONS", "customTermsAndConditions")
                .put("SHIP_TYPE", "shipType")
                .put("SHIP_VIA", "shipVia")
                .put("ARCHIVED", "archived")
                .put("ON_HOLD", "onHold")
                .put("SHIPPED", "shipped")
                .put("TO_SHIP", "toShip")
                .put("SHIP_FROM_ADDRESS", "shipFrom.address1")
                .put("SHIP_FROM_APT", "shipFrom.address2")
                .put("SHIP_FROM_CITY", "shipFrom.city")
                .put("SHIP_FROM_COMPANY", "shipFrom.company")
                .put("SHIP_FROM_COUNTRY", "shipFrom.country")
                .put("SHIP_FROM_EMAIL", "shipFrom.email")
                .put("SHIP_FROM_FIRSTNAME", "shipFrom.nameFirst")
                .put("SHIP_FROM_LASTNAME", "shipFrom.nameLast")
                .put("SHIP_FROM_PHONE", "shipFrom.phone")
                .put("SHIP_FROM_RESIDENTIAL", "shipFrom.residential")
                .put("SHIP_FROM_STATE", "shipFrom.state")
                .put("SHIP_FROM_ZIP", "shipFrom.zip")
                .put("SHIP_TO_ADDRESS", "shipTo.address1")
                .put("SHIP_TO_APT", "shipTo.address2")
                .put("SHIP_TO_CITY", "shipTo.city")
                .put("SHIP_TO_COMPANY", "shipTo.company")
                .put("SHIP_TO_COUNTRY", "shipTo.country")
                .put("SHIP_TO_EMAIL", "shipTo.email")
                .put("SHIP_TO_FIRSTNAME", "shipTo.nameFirst")
                .put("SHIP_TO_LASTNAME", "shipTo.nameLast")
                .put("SHIP_TO_PHONE", "shipTo.phone")
                .put("SHIP_TO_RESIDENTIAL", "shipTo.residential")
                .put("SHIP_TO_STATE", "shipTo.state")
                .put("SHIP_TO_ZIP", "shipTo.zip")
                .put("BILL_TO_ADDRESS", "billTo.address1")
                .put("BILL_TO_APT", "billTo.address2")
                .put("BILL_TO_CITY", "billTo.city")
                .put("BILL_TO_COMPANY", "billTo.company")
                .put("BILL_TO_COUNTRY", "billTo.country")
                .put("BILL_TO_EMAIL", "billTo.email")
                .put("BILL_TO_FIRSTNAME", "billTo.nameFirst")
                .put("BILL_TO_LASTNAME", "billTo.nameLast")
                .put("BILL_TO_PHONE", "billTo.phone")
                .put("BILL_TO_RESIDENTIAL", "billTo.residential")
                .put("BILL_TO_STATE", "billTo.state")
                .put("BILL_TO_ZIP", "billTo.zip")
                .build();

        @Override
        @NotNull
        public JSONObject update(@NotNull JSONObject rule) throws JSONException {
            // we don't want to modify original rule in case any part of this
            // fails so we make a copy here to modify
            rule = new JSONObject(rule.toString());

            // A rule without "graph" only gets its version bumped by updateAndBumpNewVersion.
            if (rule.has("graph")) {
                JSONArray array = rule.getJSONArray("graph");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject node = array.getJSONObject(i);

                    // Only each node's "predicate" string and its "params.property" value are
                    // rewritten; all other fields keep their text.
                    if (node.has("predicate")) {
                        node.put("predicate", replaceContent(node.getString("predicate")));
                    }

                    if (node.has("params")) {
                        JSONObject params = node.getJSONObject("params");
                        if (params.has("property")) {
                            params.put("property", replaceContent(params.getString("property")));
                        }
                    }
                }
            }

            return rule;
        }

        @NotNull
        private String replaceContent(@NotNull String stringRep) {
            // Every occurrence is replaced, including inside longer words. For example,
            // "SHIP_TO_CITY == 'X'" becomes "shipTo.city == 'X'", and "WAS_ON_HOLD" would become
            // "WAS_onHold".
            for (String key: updateVariables.keySet()) {
                if (stringRep.contains(key)) {
                    String replacement = updateVariables.get(key);
                    stringRep = stringRep.replaceAll(key, replacement);
                }
            }

            return stringRep;
        }
    }
}
