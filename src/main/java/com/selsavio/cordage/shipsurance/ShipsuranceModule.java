/*
 * Plugin that holds the insurance account settings and wires the insurance implementation into the
 * application. initialize installs a plugin UI whose login check is isConfigured, then builds and
 * registers the insurance object and adds itself as a per-package options provider; deinitialize
 * undoes the last two. Policy number, email and three boolean flags persist as plugin settings,
 * and changing the policy or email clears the cached rates. The environment is fixed to LIVE, but
 * a preference can replace its URL host. For boxes whose effective insurance type is this one, it
 * contributes read-only status and transaction-id rows to the box inspector.
 */
package com.selsavio.cordage.shipsurance;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.PerPackageOptionProviders;
import com.selsavio.cordage.data.PerPackageOptionsProvider;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.CorePluginUIManager;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.shipsurance.ws.Environment;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;
import com.selsavio.orders.CoreOrderBoxService;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ShipsuranceModule extends Plugin implements PerPackageOptionsProvider {

    private final Logger log = Logger.getLogger(ShipsuranceModule.class);
    private final Logger trace = Logger.getLogger("trace");

    /**
     * Setting keys for the stored values; renaming one would make previously stored values
     * unreadable.
     */
    private static final String POLICY_NO = "POLICY_NO";
    private static final String EMAIL_ID = "EMAIL_ID";
    public static final String SIGN_UP_LINK = "http://www.shipsurance.com/selsavio";
    public static final String SHIPSURANCE = "Shipsurance";
    private static final String INCLUDE_SUBTOTAL_AS_INSURED_VALUE =
            "INCLUDE_SUBTOTAL_AS_INSURANCE_VALUE";
    private static final String INCLUDE_S_AND_H_IN_INSURANCE_VALUE =
            "INCLUDE_S_AND_H_IN_INSURANCE_VALUE";
    private static final String USE_ITEM_DESCRIPTION_FOR_BOX =
            "USE_ITEM_DESCRIPTION_FOR_BOX";

    private static final boolean TEST_MODE = false;
    /**
     * Source id, username and password always come from this fixed environment, even when the URL
     * is overridden.
     */
    private final Environment ENVIRONMENT = Environment.LIVE;

    /**
     * Created in initialize; getName, getPerPackageOptionsFor and both rate-clearing setters use
     * it, so they depend on initialize having run.
     */
    private ShipsuranceInsurance shipsuranceInsurance;

    public ShipsuranceInsurance getShipsuranceInsurance() {
        return shipsuranceInsurance;
    }

    @Override
    public boolean initialize() {
        // insuring and voiding check the login: the account settings hold the policy and email
        pluginUI = new CorePluginUIManager() {
            @Override
            public boolean checkLogin() {
                return isConfigured();
            }
        };
        // The insurance object is registered only after pluginUI exists, because its login check
        // calls getPluginUI().
        shipsuranceInsurance = new ShipsuranceInsuranceImpl(this);
        shipsuranceInsurance.register();

        // Once added, this module is asked for per-package inspector rows through
        // getPerPackageOptionsFor.
        PerPackageOptionProviders.getInstance().add(this);

        return super.initialize();
    }

    @Override
    public void deinitialize() {
        // Teardown removes the provider and unregisters the insurance before the base class
        // deinitializes.
        PerPackageOptionProviders.getInstance().remove(this);

        shipsuranceInsurance.unregister();

        super.deinitialize();
    }

    @Override
    public String getDebugName() {
        return "Shipsurance Insurance Module " + getVersion();
    }

    @Override
    public String getDescription() {
        return "Shipping Insurance with Shipsurance";
    }

    @Override
    public String getName() {
        // The insurance type string is also what getPerPackageOptionsFor compares against a box's
        // effective type.
        return shipsuranceInsurance.getInsuranceType();
    }

    public DBString getPolicyNo() {
        return DBString.of(getSetting(POLICY_NO));
    }

    public DBString getEmailId() {
        return DBString.of(getSetting(EMAIL_ID));
    }

    public void setPolicyNo(String policyNo) {
        // Rates are cleared only when the new policy number differs from the stored one as a
        // string, so saving the same value keeps the cache.
        if(!policyNo.equals(getPolicyNo().toString())) {
            shipsuranceInsurance.getRates().clear();
        }

        setSetting(POLICY_NO, policyNo);
    }

    public void setEmailId(String emailId) {
        setSetting(EMAIL_ID, emailId);
        // Unlike setPolicyNo, any email save clears the rates, even an unchanged one.
        shipsuranceInsurance.getRates().clear();
    }

    /**
     * @return the environment; the "shipsurance-url" setting, when set, replaces the scheme and host of its URLs
     */
    public Environment getEnvironment() {
        String url = (String) Preferences.get(RegistryKey.SHIPSURANCE_URL);
        // An empty preference keeps the fixed environment as is.
        if (url.isEmpty()) {
            return ENVIRONMENT;
        }
        // Only the URL changes: the preference value is concatenated with the path of the fixed
        // base URL, so a value holding just scheme and host keeps the original service path.
        return new Environment(ENVIRONMENT.getExtPersonSourceId(), ENVIRONMENT.getSourceUsername(),
                ENVIRONMENT.getSourcePassword(), url + URI.create(ENVIRONMENT.getBaseUrl()).getPath());
    }

    public String getUsername() {
        return ENVIRONMENT.getSourceUsername();
    }

    public String getPassword() {
        return ENVIRONMENT.getSourcePassword();
    }

    public String getPersonId() {
        return ENVIRONMENT.getExtPersonSourceId();
    }

    public String getBaseUrl() {
        // Goes through getEnvironment so the URL preference applies.
        return getEnvironment().getBaseUrl();
    }

    @Override
    public List<OrderInspectorBoxRow> getPerPackageOptionsFor(OrderBox box) {
        LinkedList<OrderInspectorBoxRow> inspectors = new LinkedList<OrderInspectorBoxRow>();

        String insuranceType = shipsuranceInsurance.getInsuranceType();
        // Boxes with any other effective insurance type get an empty list, so no insurance rows
        // appear for them.
        if(insuranceType.equals(CoreOrderBoxService.getEffectiveInsuranceType(box).toString())) {
            inspectors.add(OrderInspectorBoxRow.boxRow(ShipsuranceOrderBox.insuranceStatusFieldDescription));
            inspectors.add(OrderInspectorBoxRow.boxRow(ShipsuranceOrderBox.insuranceTransactionIdFieldDescription));
            return inspectors;
        }

        return inspectors;
    }

    public boolean isConfigured() {
        // Both the email and the policy number must be non-empty; either one alone is not enough.
        return !getEmailId().isEmpty() && !getPolicyNo().isEmpty();
    }

    public void setIncludeSubtotalAsInsuranceValue(boolean include) {
        // False stores null instead of "false"; the getter accepts only the exact string "true",
        // so a missing or other value reads as false.
        setSetting(INCLUDE_SUBTOTAL_AS_INSURED_VALUE, include? "true": null);
    }

    public boolean isIncludeSubTotalSaleAsInsuredValue() {
        return "true".equals(getSetting(INCLUDE_SUBTOTAL_AS_INSURED_VALUE));
    }

    public void setIncludeShippingAndHandlingInInsuranceValue(boolean include) {
        setSetting(INCLUDE_S_AND_H_IN_INSURANCE_VALUE, include? "true": null);
    }

    public boolean isIncludeShippingAndHandlingInInsuranceValue() {
        return "true".equals(getSetting(INCLUDE_S_AND_H_IN_INSURANCE_VALUE));
    }

    public boolean isUseItemDescriptionForBox() {
        return "true".equals(getSetting(USE_ITEM_DESCRIPTION_FOR_BOX));
    }

    public void setUseItemDescriptionForBox(boolean useItemDescriptionForBox) {
        setSetting(USE_ITEM_DESCRIPTION_FOR_BOX, useItemDescriptionForBox? "true": null);
    }
}
