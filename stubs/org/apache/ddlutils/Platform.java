// Stand-in for the DdlUtils class org.apache.ddlutils.Platform, written from its callers.
package org.apache.ddlutils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;

/**
 * Reads the model of a catalog and schema (tables, columns, primary keys, foreign keys and
 * optionally indices) through plain JDBC metadata, so it works with any driver.
 */
public class Platform {
    private DataSource dataSource;

    public Platform(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Reads the model over a connection of the data source, closed afterwards.
     */
    public Database readModelFromDatabase(String name, String catalog, String schema, String[] tableTypes,
                                          boolean includeIndices) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            return readModelFromDatabase(connection, name, catalog, schema, tableTypes, includeIndices);
        }
    }

    /**
     * Reads the model over the given connection, which stays open.
     *
     * @param name       name of the model
     * @param catalog    catalog as the driver knows it (the database on PostgreSQL and SQL Server)
     * @param schema     schema name, exactly; null for all schemas
     * @param tableTypes table types to read; null for "TABLE"
     * @return the model; empty when the schema has no tables or does not exist
     */
    public Database readModelFromDatabase(Connection connection, String name, String catalog, String schema,
                                          String[] tableTypes, boolean includeIndices) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        Database db = new Database();
        db.setName(name);

        String schemaPattern = schema == null ? null : escapePattern(schema, md.getSearchStringEscape());
        Map<String, Table> tables = new LinkedHashMap<String, Table>();
        try (ResultSet rs = md.getTables(catalog, schemaPattern, "%", tableTypes == null ? new String[] { "TABLE" } : tableTypes)) {
            while (rs.next()) {
                Table t = new Table();
                t.setSchema(rs.getString("TABLE_SCHEM"));
                t.setName(rs.getString("TABLE_NAME"));
                tables.put(t.getLongName(), t);
                db.addTable(t);
            }
        }
        if (tables.isEmpty()) return db;

        // All columns of the schema in one call, sorted out to the tables read above.
        try (ResultSet rs = md.getColumns(catalog, schemaPattern, "%", "%")) {
            boolean hasAutoIncrement = hasResultColumn(rs, "IS_AUTOINCREMENT");
            while (rs.next()) {
                Table t = tables.get(Table.longName(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
                if (t == null) continue;
                Column c = new Column();
                c.setName(rs.getString("COLUMN_NAME"));
                c.setType(typeName(rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")));
                int size = rs.getInt("COLUMN_SIZE");
                if (!rs.wasNull()) c.setSize(Integer.toString(size));
                c.setScale(rs.getInt("DECIMAL_DIGITS"));
                c.setRequired(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
                c.setDefaultValue(rs.getString("COLUMN_DEF"));
                c.setAutoIncrement(hasAutoIncrement && "YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")));
                t.addColumn(c);
            }
        }

        for (Table t : tables.values()) {
            String pkName = readPrimaryKey(md, catalog, t);
            readForeignKeys(md, catalog, t);
            if (includeIndices) readIndices(md, catalog, t, pkName);
        }
        db.resolveForeignKeys();
        return db;
    }

    /**
     * Marks the primary key columns of the table.
     *
     * @return the name of the primary key, or null
     */
    private String readPrimaryKey(DatabaseMetaData md, String catalog, Table t) throws SQLException {
        String pkName = null;
        try (ResultSet rs = md.getPrimaryKeys(catalog, t.getSchema(), t.getShortName())) {
            while (rs.next()) {
                Column c = t.findColumn(rs.getString("COLUMN_NAME"), true);
                if (c != null) c.setPrimaryKey(true);
                pkName = rs.getString("PK_NAME");
            }
        }
        return pkName;
    }

    /**
     * Adds the foreign keys of the table. The rows of one key come together, ordered by KEY_SEQ.
     */
    private void readForeignKeys(DatabaseMetaData md, String catalog, Table t) throws SQLException {
        ForeignKey fk = null;
        try (ResultSet rs = md.getImportedKeys(catalog, t.getSchema(), t.getShortName())) {
            while (rs.next()) {
                int keySeq = rs.getInt("KEY_SEQ");
                String fkName = rs.getString("FK_NAME");
                String pkSchema = rs.getString("PKTABLE_SCHEM");
                String pkTable = rs.getString("PKTABLE_NAME");
                if (fk == null || keySeq == 1 || !Table.longName(pkSchema, pkTable).equals(fk.getLongForeignTableName())
                        || (fkName != null && !fkName.equals(fk.getName()))) {
                    fk = new ForeignKey(fkName);
                    fk.setForeignTableNames(pkSchema, pkTable);
                    fk.setLocalTableNames(t.getSchema(), t.getShortName());
                    t.addForeignKey(fk);
                }
                Reference ref = new Reference(rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME"));
                ref.setSequenceValue(keySeq);
                fk.addReference(ref);
            }
        }
    }

    /**
     * Adds the indices of the table, except the one that backs its primary key. Statistics are
     * asked for as approximate so that no driver gathers them.
     */
    private void readIndices(DatabaseMetaData md, String catalog, Table t, String pkName) throws SQLException {
        Map<String, Index> indices = new LinkedHashMap<String, Index>();
        try (ResultSet rs = md.getIndexInfo(catalog, t.getSchema(), t.getShortName(), false, true)) {
            while (rs.next()) {
                String indexName = rs.getString("INDEX_NAME");
                if (indexName == null || rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic
                        || indexName.equals(pkName)) {
                    continue;
                }
                Index idx = indices.get(indexName);
                if (idx == null) {
                    idx = new Index(indexName, !rs.getBoolean("NON_UNIQUE"));
                    indices.put(indexName, idx);
                    t.addIndex(idx);
                }
                idx.addColumn(new IndexColumn(rs.getString("COLUMN_NAME")));
            }
        }
    }

    /** The JDBC name of the type, or the database's own name for a type JDBC does not know. */
    private static String typeName(int dataType, String dbTypeName) {
        try {
            return JDBCType.valueOf(dataType).getName();
        } catch (IllegalArgumentException e) {
            return dbTypeName;
        }
    }

    private static boolean hasResultColumn(ResultSet rs, String column) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            if (column.equalsIgnoreCase(rsmd.getColumnName(i))) return true;
        }
        return false;
    }

    /** Escapes the pattern characters of a name, so that a metadata pattern matches only it. */
    private static String escapePattern(String name, String escape) {
        if (escape == null || escape.isEmpty()) return name;
        return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }
}
