/*
 * Represents an HTML form rendered with the Jinjava engine, whose optional leading {# ... #}
 * comment holds a YAML header with name, width, height and orientation. Construction parses that
 * header once; write fills order and item data sources for an order, renders the template with
 * them, and writes the HTML plus icon, per-box label and barcode files into a folder.
 */
package com.selsavio.cordage.printing;

import com.google.common.collect.ImmutableMap;
import com.hubspot.jinjava.Jinjava;
import com.hubspot.jinjava.loader.FileLocator;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

public class JinjaHtmlForm {
    /**
     * Set only by the Path constructor; when present, write re-reads the file and resolves
     * template includes relative to its folder.
     */
    @Nullable private Path fileName;

    public enum PageOrientation {LANDSCAPE, PORTRAIT};

    @NotNull private DBString    name    = DBString.of();
    @NotNull private DBLength    width   = DBLength.of();
    @NotNull private DBLength    height  = DBLength.of();
    @NotNull private Optional<PageOrientation>   orientation = Optional.empty();
    @NotNull private String      template = "";
    @NotNull @SuppressWarnings("unchecked")
              private Map<String,String> headerMap = new HashMap();

    /**
     * Matches only a comment at the very start of the text (\A), non-greedy so it stops at the
     * first "#}", DOTALL so it spans lines; "{# name: Invoice\nwidth: 8in #}<html>" captures
     * "name: Invoice\nwidth: 8in".
     */
    @NotNull private static final Pattern metaCommentPattern = Pattern.compile("\\A\\{#(.*?)#}", Pattern.DOTALL);

    public JinjaHtmlForm(@NotNull Path fileName) throws IOException {
        // The String constructor parses the header before fileName is assigned here.
        this(CoreUtil.readStringFromFile(fileName.toString()));
        this.fileName = fileName;
    }

    public JinjaHtmlForm(@NotNull String template) {
        this.template = template;
        extractHeader(template);
    }

    @SuppressWarnings("unchecked")
    private void extractHeader(@NotNull String template) {
        Matcher matcher = metaCommentPattern.matcher(template);

        if (matcher.find()) {
            // YAML that is not a mapping, such as a plain scalar, leaves every field at its
            // default.
            Object header = new Yaml().load(matcher.group(1));
            if (!(header instanceof Map))
                return;
            headerMap = (Map<String, String>) header;

            extractName();
            extractWidth();
            extractHeight();
            extractOrientation();
        }
    }

    private void extractName() {
        name = DBString.of(getValueForKey("name"));
    }

    private void extractWidth() {
        width = DBLength.of(getValueForKey("width"));
    }

    private void extractHeight() {
        height = DBLength.of(getValueForKey("height"));
    }

    private void extractOrientation() {
        String value = getValueForKey("orientation");

        // The value is upper-cased, so "landscape" works, but anything other than landscape or
        // portrait throws IllegalArgumentException out of the constructor.
        if (value != null)
            orientation = Optional.of(PageOrientation.valueOf(value.toUpperCase()));
    }

    @Nullable
    private String getValueForKey(@NotNull String keyName) {
        // Header keys match case-insensitively by lower-casing them; the first non-null match in
        // the map's iteration order wins, and null means the key is absent.
        return headerMap.keySet().stream()
                        .filter(key -> keyName.equals(key.toLowerCase()))
                        .filter(key -> headerMap.get(key) != null)
                        .map(headerMap::get)
                        .findFirst()
                        .orElse(null);
    }

    @NotNull public DBString getName() {
        return name;
    }
    @NotNull public DBLength getWidth() {
        return width;
    }
    @NotNull public DBLength getHeight() {
        return height;
    }


    @NotNull public Optional<PageOrientation> getOrientation() {
        return orientation;
    }

    /**
     * Creates the folder if needed; label and barcode files are named by box number, so box 3
     * gives lbl_3 and bc_3.
     */
    public void write(@NotNull Order o, @NotNull Path destinationFolder) throws IOException {

        File outputPath = destinationFolder.toFile();
        if (!outputPath.isDirectory())
            outputPath.mkdirs();

        Jinjava engine = new Jinjava();
        if (this.fileName != null)
            engine.setResourceLocator(new FileLocator(this.fileName.getParent().toFile()));

        String template = getTemplate();
        OrderDataSource orderDataSource = new OrderDataSource();
        ItemDataSource itemDataSource = new ItemDataSource();
        // A form with empty name and file and no custom fields, only to satisfy addOrderToPages.
        JasperForm dudForm = new JasperForm("", "");

        dudForm.setOrderCustomFields(new String[0]);
        dudForm.setBoxCustomFields(new String[0]);
        try {
            DataSourceFormTableWriter.addOrderToPages(
                orderDataSource,
                itemDataSource,
                o,
                dudForm,
                CoreFormTableWriter.STANDARD_DPI);
        } catch (SQLException e) {
            // SQLException is rethrown as an unchecked AssertionError, so callers see only
            // IOException in the signature.
            throw new AssertionError(e.getMessage(), e);
        }

        // Templates can use the variables order, orderDataSource and itemDataSource.
        String out = engine.render(template,
                                   ImmutableMap.of("order", o,
                                             "orderDataSource", orderDataSource,
                                             "itemDataSource", itemDataSource));

        CoreUtil.writeFile(outputPath.getPath() + "/icon", CoreFormTableWriter.getIconBytes());

        for (final OrderBox box : o.getBoxes()) {
            CoreUtil.writeFile(outputPath.getPath() + "/lbl_" + box.getBoxNumber(), CoreFormTableWriter.getEncodedByteArrayLabel(box, CoreFormTableWriter.STANDARD_DPI));
            CoreUtil.writeFile(outputPath.getPath() + "/bc_" + box.getBoxNumber(), CoreFormTableWriter.getBarcodeBytes(box));
        }

        CoreUtil.writeFile(outputPath.getPath() + "/form.html", out.getBytes("UTF-8"));
    }

    @NotNull
    private String getTemplate() throws IOException {
        // Re-read from disk on each call so edits after construction take effect, though the
        // header fields keep the values parsed at construction.
        return (fileName != null) ? CoreUtil.readStringFromFile(fileName.toString()) : template;
    }
}
