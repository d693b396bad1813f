/* Stand-in for Axis 1.4's bean TrackRequest from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

/**
 * Unlike the Axis bean, processing options and transaction detail have no getters here, and equals
 * and hashCode go by identity rather than by fields.
 */
public class TrackRequest {
    private ClientDetail clientDetail;
    private TrackRequestProcessingOptionType[] processingOptions;
    private TrackSelectionDetail[] selectionDetails;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public void setProcessingOptions(TrackRequestProcessingOptionType[] processingOptions) { this.processingOptions = processingOptions; }
    public TrackSelectionDetail[] getSelectionDetails() { return selectionDetails; }
    public void setSelectionDetails(TrackSelectionDetail[] selectionDetails) { this.selectionDetails = selectionDetails; }
    public void setTransactionDetail(TransactionDetail transactionDetail) { this.transactionDetail = transactionDetail; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
