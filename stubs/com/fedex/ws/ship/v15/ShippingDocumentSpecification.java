/* Stand-in for Axis 1.4's bean ShippingDocumentSpecification from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * The Axis bean has a getter for every field, but this stub keeps only getShippingDocumentTypes,
 * so the detail objects set here cannot be read back.
 */
public class ShippingDocumentSpecification {
    private CertificateOfOriginDetail certificateOfOrigin;
    private CommercialInvoiceDetail commercialInvoiceDetail;
    private ExportDeclarationDetail exportDeclarationDetail;
    private NaftaCertificateOfOriginDetail naftaCertificateOfOriginDetail;
    private RequestedShippingDocumentType[] shippingDocumentTypes;

    public void setCertificateOfOrigin(CertificateOfOriginDetail certificateOfOrigin) { this.certificateOfOrigin = certificateOfOrigin; }
    public void setCommercialInvoiceDetail(CommercialInvoiceDetail commercialInvoiceDetail) { this.commercialInvoiceDetail = commercialInvoiceDetail; }
    public void setExportDeclarationDetail(ExportDeclarationDetail exportDeclarationDetail) { this.exportDeclarationDetail = exportDeclarationDetail; }
    public void setNaftaCertificateOfOriginDetail(NaftaCertificateOfOriginDetail naftaCertificateOfOriginDetail) { this.naftaCertificateOfOriginDetail = naftaCertificateOfOriginDetail; }
    public RequestedShippingDocumentType[] getShippingDocumentTypes() { return shippingDocumentTypes; }
    public void setShippingDocumentTypes(RequestedShippingDocumentType[] shippingDocumentTypes) { this.shippingDocumentTypes = shippingDocumentTypes; }
}
