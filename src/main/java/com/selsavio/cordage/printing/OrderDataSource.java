/*
 * Holds report field values page by page and serves them to JasperReports one page at a time.
 * newPage must come before the SimpleSource setters, which write into the page it most recently
 * created. setCurrentPage picks the page for the next fill. Each selected page is exactly one
 * record: next answers true once, then false until a page is selected again.
 */
package com.selsavio.cordage.printing;

import com.selsavio.cordage.data.SimpleSource;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderDataSource implements JRDataSource, SimpleSource {

	/**
	 * Every page map created by newPage, in order of creation; setCurrentPage indexes into this
	 * list.
	 */
	@NotNull ArrayList<HashMap<String, Object>> pages = new ArrayList<HashMap<String, Object>>();
	@Nullable HashMap<String, Object> currentPage;
	/**
	 * Whether next has already handed out the current page's single record.
	 */
	boolean wasRead = false;
	
	public OrderDataSource() {
		
	}
	
	public void newPage() {
		currentPage = new HashMap<String, Object>();
		pages.add(currentPage);
	}
	
	public void setCurrentPage(int page) {
		if (page < 0 || page > pages.size()-1) throw new IllegalArgumentException("Invalid page index: " + page);
		// Clearing the flag lets the newly selected page be read as a fresh one-record source.
		wasRead = false;
		currentPage = pages.get(page);
	}
	
	public boolean next() throws JRException {
		if (wasRead) return false;
		else {
			wasRead = true;
			return true;
		}
	}

	public @Nullable Object getFieldValue(JRField jrField) throws JRException {
		assert currentPage != null;
		String key = jrField.getName();
		return getFieldByName(key);
	}
	
	public Object getFieldByName(String key) {
			// Only these three names are matched case-insensitively; any other key is a
			// case-sensitive map lookup. Barcode and icon bytes are decoded into an image, and a
			// read failure yields null.
			if ("ship_barcode".equalsIgnoreCase(key) || "ship_icon".equalsIgnoreCase(key)) {
				try {
					return ImageIO.read(new ByteArrayInputStream((byte[])currentPage.get(key)));
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				
			} else if ("ship_label".equalsIgnoreCase(key)) {
				return new ByteArrayInputStream((byte[])currentPage.get(key));
				
			} else {
				if (currentPage.containsKey(key)) {
					Object value = currentPage.get(key);
					// Database wrapper values are unwrapped, so the report gets a plain String or
					// BigDecimal; other values pass through unchanged.
					if (value instanceof DBString) return value.toString();
					else if (value instanceof DBDecimal) return ((DBDecimal)value).asBigDecimalForce();
					return value;
				} else return null;
			}
	}

	@Override
	public void setBlob(@NotNull String name, @Nullable byte[] blob) {
		assert currentPage != null;
		currentPage.put(name, blob);
	}

	@Override
	public void setDBType(@NotNull String name, @NotNull DBType value) {
		assert currentPage != null;
		currentPage.put(name, value);
	}
	
	@Override
	public void setInt(@NotNull String name, int value) {
		assert currentPage != null;
		currentPage.put(name, value);
	}
	
	@Override
	public void setString(@NotNull String name, @Nullable String value) {
		assert currentPage != null;
		currentPage.put(name, value);
	}
}
