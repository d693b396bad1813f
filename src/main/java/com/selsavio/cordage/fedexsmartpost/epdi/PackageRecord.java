/*
 * Builds and renders the "N" package line for one order box. setFromBox copies the tracking
 * number, references, weight and the container's three dimensions. Rendering checks tracking ID
 * and weight, converts weight to pounds and dimensions to inches, writes each at a fixed width and
 * ends with CRLF. The three dimensions are written sorted by size, not as entered.
 * normalizeLenghts sorts them once, on first access, and caches the result.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.fedexsmartpost.TrackingNumber;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class PackageRecord extends EpdiRecord {
    private DBString primaryTrackingId = DBString.of();
    private DBString packageReferenceNumber = DBString.of();
    private DBString billingReferenceNumber = DBString.of();
    private DBWeight weight = DBWeight.of();
    private DBLength cubeDimensions = DBLength.of();
    private DBLength width = DBLength.of();
    private DBLength length = DBLength.of();
    private DBLength height = DBLength.of();
    /**
     * Stays true until normalizeLenghts runs; after that the cached actual values are reused. So
     * set length, width and height before the first getActual call or render.
     */
    private boolean lenghtsNotNormalized = true;
    /**
     * Null until normalizeLenghts fills all three.
     */
    private DBDecimal actualLength;
    private DBDecimal actualWidth;
    private DBDecimal actualHeight;

    public PackageRecord() {
    }

    public PackageRecord(OrderBox orderBox) {
        setFromBox(orderBox);
    }

    @Nullable
    @Override
    public String getRecordName() {
        // Passes "<missing>" as the fallback text, so a record without a tracking ID still gets a
        // readable name.
        return "Package Record with tracking #" + getPrimaryTrackingId().toString("<missing>");
    }

    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        // validate runs first, so a missing tracking ID or weight throws before any field is
        // formatted.
        validate();
        // Cube dimensions come from cubeDimensions, which setFromBox leaves at its default. In the
        // line, width is written before length and height.
        return "N" +
                alphaNumeric(getPrimaryTrackingId(), 20) +
                alphaNumeric(getPackageReferenceNumber(), 20) +
                alphaNumeric(getBillingReferenceNumber(), 10) +
                decimalWithPoints(getWeight().asDBDecimal(DBWeight.Unit.LBS), 2, 5) +
                decimalWithPoints(getCubeDimensions().asDBDecimal(DBLength.Unit.IN), 3, 11) +
                decimalWithPoints(getActualWidth(), 3, 8) +
                decimalWithPoints(getActualLength(), 3, 8) +
                decimalWithPoints(getActualHeight(), 3, 8) +
                "\r\n";
    }

    public DBDecimal getActualWidth() {
        // Each of the three getters triggers the one-time normalization, so the order in which
        // they are called does not change the results.
        if (lenghtsNotNormalized) {
            normalizeLenghts();
        }
        return actualWidth;
    }

    public DBDecimal getActualLength() {
        if (lenghtsNotNormalized) {
            normalizeLenghts();
        }
        return actualLength;
    }

    public DBDecimal getActualHeight() {
        if (lenghtsNotNormalized) {
            normalizeLenghts();
        }
        return actualHeight;
    }

    private void normalizeLenghts() {
        // Converting all three sides to inches first means the sort compares like units.
        DBDecimal[] lengths = new DBDecimal[]{
                getLength().asDBDecimal(DBLength.Unit.IN),
                getWidth().asDBDecimal(DBLength.Unit.IN),
                getHeight().asDBDecimal(DBLength.Unit.IN),
        };
        // Example: length 10, width 24, height 6 sort to 6, 10, 24. That gives actualLength 24,
        // actualWidth 10 and actualHeight 6, so the longest side becomes length and the shortest
        // becomes height.
        Arrays.sort(lengths);
        actualLength = lengths[2];
        actualWidth = lengths[1];
        actualHeight = lengths[0];
        lenghtsNotNormalized = false;
    }

    public void setFromBox(OrderBox orderBox) {
        // The primary tracking ID is derived from the effective tracking number through
        // TrackingNumber. The package reference number keeps the full effective tracking number.
        setPrimaryTrackingId(getPrimaryTrackingIdForBox(orderBox));
        setPackageReferenceNumber(CoreOrderBoxService.getEffectiveTrackingNumber(orderBox));
        // The billing reference is the order's effective order number as text.
        setBillingReferenceNumber(DBString.of(orderBox.getOrder().getOrderNumberEffective().toString()));
        setWeight(orderBox.getWeight());
        setWidth(orderBox.getContainerWidth());
        setLength(orderBox.getContainerLength());
        setHeight(orderBox.getContainerHeight());
    }

    private DBString getPrimaryTrackingIdForBox(OrderBox orderBox) {
        return DBString.of(new TrackingNumber(CoreOrderBoxService.getEffectiveTrackingNumber(orderBox).toString("")).primaryTrackingID());
    }

    /**
     * Only tracking ID and weight are mandatory; the dimensions are not checked.
     */
    public void validate() throws IncompleteDataException {
        mandatory("Primary Tracking ID", getPrimaryTrackingId());
        mandatory("Weight", getWeight());
    }


    public DBString getPrimaryTrackingId() {
        return primaryTrackingId;
    }

    public void setPrimaryTrackingId(DBString primaryTrackingId) {
        this.primaryTrackingId = primaryTrackingId;
    }

    public DBString getPackageReferenceNumber() {
        return packageReferenceNumber;
    }

    public void setPackageReferenceNumber(DBString packageReferenceNumber) {
        this.packageReferenceNumber = packageReferenceNumber;
    }

    public DBString getBillingReferenceNumber() {
        return billingReferenceNumber;
    }

    public void setBillingReferenceNumber(DBString billingReferenceNumber) {
        this.billingReferenceNumber = billingReferenceNumber;
    }

    public DBWeight getWeight() {
        return weight;
    }

    public void setWeight(DBWeight weight) {
        this.weight = weight;
    }

    public DBLength getCubeDimensions() {
        return cubeDimensions;
    }

    public void setCubeDimensions(DBLength cubeDimensions) {
        this.cubeDimensions = cubeDimensions;
    }

    public DBLength getWidth() {
        return width;
    }

    public void setWidth(DBLength width) {
        this.width = width;
    }

    public DBLength getLength() {
        return length;
    }

    public void setLength(DBLength length) {
        this.length = length;
    }

    public DBLength getHeight() {
        return height;
    }

    public void setHeight(DBLength height) {
        this.height = height;
    }

}
