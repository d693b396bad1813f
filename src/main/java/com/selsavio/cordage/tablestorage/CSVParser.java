package com.selsavio.cordage.tablestorage;

import au.com.bytecode.opencsv.CSVReader;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.input.CountingInputStream;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CSVParser.java<br>
 * <br>
 * Reads a CSV file and gives access to its values by row and column.<br>
 * <br>
 */
public class CSVParser extends BackgroundTask implements TableSource {

	private static Logger log = Logger.getLogger(CSVParser.class);
	private static Logger trace = Logger.getLogger("trace");
	/**
	 * Byte offset reached in the file, reported as work done against totalWork.
	 */
	private int currentPos = 0;
	private long totalBytes = 0;
	private int totalWork = -1;
	/**
	 * Stage 0 is before opening, 1 after opening, 2 after reading the header row, and 3 once all
	 * rows are parsed.
	 */
	private int stage = 0;
	@NotNull
	private List<TableColumn> headerMap = new ArrayList<>();
	private ArrayList<String[]> vals;
	private boolean isTabDelimited;
	@Nullable
	private CSVReader source = null;
	@Nullable
	private String filename = null;
	@Nullable
	public Exception exception = null;
	private final String encoding;
	@Nullable
	private CountingInputStream sourceStream;

	public CSVParser(String filename) {
		// Defaults to ASCII when no encoding is given.
		this(filename, "ASCII");
	}

	/**
	 * Create a CSVParser for a given filename and encoding
	 * 
	 * @param filename
	 * @param encoding
	 *            - let's just keep it typed as a String for now
	 */
	public CSVParser(String filename, String encoding) {
		super("CSVParser");
		trace.info("Opening " + filename + " with encoding " + encoding);
		this.filename = filename;
		this.encoding = encoding;
	}

	@Nullable
	@Override
	public Object call() throws Exception {
		parseFully();
		return null;
	}

	public void parseFully() {
		preParse();
		parse();
	}

	/**
	 * Opens the file and reads the header row.
	 */
	public void preParse() {
		try {
			totalBytes = new File(filename).length();
			// Stage 0 - Read
			FileInputStream instr = new FileInputStream(filename);
			sourceStream = new CountingInputStream(instr);
			InputStreamReader instrR = new InputStreamReader(sourceStream, encoding);
			BufferedReader br = new BufferedReader(instrR);

			// The delimiter is fixed here, so setTabDelimited() must be called before preParse().
			if (isTabDelimited) {
				source = new CSVReader(br, '\t');
			} else {
				source = new CSVReader(br);
			}

			totalWork = (int) totalBytes;

			trace.info("Found " + totalBytes + " bytes of data.");
			stage++;

			// Stage 1 - Bootstrap right away
			readColumns();
			trace.info("Found " + headerMap.size() + " headers.");
			stage++;
		} catch (IOException e) {
			log.error(e, e);
			exception = e;
		}
	}

	/**
	 * Handles the parsing of the data. This is the time-consuming part.
	 */
	public void parse() {
		try {
			// Stage 2 - Parse out the rest of the values
			setValues();
			// A cancelled parse returns before stage 3, so getNumberOfRows() keeps returning -1.
			if (isCancelling()) {
				acknowledgeCancel();
				return;
			}

			trace.info("Found " + vals.size() + " rows of data.");

			removeEmptyTail();

			stage++;
		} catch (MalformedCSVException e) {
			log.error(e, e);
			exception = e;
		} catch (IOException e) {
			log.error(e, e);
			exception = e;
		} finally {
			// Streams are always closed here. A second parse() then finds no source and records a
			// MalformedCSVException.
			close();
		}
	}

	/**
	 * Called by parse(), this method removes data from the tail of the parsed table if the table consists only of blank elements
	 */
	private void removeEmptyTail() {
		// Drops trailing rows whose cells are all empty. It stops at the first row from the end
		// that has any content, so blank rows in the middle stay, e.g. [a,b],["",""],[""] keeps
		// only [a,b].
		for (int i = vals.size() - 1; i >= 0; i--) {
			String[] row = vals.get(i);
			for (String aRow : row) {
				if (!"".equals(aRow)) {
					return;
				}
			}
			vals.remove(i);
		}
	}

	/**
	 * Called by parse - actually does the parsing of the CSV data
	 */
	private void setValues() throws MalformedCSVException, IOException {
		vals = new ArrayList<>();

		if (source == null) {
			throw new MalformedCSVException("Unable to open the file.");
		}

		String[] nextLine;
		while ((nextLine = source.readNext()) != null) {
			if (isCancelling()) {
				acknowledgeCancel();
				return;
			}
			if (nextLine.length == 0) {
				continue; // don't deal with empty lines
			}
			// A blank line is read as a single empty field, so it is skipped like a zero-length
			// line.
			if (nextLine.length == 1 && nextLine[0].equals("")) {
				continue;
			}
			vals.add(nextLine); // actual csv row
			// The count includes bytes already read ahead by the buffered reader, so progress can
			// run ahead of the last parsed row.
			currentPos = sourceStream.getCount();
		}
	}

	/**
	 * Called by preParse - reads in columns from CSV to local table
	 *
	 * @throws IOException
	 */
	private void readColumns() throws IOException {
		// First line is column headers
		String[] nextLine = source.readNext();

		headerMap = new ArrayList<>();
		if (nextLine != null) {

			// todo: catch exception if user doesn't have enough headers
			// contained in csv to meet order fields and highlight issue

			for (int i = 0; i < nextLine.length; i++) {
				// Names are upper-cased here and in getValue(), so column lookup ignores case.
				// With duplicate names, the first column wins.
				headerMap.add(new TableColumn(nextLine[i].toUpperCase(), "VARCHAR"));
			}
		}
	}

	/**
	 * Returns a List<TableColumn> of the columns read from the header row of the source file.
	 *
	 */
	@Override
	@NotNull
	public List<TableColumn> getColumns() {
		return headerMap;
	}

	/**
	 * Parses and returns a value stored in the given row and column. This is a string value, regardless of type.
	 *
	 */
	@Override
	@Nullable
	public String getValue(int row, @NotNull String columnName) throws UndefinedColumnException, NoSuchRowException {
		// Parsing runs on demand if data is requested before stage 3.
		if (stage < 3) {
			// we backtrack here at the same time we do what should logically
			// happen when someone asks for data before stage==3
			parse();
			if (isCancelling()) {
				acknowledgeCancel();
				return null;
			}
		}

		int i = headerMap.indexOf(new TableColumn(columnName.toUpperCase(), null));
		if (i == -1) {
			throw new UndefinedColumnException("The column '" + columnName + "' is not available.");
		}
		if (row >= vals.size()) {
			throw new NoSuchRowException("The row " + row + " is not available.");
		}
		String[] cols = vals.get(row);
		// Rows shorter than the header row yield "" for their missing trailing cells.
		if (i >= cols.length) { // happens with tab delim
			return "";
		}
		return cols[i];
	}

	/**
	 * Returns the amount of data rows, excluding the title row, that this table has.
	 */
	@Override
	public int getNumberOfRows() {
		if (stage < 3) {
			return -1;
		}
		return vals.size();
	}

	/**
	 * Implements BackgroundTask.getTotalWork()
	 */
	@Override
	public long getTotalWork() {
		return totalWork;
	}

	/**
	 * Implements BackgroundTask.getWorkDone()
	 */
	@Override
	public long getWorkDone() {
		return currentPos;
	}

	/**
	 * Implements BackgroundTask.getWorkTask()
	 */
	@Override
	@NotNull
	public String getWorkTask() {
		if (stage == 0) {
			return "Reading file...";
		}
		return "Parsing CSV data...";
	}

	/**
	 * Implements BackgroundTask.isDone()
	 */
	@Override
	public boolean isDone() {
		return stage == 3 || exception != null;
	}

	/**
	 * Returns a csv row as a simply formatted string
	 *
	 */
	public String getRowString(int row) throws NoSuchRowException {
		// Only the upper bound is checked; a negative row reaches ArrayList.get, which throws.
		if (row >= vals.size()) {
			throw new NoSuchRowException("The row " + row + " is not available.");
		}
		return Debug.dump(vals.get(row));
	}

	/**
	 * Close any streams opened by this class.
	 */
	@Override
	public void close() {
		// Fields are nulled after closing, so repeated calls do nothing.
		if (source != null) {
			try {
				source.close();
			} catch (IOException e) {
				log.error(e);
			}
			source = null;
		}
		if (sourceStream != null) {
			try {
				sourceStream.close();
			} catch (IOException e) {
				log.error(e);
			}
			sourceStream = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Are we set to parse a tab-delimited file?
	 */
	public boolean isTabDelimited() {
		return isTabDelimited;
	}

	/**
	 * Set whether we are to parse tab-delimited files
	 */
	public void setTabDelimited(boolean t) {
		isTabDelimited = t;
	}

	@Override
	public boolean isCancelAllowed() {
		return true;
	}

}
