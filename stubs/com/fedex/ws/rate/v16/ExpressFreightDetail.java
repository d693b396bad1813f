/* Stand-in for Axis 1.4's bean ExpressFreightDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class ExpressFreightDetail {
    private String bookingConfirmationNumber;
    private boolean packingListEnclosed;
    private org.apache.axis.types.PositiveInteger shippersLoadAndCount;

    public void setBookingConfirmationNumber(String bookingConfirmationNumber) { this.bookingConfirmationNumber = bookingConfirmationNumber; }
    public void setPackingListEnclosed(boolean packingListEnclosed) { this.packingListEnclosed = packingListEnclosed; }
    public void setShippersLoadAndCount(org.apache.axis.types.PositiveInteger shippersLoadAndCount) { this.shippersLoadAndCount = shippersLoadAndCount; }
}
