/*
 * Connects over JDBC with a URL built from a setting plus the source's data source name. On open
 * it reads the table's column labels and type names, and it serves cell values from a row cache.
 * The cache is filled by the first read after open or after setWhere, and a failed read leaves it
 * empty so the next access queries again. The same connection inserts exported orders with one
 * parameterised INSERT per order and answers table and header queries. The reads, writes and meta
 * queries therefore need a successful open() first.
 */
package com.selsavio.cordage.odbc;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.tablestorage.CustomMapOrderExporter;
import com.selsavio.cordage.tablestorage.ExportOrderMap;
import com.selsavio.cordage.tablestorage.NoSuchRowException;
import com.selsavio.cordage.tablestorage.TableColumn;
import com.selsavio.cordage.tablestorage.UndefinedColumnException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ODBC source over JDBC. The data source name is a database on the server of the "odbc-server-url" setting
 * (MariaDB on 127.0.0.1 by default): the JDBC URL is that setting followed by the name. Reads the rows of one
 * table, cached for {@link #getValue(int, String)}, or writes exported orders into it.
 */
public class JdbcOdbcSource extends BaseOdbcSource implements OdbcSourceMeta {

  private static Logger log = Logger.getLogger(JdbcOdbcSource.class);

  @NotNull
  private final OdbcSourceAuth auth;

  @Nullable
  private final String tableName;

  @Nullable
  private Connection connection;

  /**
   * Empty until open reads the headers, and stays empty for a source with no table. Its size fixes
   * how many cells each cached row has.
   */
  @NotNull
  private List<TableColumn> columns = new ArrayList<>();

  @NotNull
  private String where = "";

  /**
   * Null means the next getValue or getNumberOfRows runs the query again.
   */
  @Nullable
  private List<String[]> rows;

  /**
   * @param tableName the table read or written, null for a source used only for its meta data
   */
  public JdbcOdbcSource(@NotNull final OdbcSourceAuth auth, @Nullable final String tableName) {
    this.auth = auth;
    this.tableName = tableName;
  }

  @Override
  public void open() throws OpenException {
    try {
      connection = DriverManager.getConnection(getConnectionString(), auth.username, auth.password);
      if (tableName != null) {
        // The headers are read through the new connection, so this must follow getConnection.
        columns = getHeaders(tableName);
      }
    } catch (SQLException | OdbcSourceException e) {
      // Closing on failure means a failed open leaves no connection behind before OpenException is
      // thrown.
      close();
      throw new OpenException(e.getMessage(), e);
    }
  }

  @Override
  public void close() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (SQLException e) {
      log.warn(e, e);
    }
    // The field is cleared even when closing throws, so a later open always starts a new
    // connection.
    connection = null;
  }

  @NotNull
  @Override
  public String getTableName() {
    // A source built without a table reports the text "null".
    return String.valueOf(tableName);
  }

  @NotNull
  @Override
  public List<TableColumn> getColumns() {
    return columns;
  }

  @NotNull
  @Override
  public String getWhere() {
    return where;
  }

  @Override
  public void setWhere(@NotNull final String where) {
    this.where = where;
    // The cached rows were read under the old filter. Clearing them makes the next read run the
    // query with the new one.
    rows = null;
  }

  @NotNull
  @Override
  public String getQuotedIdentifier(final String s) throws QuoteException {
    try {
      String quote = connection.getMetaData().getIdentifierQuoteString();
      // Quotes inside the name are doubled so it stays one identifier. With a backtick quote, a`b
      // becomes `a``b`.
      return quote + s.replace(quote, quote + quote) + quote;
    } catch (SQLException e) {
      throw new QuoteException();
    }
  }

  @Nullable
  @Override
  public String getValue(final int row, @NotNull final String columnName) throws UndefinedColumnException, NoSuchRowException {
    // The column is resolved before the rows, so an unknown column fails without running the
    // query.
    int column = indexOfColumnWithName(columnName);
    List<String[]> r = getRows();
    // Rows count from zero in the cache. A negative or past-the-end index throws
    // NoSuchRowException.
    if (row < 0 || row >= r.size()) {
      throw new NoSuchRowException("No row " + row + " in " + tableName);
    }
    // Cells are stored in column order, so the column's index is also its cell index.
    return r.get(row)[column];
  }

  @Override
  public int getNumberOfRows() {
    return getRows().size();
  }

  @Override
  public int getNumberOfRowsFromDatabase() {
    try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(getNumberOfRowsSqlQuery())) {
      // The count query yields one row whose first column is the count. It is read from the
      // database each time, not from the cache.
      rs.next();
      return rs.getInt(1);
    } catch (SQLException e) {
      throw new OpenException(e.getMessage(), e);
    }
  }

  /**
   * @return the rows the query selects, SQL NULL read as an empty cell like an empty CSV cell
   */
  @NotNull
  private List<String[]> getRows() {
    if (rows == null) {
      List<String[]> r = new ArrayList<>();
      try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(getRowsSqlQuery())) {
        while (rs.next()) {
          // One cell per header read at open, taken by position. The query must therefore return
          // the columns in the order getHeaders gave them.
          String[] row = new String[columns.size()];
          for (int i = 0; i < row.length; i++) {
            String v = rs.getString(i + 1);
            row[i] = v == null ? "" : v;
          }
          r.add(row);
        }
      } catch (SQLException e) {
        // OpenException is unchecked here, since neither caller declares it. Because rows stays
        // null on failure, the next access retries the query.
        throw new OpenException(e.getMessage(), e);
      }
      rows = r;
    }
    return rows;
  }

  /**
   * Inserts one row per order into the table: the map's virtual field values under its column titles.
   *
   * @return the number of orders written
   */
  @Override
  public int writerOrders(@NotNull final long[] orderIds, @NotNull final ExportOrderMap exportOrderMap) throws SQLException {
    // Values come from the map's source columns in order, while the INSERT lists the mapped column
    // names. Both lists must have the same length and order for the n-th value to land in the n-th
    // column. For two source fields the statement ends in VALUES (?, ?).
    List<String> fields = new ArrayList<>(exportOrderMap.getSourceColumns());
    String sql = "INSERT INTO " + getQuotedIdentifier(getTableName()) + " ("
        + exportOrderMap.getMappedColumnNames().stream().map(this::getQuotedIdentifier).collect(Collectors.joining(", "))
        + ") VALUES (" + String.join(", ", Collections.nCopies(fields.size(), "?")) + ")";
    CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();
    try (PreparedStatement st = connection.prepareStatement(sql)) {
      for (long id : orderIds) {
        // Each order is locked only while its values are read, and the lock is released in finally
        // even when a value fails, before the insert runs.
        Order o = buffer.getAndLockOrderByPk(id);
        try {
          for (int i = 0; i < fields.size(); i++) {
            st.setString(i + 1, CustomMapOrderExporter.getValueForColumn(o, fields.get(i), exportOrderMap));
          }
        } finally {
          buffer.releaseOrderLock(o);
        }
        // Each order is a separate executeUpdate. An SQLException ends the loop and propagates, so
        // rows inserted earlier are not undone here.
        st.executeUpdate();
      }
    }
    // Reached only when every insert succeeded, so it equals the number of ids passed.
    return orderIds.length;
  }

  @NotNull
  @Override
  public OdbcSourceMeta getMeta() {
    return this;
  }

  @NotNull
  @Override
  public List<TableColumn> getHeaders(@NotNull final String tableName) throws OdbcSourceException {
    List<TableColumn> headers = new ArrayList<>();
    try (Statement st = connection.createStatement();
         ResultSet rs = st.executeQuery("SELECT * FROM " + getQuotedIdentifier(tableName) + " WHERE 1 = 0")) {
      ResultSetMetaData meta = rs.getMetaData();
      for (int i = 1; i <= meta.getColumnCount(); i++) {
        headers.add(new TableColumn(meta.getColumnLabel(i), meta.getColumnTypeName(i)));
      }
    } catch (SQLException e) {
      throw new OdbcSourceException(e.getMessage(), e);
    }
    return headers;
  }

  @NotNull
  @Override
  public List<String> getTables() throws OdbcSourceException {
    List<String> tables = new ArrayList<>();
    // Any table name in the connection's current catalog, limited to the TABLE type, so views are
    // not listed.
    try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), null, "%", new String[]{"TABLE"})) {
      while (rs.next()) {
        tables.add(rs.getString("TABLE_NAME"));
      }
    } catch (SQLException e) {
      throw new OdbcSourceException(e);
    }
    return tables;
  }

  @NotNull
  @Override
  public String getConnectionString() {
    // Nothing is inserted between the two parts, so the setting must end exactly where the
    // database name begins.
    return Preferences.get(RegistryKey.ODBC_SERVER_URL) + auth.dsn;
  }

}
