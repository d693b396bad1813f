/*
 * Gathers the items of every order in the order buffer that ships to Canada by the module's ship
 * via, and keeps one item for each part number. It writes those items as CSV text, saves the text
 * as a UTF-8 file in the module folder, and hands the file's path to an SFTPUpload subtask. Orders
 * are matched only when their effective ship via equals the module's constant, ignoring case. When
 * no item qualifies, the task posts a console message and stops before any file or connection is
 * made.
 */
package com.selsavio.cordage.fedexsmartpost.productcatalog;

import au.com.bytecode.opencsv.CSVWriter;
import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.fedexsmartpost.FedExSmartPostShipModule;
import com.selsavio.cordage.fedexsmartpost.ordermanifest.OrderManifest;
import com.selsavio.cordage.fedexsmartpost.sftp.SFTPUpload;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddressService;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * The product catalog for the cross-border order manifests: one CSV line per part number among the items of the
 * FedEx SmartPost orders to Canada (part number, description, URL, unit price, currency, country of origin, HS code),
 * saved in the module folder as PRODUCT_CATALOG_{FedEx customer number}_{time}.csv and uploaded over SFTP next to
 * the order manifests.
 */
public class UploadProductCatalog extends Task<Object> {
    /**
     * The server folder the upload changes into before putting the file.
     */
    static final String REMOTE_DIR = "/BORDERFREE/CATALOG";

    @NotNull
    private final FedExSmartPostShipModule module;

    public UploadProductCatalog(@NotNull FedExSmartPostShipModule module) {
        super("Upload Product Catalog");
        this.module = module;
    }

    @Override
    public Object call() throws Exception {
        setWorkTask("Building the product catalog...");
        CoreOrderBuffer orders = OrderBufferProvider.getInstance().getOrderBuffer();
        // Keyed by the part number's text. The TreeMap writes rows sorted by part number and holds
        // one item per part number.
        Map<String, OrderItem> items = new TreeMap<String, OrderItem>();
        for (long id : orders.getOrderIds(null)) {
            Order o = orders.getOrderByPK(id);
            // Orders the buffer no longer returns are skipped. An unset ship via reads as an empty
            // string, which never equals the module's constant.
            if (o == null || !CoreOrderService.getEffectiveShipVia(o).toString("").equalsIgnoreCase(FedExSmartPostShipModule.FEDEX_SMARTPOST)
                    || !OrderAddressService.getCountry(o.getShippingAddress()).isCanada()) {
                continue;
            }
            for (OrderItem item : o.getItems()) {
                // Items without a part number are left out. For a part number found in several
                // orders, the first item reached wins, so its description and price are the ones
                // written.
                if (item.getPartNumber().isNotEmpty() && !items.containsKey(item.getPartNumber().toString())) {
                    items.put(item.getPartNumber().toString(), item);
                }
            }
        }
        // With no items the task returns here, before creating a file or starting the upload.
        if (items.isEmpty()) {
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages",
                    FedExSmartPostShipModule.FEDEX_SMARTPOST, "The product catalog is empty: no FedEx SmartPost order to Canada has items.");
            return null;
        }

        StringWriter text = new StringWriter();
        CSVWriter csv = new CSVWriter(text);
        // The header names the columns in the same order as the values written for each item
        // below.
        csv.writeNext(new String[]{"id", "description", "url", "unitPrice", "currency", "countryOfOrigin", "hsCode"});
        for (OrderItem item : items.values()) {
            DBMoney price = item.getEffectiveUnitPrice();
            // An unset price writes an empty amount, and its currency is read only when a price is
            // set, leaving that cell empty otherwise.
            csv.writeNext(new String[]{
                    item.getPartNumber().toString(),
                    item.getEffectiveDescription().toString(""),
                    CoreOrderItemService.getEffectiveUrl(item).toString(""),
                    price.getAmount().toString(""),
                    price.isSet() ? price.getCurrency() : "",
                    CoreOrderItemService.getEffectiveOriginCountryCode(item).toString(""),
                    CoreOrderItemService.getEffectiveCommodityCode(item).toString("")});
        }
        // Closing flushes the writer's buffered lines into the StringWriter, so it must come
        // before text.toString() below.
        csv.close();

        // For customer number 123 the name is PRODUCT_CATALOG_123_ followed by the current time in
        // the manifests' format. An unset customer number gives PRODUCT_CATALOG__ and the time.
        String fileName = String.format("PRODUCT_CATALOG_%s_%s.csv", module.getFedExCustomerNumber().toString(""),
                new DateTime().toString(OrderManifest.YYYYMMDDHHmm_format));
        File file = new File(module.getFolder(), fileName);
        CoreUtil.saveFileFromBytes(file, text.toString().getBytes(StandardCharsets.UTF_8));
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", FedExSmartPostShipModule.FEDEX_SMARTPOST,
                String.format("%s product catalog generated with %d item(s)", fileName, items.size()));

        // SFTPUpload catches connection, transfer and port errors and only reports them to the
        // console. This task therefore returns null the same way whether or not those failures
        // happened.
        call(new SFTPUpload(new String[]{file.getPath()}, module.getEffectiveSFTPHost().toString(""), REMOTE_DIR,
                module.getEffectiveSFTPPort().toString(""), module.getSFTPUsername().toString(""), module.getSFTPPassword().toString("")));
        return null;
    }
}
