/* Stand-in for Axis 1.4's bean ManifestFile from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class ManifestFile {
    private byte[] file;
    private String fileName;

    public byte[] getFile() { return file; }
    public void setFile(byte[] file) { this.file = file; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
