/*
 * Exports orders to the ODBC table named in an export-order map's ODBC settings, then posts the
 * exported count to the message console. call() runs the export and records completion, or the
 * failure, in inherited fields instead of rethrowing. writeODBCData opens the source, writes the
 * orders and closes the source even when writing fails.
 */
package com.selsavio.cordage.tablestorage;

import com.selsavio.cordage.odbc.OdbcSource;
import com.selsavio.cordage.odbc.OdbcSourceAuth;
import com.selsavio.cordage.odbc.OdbcSourceFactoryProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class OdbcCustomMapOrderExporter extends CustomMapOrderExporter {

	private static Logger log = Logger.getLogger(OdbcCustomMapOrderExporter.class);

	public OdbcCustomMapOrderExporter(@NotNull long[] all, @NotNull ExportOrderMap map) {
		super(null, all, map);
	}

	@Override
	public Object call() {
		try {
			writeODBCData();
			// Both paths set finished, so a caller polling it sees completion after a failure too;
			// the error is kept in writeException rather than thrown.
			finished = true;
		} catch (Exception e) {
			writeException = e;
			finished = true;
			log.error(e, e);
		}
		return null;
	}

	public void writeODBCData() throws Exception {
		String dsn, login, password, table;
		dsn = map.odbcSetting.get(ExportOrderMap.OdbcSettings.DATABASE_NAME);
		login = map.odbcSetting.get(ExportOrderMap.OdbcSettings.USERNAME);
		password = map.odbcSetting.get(ExportOrderMap.OdbcSettings.PASSWORD);
		table = map.odbcSetting.get(ExportOrderMap.OdbcSettings.TABLE_NAME);
		OdbcSourceAuth auth = new OdbcSourceAuth(dsn, login, password);
		// The data source name, login and password go into the auth object, and the table name
		// picks the target inside that source.
		OdbcSource odbcSource = OdbcSourceFactoryProvider.getInstance().getFactory().createOdbcSource(auth, table);
		int exportedOrders = 0;

		odbcSource.open();
		try{
			// writerOrders returns how many orders were written, which feeds the user message
			// below.
			exportedOrders = odbcSource.writerOrders(source, map);
		}finally{
			odbcSource.close();
		}

		// finish - we have successfully written our ODBC data
		// need to show a message to user that orders were exported
		String message = exportedOrders + ( exportedOrders == 1 ? " order" : " orders" ) + " exported to " + map.getName() + ".";

		// Example: one order gives "1 order exported to <map name>.", three give "3 orders
		// exported to <map name>.".
		MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Export Warnings", "ODBC Order Export", message);
	}
}
