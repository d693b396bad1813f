/*
 * Import parser that reads orders from one database table over ODBC, taking host, login, password
 * and table from the map. openConnection creates and opens the source, passes it to
 * prepareWithSource, then sets a WHERE clause that getWhere builds from the current criteria.
 * setCriteria calls resetImport, which closes the first source and repeats that sequence, so a new
 * criterion applies to the next read.
 */
package com.selsavio.cordage.plugins.ordermaps;

import com.selsavio.cordage.data.OrderImporterSource;
import com.selsavio.cordage.data.criteria.OrderIdCriterion;
import com.selsavio.cordage.odbc.OdbcSource;
import com.selsavio.cordage.odbc.OdbcSourceAuth;
import com.selsavio.cordage.odbc.OdbcSourceFactoryProvider;
import com.selsavio.cordage.tablestorage.TableSource;
import com.selsavio.cordage.util.criteria.Criteria;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OdbcMapParser extends OrderMapParser {
    private static Logger log = Logger.getLogger(OdbcMapParser.class);

    public OdbcMapParser(OrderMap map) {
        super(map);
    }

    public boolean startImport(@Nullable OrderImporterSource orderImporterSource, boolean automatic) {
        if (!super.startImport(orderImporterSource, automatic)) {
            return false;
        }

        // Only the first source is used: the result is false when there is none, when it has no
        // table source, or when preparing it fails.
        openConnection();

        SourceWrapper firstSource = getFirstSource();

        return (
            firstSource != null &&
            firstSource.source != null &&
            prepareWithSource(firstSource.source)
        );
    }

    @Override
    public void setCriteria(Criteria criteria) {
        super.setCriteria(criteria);

        resetImport();
    }

    @Override
    public boolean resetImport() {
        SourceWrapper s = getFirstSource();

        if (s != null && s.source != null)
            ((OdbcSource) s.source).close();

        openConnection();

        s = getFirstSource();

        // The reopened source must prepare again successfully; a failure throws AssertionError
        // instead of returning false.
        if (s.source != null && !prepareWithSource(s.source)) {
            throw new AssertionError("Reset of ODBC source failed.");
        }

        return super.resetImport();
    }

    private void openConnection() {
        try {
            OdbcSourceAuth auth = new OdbcSourceAuth(
                    map.getSourceHost(),
                    map.getSourceLogin(),
                    map.getSourcePassword());

            OdbcSource source = OdbcSourceFactoryProvider.getInstance().getFactory()
                    .createOdbcSource(auth, map.getSourceTable());

            source.open();

            // getWhere reads the first source, so the filter is set only after the new source has
            // gone through prepareWithSource.
            if (!prepareWithSource(source)) {
                return;
            }

            source.setWhere(getWhere());
        } catch (TableSource.OpenException e) {
            // Connection errors are shown to the user and not rethrown.
            showImportError(e, "A connection error occurred: " + e.getMessage());
        }
    }

    /**
     * Returns an empty string, meaning no filter, when there is no source, when the criterion is
     * not an OrderIdCriterion, or when quoting fails.
     */
    @NotNull
    private String getWhere() {
        SourceWrapper sourceWrapper = getFirstSource();

        if (sourceWrapper == null)
            return "";

        OdbcSource os = (OdbcSource) sourceWrapper.source;

        if (os == null)
            return "";

        String where = "";

        try {
            if (criteria != null && criteria instanceof OrderIdCriterion) {
                OrderIdCriterion oic = (OrderIdCriterion) criteria;
                String idColumn = map.getLink(OrderMap.PRIMARY_ID);
                String idSql;

                try {
                    if (idColumn != null) {
                        String columnType = map.columnWithName(idColumn).type;
                        if (columnType != null) columnType = columnType.toUpperCase();

                        // The type is compared after uppercasing, so "bigint" also matches.
                        // Integer types take the id as a bare number. Any other type gets a quoted
                        // string with single quotes doubled, so id 42 on a VARCHAR column becomes
                        // '42'.
                        if ("INTEGER".equals(columnType) ||
                                "SMALLINT".equals(columnType) ||
                                "MEDIUMINT".equals(columnType) ||
                                "BIGINT".equals(columnType)) {
                            idSql = "" + new Long(oic.id);
                        } else {
                            idSql = String.format("'%s'", String.valueOf(oic.id).replace("'", "''"));
                        }
                    } else {
                        // Without a primary id link, the numeric id link names the column, and the
                        // id is always written as a number.
                        idColumn = map.getLink(OrderMap.NUMERIC_ID);
                        idSql = String.format("%d", oic.id);
                    }
                } catch (NumberFormatException e) {
                    idSql = null;
                }

                // For example, id 42 on an INTEGER column gives WHERE <table>.<column> = 42, with
                // both names quoted by the source.
                if (idSql != null) {
                    where = String.format("WHERE %s.%s = %s",
                            os.getQuotedIdentifier(map.getSourceTable()),
                            os.getQuotedIdentifier(idColumn),
                            idSql);
                } else {
                    log.warn("Unable to narrow select by " + oic);
                }
            }
        } catch (OdbcSource.QuoteException e) {
            log.error(e, e);

            where = "";
        }

        return where;
    }

    /**
     * Closes the first source and clears it, so a later call finds nothing to close.
     */
    public void dispose() {
        SourceWrapper s = getFirstSource();

        if (s != null && s.source != null) {
            ((OdbcSource) s.source).close();

            s.source = null;
        }
    }
}
