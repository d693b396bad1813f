package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.fedexsmartpost.FedExSmartPostShipModule;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderIteratorFromIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The EPDI file of one manifest: the SmartPost packages of orders that share a ship-from address. Records in order:
 * the transmission identifier ("#PDIV4.0 ..." with the number of packages), the manifest header "H", the ship-from
 * address "I", the ship-from and bill-to contact "K", then per package the recipient address "L" and contact "M",
 * the package "N" and its details "V", and for international packages per item its name "T", URL "U",
 * description "W" and customs attributes "X".
 */
public class EpdiFile {
    @NotNull
    private final FedExSmartPostShipModule module;
    @NotNull
    private final DBString manifestId;
    @NotNull
    private final Date date = new Date();
    @NotNull
    private final List<EpdiRecord> orderRecords = new ArrayList<EpdiRecord>();
    @Nullable
    private OrderAddress fromAddress;
    private int packages;

    public EpdiFile(@NotNull FedExSmartPostShipModule module, @NotNull DBString manifestId) {
        this.module = module;
        this.manifestId = manifestId;
    }

    /**
     * Adds the records of the orders' packages.
     *
     * @throws IncompleteDataException naming the order, when an order lacks data a record needs
     */
    public void buildFromOrders(@NotNull OrderIteratorFromIds orders) throws IncompleteDataException {
        for (Order o : orders) {
            if (fromAddress == null) {
                fromAddress = o.getFromAddress();
            }
            try {
                OrderRecords records = new OrderRecords(o, module);
                for (EpdiRecord record : records) {
                    record.validateAndGetStringRepresenation();
                }
                orderRecords.addAll(records);
            } catch (IncompleteDataException e) {
                throw new IncompleteDataException(o + ": " + e.getMessage());
            }
            packages += o.getBoxes().length;
        }
    }

    @NotNull
    public String getFileName() {
        return "EPDI_" + module.getSmartPostMailboxId().toString("") + "_" + manifestId + ".txt";
    }

    @NotNull
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        TransmissionIdentifierRecord transmission = new TransmissionIdentifierRecord();
        transmission.setMailBoxId(module.getSmartPostMailboxId());
        transmission.setDateAndTime(date);
        transmission.setTotalPackages(DBInt.of(String.valueOf(packages)));
        OrderAddress from = fromAddress != null ? fromAddress : new OrderAddress();

        StringBuilder file = new StringBuilder()
                .append(transmission.validateAndGetStringRepresenation())
                .append(new ManifestHeaderRecord(module, manifestId, date).validateAndGetStringRepresenation())
                .append(AddressRecord.shipFrom().setAddress(from).validateAndGetStringRepresenation())
                .append(new ShipFromBillToContactRecord()
                        .setShipFromPhone(from.getPhone()).setShipFromEmail(from.getEmail())
                        .setBillToPhone(from.getPhone()).setBillToEmail(from.getEmail())
                        .validateAndGetStringRepresenation());
        for (EpdiRecord record : orderRecords) {
            file.append(record.validateAndGetStringRepresenation());
        }
        return file.toString();
    }
}
