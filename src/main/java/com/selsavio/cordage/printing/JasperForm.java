package com.selsavio.cordage.printing;

import java.io.File;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A form is named by its report file. Its folder serves as the subreport directory and is pushed
 * on the class path while pages are written.
 */
public class JasperForm {
    /**
     * The custom field arrays are sized from this when a form is constructed. Because it is not
     * final, a change affects only forms created afterwards. Unset slots hold null, and the
     * setters accept arrays of any length.
     */
    public static int MAX_CUSTOM_FIELDS = 5;

    private final String name;
    private final String fileName;
    private URL purchaseUrl;

    private byte[] previewMain;
    private byte[] previewColor;
    private byte[] previewLogo;
    private byte[] previewTerms;

    /**
     * The label shown with the multi-item list.
     */
    @Nullable
    private String secondaryLabel = null;

    /**
     * The labels which points to the fields in the Order class.
     */
    @NotNull
    private String[] orderCustomFields = new String[MAX_CUSTOM_FIELDS];

    /**
     * The labels which point to the fields in the OrderBox class.
     */
    @NotNull
    private String[] boxCustomFields = new String[MAX_CUSTOM_FIELDS];

    public JasperForm(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The path ends with the separator, so a file name can be appended directly. The file name
     * must have a parent folder; a bare name has none, and this call then fails.
     */
    public String getDirectory() {
        //noinspection ConstantConditions
        return new File(fileName).getParentFile().getAbsolutePath() + File.separator;
    }
    public String getName() {
        return name;
    }

    /**
     * Preview and custom field arrays are stored and returned as the same objects, so changes made
     * by a caller show up in the form.
     */
    public void setPreviewMain(byte[] preview) {
        this.previewMain = preview;
    }

    public void setPreviewColor(byte[] preview) {
        this.previewColor = preview;
    }

    public void setPreviewLogo(byte[] preview) {
        this.previewLogo = preview;
    }

    public void setPreviewTerms(byte[] preview) {
        this.previewTerms = preview;
    }

    public byte[] getPreviewMain() {
        return previewMain;
    }

    public byte[] getPreviewColor() {
        return previewColor;
    }

    public byte[] getPreviewLogo() {
        return previewLogo;
    }

    public byte[] getPreviewTerms() {
        return previewTerms;
    }

    /**
     * The label shown with the multi-item list.
     * @return The label to display.
     */
    public final String getSecondaryLabel() {
        return secondaryLabel;
    }

    public final void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    /**
     * The labels which points to the fields in the Order class.
     * @return The labels.
     */
    public final String[] getOrderCustomFields() {
        return orderCustomFields;
    }

    /**
     * The labels which points to the fields in the Order class.
     * @param orderCustomFields The labels.
     */
    public final void setOrderCustomFields(@NotNull String[] orderCustomFields) {
        this.orderCustomFields = orderCustomFields;
    }

    /**
     * The labels which points to the fields in the OrderBox class.
     * @return The labels.
     */
    public final String[] getBoxCustomFields() {
        return boxCustomFields;
    }

    /**
     * The labels which points to the fields in the OrderBox class.
     * @param boxCustomFields The labels.
     */
    public final void setBoxCustomFields(@NotNull String[] boxCustomFields) {
        this.boxCustomFields = boxCustomFields;
    }

    public URL getPurchaseUrl() {
        return purchaseUrl;
    }

    public void setPurchaseUrl(URL purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }
}
