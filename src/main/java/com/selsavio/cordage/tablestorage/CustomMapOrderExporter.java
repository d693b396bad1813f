package com.selsavio.cordage.tablestorage;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.data.virtualfields.VirtualField;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.CoreUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Writes orders using the columns, delimiter, line ending and format of an ExportOrderMap.
 */
public class CustomMapOrderExporter extends CSVExporter {

	private static Logger log = Logger.getLogger(CustomMapOrderExporter.class);

	protected final ExportOrderMap map;

	/**
	 * Exports order to a report map CSV file
	 *
	 * @param selectedFile
	 * @param all
	 * @param map
	 */
	public CustomMapOrderExporter(File selectedFile, @NotNull long[] all, ExportOrderMap map) {
		super(selectedFile, all);
		this.map = map;
	}

	@Override
	public boolean isDone() {
		return finished;
	}

	@Override
	public Object call() {

		try {
			FileWriter fw = new FileWriter(target);
			writeHeaders(fw);
			CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();

			for (long id : source) {
				// STANDARD writes one line per order; any other format writes one line per item in
				// each box.
				final Order o = buffer.getAndLockOrderByPk(id);

				try {
					if (map.getFormat() == ExportOrderMap.CSVFormat.STANDARD) {
						writeOrder(o, fw);
					} else {
						writeItems(o, fw);
					}
				} finally {
					buffer.releaseOrderLock(o);
				}
				workDone++;
			}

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
	 * Write the headers to the file given
	 *
	 * @param fw
	 * @throws IOException
	 */
	protected void writeHeaders(@NotNull Writer fw) throws IOException {
		fw.write(getHeaders());
	}

	/**
	 * Exports an order to the given file writer
	 *
	 * @param order
	 * @param fw
	 * @throws IOException
	 */
	@Override
	protected void writeOrder(Order order, @NotNull Writer fw) throws IOException {
		String[] columnValues = null;
		if (map != null) {
			columnValues = map.getSourceColumns().toArray(new String[0]);
		}


		ArrayList<String> valueList = new ArrayList<String>();

		// Values follow the key order of the map, which matches the order of the header titles, so
		// data and headers line up.
		for (int i = 0; i < columnValues.length; i++) {
			valueList.add(getValueForColumn(order, columnValues[i], map));
		}

		String[] data = new String[valueList.size()];
		for (int j = 0; j < valueList.size(); j++) {
			data[j] = valueList.get(j);
		}

		// write list to file
		fw.write(implode(data) + map.getLineEnding().ending);

	}

	/**
	 * Writes multiple lines for a given order, one line per item in each box
	 *
	 * @param order
	 * @param fw
	 * @throws IOException
	 */
	protected void writeItems(Order order, @NotNull Writer fw) throws IOException {
		String[] columnValues = null;
		if (map != null) {
			columnValues = map.getSourceColumns().toArray(new String[0]);
		}


		ArrayList<String> valueList = new ArrayList<String>();
		// An order with no boxes or no items writes no lines. The list is cleared after each line
		// so values do not carry over.
		for (OrderBox box : order.getBoxes()) {
			for (int i = 0; i < box.getItems().length; i++) {
				for (int j = 0; j < columnValues.length; j++) {
					valueList.add(getValueForColumn(box, i, columnValues[j]));
				}

				String[] data = new String[valueList.size()];
				for (int j = 0; j < valueList.size(); j++) {
					data[j] = valueList.get(j);
				}

				// write list to file
				fw.write(implode(data) + map.getLineEnding().ending);
				valueList.clear();
			}
		}
	}

	/**
	 * Returns the value of the virtual field whose display name matches fieldName, or an empty string if there is none.
	 *
	 * @param order
	 * @param fieldName
	 * @param map
	 * @return
	 */
	@NotNull
	public static String getValueForColumn(@NotNull Order order, @NotNull String fieldName, @NotNull ExportOrderMap map) {
		// The first field whose display name matches is used. Unknown names give "", which keeps
		// the column count intact.
		for (VirtualField field : VirtualField.allFields) {
			if (fieldName.equals(field.getDisplayName())) {
				return field.isOrderConfigurable() ? field.getCsvValueFrom(order, map) : field.getCsvValueFrom(order);
			}
		}
		return "";
	}

	@NotNull
	private String getValueForColumn(@NotNull OrderBox box, int item, @NotNull String fieldName) {
		for (VirtualField field : VirtualField.allFields) {
			if (fieldName.equals(field.getDisplayName())) {
				// Box-item settings take priority, then per-item values. Other fields give the
				// order-level value, repeated on each item line.
				if (field.isBoxItemConfigurable()) {
					return field.getCsvValueFrom(box, item, map);
				}
				if (field.isItemField()) {
					return field.getCsvValueFrom(box, item);
				}
				return field.getCsvValueFrom(box.getOrder());
			}
		}
		return "";
	}

	/**
	 * return headers, separated by the delimiter given by the map
	 */
	@Override
	@NotNull
	protected String getHeaders() {
		// Header titles are joined with the map's delimiter but are not quoted, unlike data rows.
		return CoreUtil.join(map.getMappedColumnNames(), map.getDelimiter().delimiter) + map.getLineEnding().ending;
	}

	/**
	 * separate each element with quotes and whatever delimiter set
	 *
	 * @param data
	 * @return
	 */
	@Override
	@NotNull
	protected String implode(@NotNull String[] data) {
		String outString = "";

		String delimiter = "";
		// Chooses the separator from the delimiter's name, e.g. {"a","b"} with TAB gives
		// "a"<tab>"b".
		if(map.getDelimiter().name().equalsIgnoreCase("TAB"))
			delimiter = "\t";
		else
			delimiter = ",";

		for (int i = 0; i < data.length; i++) {
			outString += "\"" + data[i].replaceAll("\"", "\"\"") + "\"";
			if (i < data.length - 1) {
				outString += delimiter;
			}
		}
		return outString;
	}

}
