/*
 * Defines the fixed set of FedEx content type values and maps order content types onto them. Each
 * instance registers itself in a shared list as it is built, so that list doubles as the option
 * list returned as an array.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.ContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FedExContentType extends DBString {

    /**
     * Must stay declared above the constants: static fields initialise in order, and each
     * constructor call appends here.
     */
    public static final List<FedExContentType> all = new ArrayList<>();

    public static final FedExContentType SOLD = new FedExContentType("Sold");
    public static final FedExContentType NOT_SOLD = new FedExContentType("Not Sold");
    public static final FedExContentType GIFT = new FedExContentType("Gift");
    public static final FedExContentType SAMPLE = new FedExContentType("Sample");
    public static final FedExContentType REPAIR_AND_RETURN = new FedExContentType("Repair and Return");
    public static final FedExContentType PERSONAL_EFFECTS = new FedExContentType("Personal Effects");

    /**
     * SALE goes to SOLD; RETURN and REPAIR both go to REPAIR_AND_RETURN.
     */
    @NotNull
    public static Map<DBString, DBString> contentTypeMapping = CoreUtil.map(new Object[]{ContentType.SALE, SOLD,
        ContentType.RETURN, REPAIR_AND_RETURN, ContentType.REPAIR, REPAIR_AND_RETURN}, DBString.class, DBString.class);

    public FedExContentType(String name) {
        super(name);

        // Any instance created later is appended too, so the list is not limited to the constants
        // above.
        all.add(this);
    }

    /**
     * Copies the registry in creation order, starting with SOLD.
     */
    public static DBString[] toDBStrings() {
        ArrayList<DBString> dbStrings = new ArrayList<>();
        for (FedExContentType each : FedExContentType.all) {
            dbStrings.add(each);
        }

        return dbStrings.toArray(new DBString[]{});
    }
}
