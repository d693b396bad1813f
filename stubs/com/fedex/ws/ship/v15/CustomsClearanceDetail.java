/* Stand-in for Axis 1.4's bean CustomsClearanceDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis bean, which pairs every property with a getter and setter, this stub can read
 * back only commodities. It also lacks the generated equals, hashCode and all-property
 * constructor.
 */
public class CustomsClearanceDetail {
    private BrokerDetail[] brokers;
    private CommercialInvoice commercialInvoice;
    private Commodity[] commodities;
    private Money customsValue;
    private InternationalDocumentContentType documentContent;
    private Payment dutiesPayment;
    private ExportDetail exportDetail;
    private Party importerOfRecord;
    private Money insuranceCharges;
    private RecipientCustomsId recipientCustomsId;

    public void setBrokers(BrokerDetail[] brokers) { this.brokers = brokers; }
    public void setCommercialInvoice(CommercialInvoice commercialInvoice) { this.commercialInvoice = commercialInvoice; }
    public Commodity[] getCommodities() { return commodities; }
    public void setCommodities(Commodity[] commodities) { this.commodities = commodities; }
    public void setCustomsValue(Money customsValue) { this.customsValue = customsValue; }
    public void setDocumentContent(InternationalDocumentContentType documentContent) { this.documentContent = documentContent; }
    public void setDutiesPayment(Payment dutiesPayment) { this.dutiesPayment = dutiesPayment; }
    public void setExportDetail(ExportDetail exportDetail) { this.exportDetail = exportDetail; }
    public void setImporterOfRecord(Party importerOfRecord) { this.importerOfRecord = importerOfRecord; }
    public void setInsuranceCharges(Money insuranceCharges) { this.insuranceCharges = insuranceCharges; }
    public void setRecipientCustomsId(RecipientCustomsId recipientCustomsId) { this.recipientCustomsId = recipientCustomsId; }
}
