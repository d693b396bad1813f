/* Stand-in for Axis 1.4's bean ExportDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class ExportDetail {
    private B13AFilingOptionType b13AFilingOption;
    private String exportComplianceStatement;
    private String permitNumber;

    public void setB13AFilingOption(B13AFilingOptionType b13AFilingOption) { this.b13AFilingOption = b13AFilingOption; }
    public void setExportComplianceStatement(String exportComplianceStatement) { this.exportComplianceStatement = exportComplianceStatement; }
    public void setPermitNumber(String permitNumber) { this.permitNumber = permitNumber; }
}
