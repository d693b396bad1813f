/*
 * Serializable record of a print job's printer name, copy count and job name. getService resolves
 * the stored printer name to a PrintService and falls back to the system default; equals and
 * hashCode compare all three fields.
 */
package com.selsavio.cordage.config;

import com.selsavio.cordage.base.CoreApplication;

import java.awt.print.PrinterJob;
import java.io.Serializable;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PrinterSetup implements Serializable {

	private static Logger log = Logger.getLogger(PrinterSetup.class);
	private static Logger trace = Logger.getLogger("trace");
	private static final long serialVersionUID = 2L;

	/**
	 * Null means the system default printer is used.
	 */
	@Nullable
	private String printerName = null;

	private int copies;
	
	private String jobName;

	public PrinterSetup() {
		copies = 1;
		jobName = "SelsaVio";
		printerName = null;
	}

	public PrinterSetup(@NotNull PrinterJob printJob) {
		printerName = printJob.getPrintService().getName();
		copies = printJob.getCopies();
		jobName = printJob.getJobName();
	}

	public PrinterSetup(String jobName, String printerName, int copies) {
		this.jobName = jobName;
		this.printerName = printerName;
		this.copies = copies;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * Printers are matched by exact name. If the name is null or nothing matches, the system
	 * default is returned, which can be null when no default exists.
	 */
	public PrintService getService() {
		if (printerName == null)
			return PrintServiceLookup.lookupDefaultPrintService();
		else {
			PrintService[] allServices = PrintServiceLookup.lookupPrintServices(null, null);
			for (int i = 0; i < allServices.length; i++)
				if (allServices[i].getName().equals(printerName))
					return allServices[i];
			return PrintServiceLookup.lookupDefaultPrintService();
		}
	}

	public static boolean testForDefaultPrinter() {
		try {
			// With no default printer, getService yields null and getName throws
			// NullPointerException, which is caught here to show the error dialog and return
			// false.
			Preferences.getInstance().getPrintSetup().getService().getName();
		} catch (NullPointerException e) {
			log.error(e, e);
			CoreApplication.getInstance().displayErrorMessageDialog("No printers are installed, or no default printer was detected.", false);
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier hash, combining the same three fields equals compares and
		// treating a null as 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + copies;
		result = prime * result + ((jobName == null) ? 0 : jobName.hashCode());
		result = prime * result
				+ ((printerName == null) ? 0 : printerName.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PrinterSetup other = (PrinterSetup) obj;
		if (copies != other.copies)
			return false;
		if (jobName == null) {
			if (other.jobName != null)
				return false;
		} else if (!jobName.equals(other.jobName))
			return false;
		if (printerName == null) {
			if (other.printerName != null)
				return false;
		} else if (!printerName.equals(other.printerName))
			return false;
		return true;
	}

}
