package com.selsavio.cordage.tablestorage;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Collection2FileExporter;
import com.selsavio.cordage.orders.Order;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CSV Exporter<br>
 * <br>
 * Adds an implode() method for saving a single line to a CSV
 *
 * <br>
 * <br>
 */
public abstract class CSVExporter extends Collection2FileExporter {

	private static Logger log = Logger.getLogger(CSVExporter.class);

	/**
	 * The id array is passed straight to the superclass; each id is looked up, locked and written
	 * in call().
	 */
	public CSVExporter(File selectedFile, @NotNull long[] all) {
		super(selectedFile, all);
	}

	@Override
	public boolean isDone() {
		return finished;
	}

	@Override
	@Nullable
	public Object call() {
		try {
			FileWriter fw = new FileWriter(target);
			fw.write(getHeaders());
			CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();

			for (long id : source) {
				final Order o = buffer.getOrderByPK(id);
				// The lock is taken before writing and released in finally, so an order whose
				// write throws is not left locked.
				buffer.getAndLockOrder(o);

				try {
					writeOrder(o, fw);
				} finally {
					buffer.releaseOrderLock(o);
				}
				workDone++;
			}

			// Hook for subclasses, run after every order is written and before the file is closed.
			write();
			fw.close();
			finished = true;
		} catch (Exception e) {
			writeException = e;
			finished = true;
			log.error(e, e);
		}
		return null;
	}

	/**
	 * Writes a single order to the exported file
	 *
	 * @param order
	 *            current order being processed
	 * @param fw
	 *            Writer to write to the exported file
	 */
	protected abstract void writeOrder(Order order, Writer fw) throws Exception;

	/**
	 * Returns the header line written at the start of the exported file
	 */
	protected abstract String getHeaders();

	/**
	 * separate each element with quotes and a comma between
	 *
	 * @param data
	 * @return
	 */
	protected String implode(@NotNull String[] data) {
		// Quotes every element and doubles embedded quotes, e.g. {"a", "b\"c"} becomes "a","b""c".
		// An empty array gives an empty string.
		String outString = "";
		for (int i = 0; i < data.length; i++) {
			outString += "\"" + data[i].replaceAll("\"", "\"\"") + "\"";
			if (i < data.length - 1) {
				outString += ",";
			}
		}
		return outString;
	}

	@Override
	public void write() {
		// nothing to do by default
	}

}
