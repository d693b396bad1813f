/*
 * Defines the fixed set of USPS endorsement options, each with a description, a code and an
 * ordinal number. Every instance adds itself to the shared services list as it is constructed.
 * That list's lookups by code and by description treat the text "None" as NO_SERVICE.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class USPSEndorsementService extends Option {

    private int ordinalCode;

    /**
     * Must stay declared above the constants, because static fields initialize in textual order
     * and each constructor adds itself to this list, which would otherwise still be null.
     */
    @NotNull
    public static OptionList services = new OptionList(){

        @Override
        public Option getByCode(DBString bcode) {

            // "None" is matched before the inherited lookup runs, since NO_SERVICE's own code is
            // "DEFAULT_SERVICE" and its description is "No Service".
            if ("None".equals(bcode.toString(null))) {
                return USPSEndorsementService.NO_SERVICE;
            }
            return super.getByCode(bcode);        
        }

        @Override
        public Option getByDescription(DBString bcode) {

            if ("None".equals(bcode.toString(null))) {
                return USPSEndorsementService.NO_SERVICE;
            }
            return super.getByDescription(bcode);        
        }
    };

    public static final USPSEndorsementService RETURN_SERVICE = new USPSEndorsementService("Return Service", "RETURN_SERVICE", 1);
    public static final USPSEndorsementService FORWARDING_SERVICE = new USPSEndorsementService("Forwarding Service", "FORWARDING_SERVICE", 2);
    public static final USPSEndorsementService ADDRESS_SERVICE = new USPSEndorsementService("Address Service", "ADDRESS_SERVICE", 3);
    public static final USPSEndorsementService CHANGE_SERVICE = new USPSEndorsementService("Change Service", "CHANGE_SERVICE", 4);
    public static final USPSEndorsementService NO_SERVICE = new USPSEndorsementService("No Service", "DEFAULT_SERVICE", 5);


    public USPSEndorsementService(String description, String text, int ordinalCode) {
        super(description, text);
        this.ordinalCode = ordinalCode;
        services.add(this);
    }

    /**
     * The default is RETURN_SERVICE, not NO_SERVICE.
     */
    public static USPSEndorsementService getDefaultService() {
        return RETURN_SERVICE;
    }

    public int getOrdinalCode() {
        return ordinalCode;
    }
}
