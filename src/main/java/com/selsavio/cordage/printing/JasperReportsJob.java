/*
 * Holds the compiled JasperReports report for the form style chosen in preferences, cached in
 * static fields. sharedJasperReport compares the current preference with the cached name, and the
 * private constructor resolves the form through JasperReportsTemplateHandler and loads the
 * compiled report from the form's file.
 */
package com.selsavio.cordage.printing;

import com.google.common.base.Objects;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.util.CoreUtil;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRProperties;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class JasperReportsJob {

    private static Logger log = Logger.getLogger(JasperReportsJob.class.getName());

    @NotNull
    public final JasperForm form;
    @NotNull
    public final JasperReport jasperReport;

    private static JasperReportsJob cachedReport;
    private static String cachedReportName;

    public synchronized static JasperReportsJob sharedJasperReport() throws UnknownFormException {
        String newReport = (String) Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_STYLE);

        // A reload happens when the preference differs from the cached name (Objects.equal treats
        // two nulls as equal), and also whenever the cached report declares a scriptlet class, so
        // such reports are rebuilt on every call instead of reused.
        if ( !Objects.equal(newReport, cachedReportName) || (
             cachedReport != null && cachedReport.jasperReport != null && cachedReport.jasperReport.getScriptletClass() != null)
        ) {
            long t = System.currentTimeMillis();

            cachedReport = new JasperReportsJob((String) Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_STYLE));
            cachedReportName = newReport;

            CoreUtil.multiTock(t, "Cache report " + cachedReportName);
        }

        return cachedReport;
    }

    /**
     * Throws UnknownFormException when no form has this name or its report file fails to load; the
     * JRException is logged before being replaced.
     */
    private JasperReportsJob(String formName) throws UnknownFormException {
        JasperForm form = JasperReportsTemplateHandler.getInstance().getForm(formName);

        if (form == null) {
            throw new UnknownFormException("The form template selected in Settings couldn't be found.");
        }

        this.form = form;

        try {
            // JRProperties is global, so this default font applies to all reports, not only the
            // one being loaded.
            JRProperties.setProperty("net.sf.jasperreports.default.font.name", "arial");

            jasperReport = (JasperReport) JRLoader.loadObject(form.getFileName());
        } catch (JRException e) {
            log.error(e, e);

            throw new UnknownFormException("The form template selected in Settings couldn't be loaded.");
        }
    }
}
