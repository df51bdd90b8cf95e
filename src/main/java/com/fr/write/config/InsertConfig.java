/*
 * Builds and runs a parameterized INSERT for one table row and, when the dialect allows a query
 * after the insert, looks up the generated key value and reads the inserted record back into a
 * caller map. One prepared statement is cached per connection in pstmtMap, so repeated inserts on
 * a connection reuse it and rebind it each time. closeStatement drops that cached entry. Columns
 * whose value is an empty formula, or that are listed for the table in the insertIgnoreColumn
 * properties, are left out both when the SQL is built and when values are bound. Both passes use
 * the same isIgnoreColumn test, which keeps placeholders and values aligned.
 */
package com.fr.write.config;

import com.fr.cache.list.IntList;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogLevel;
import com.fr.general.FRLogger;
import com.fr.general.PropertiesUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class InsertConfig extends DMLConfig {
	
	/**
	 * Holds the insert statement for each Connection key. Entries are created lazily by
	 * getInsertedPreparedStatement and removed by closeStatement or after the batch fallback in
	 * insert.
	 */
	protected Map pstmtMap = new HashMap();
	
    /**
     * Returns the update count from insert. The generated-key read-back runs only if the dialect
     * accepts that count, and it fills result with column-name to value pairs of the inserted row.
     */
    public int dmlSubmit(Connection connection, Calculator calculator, Object[] row, Map result) throws SQLException {
    	int insertCount = insert(connection, calculator, row);
    	
        if (getDialect(connection).isSupportQueryWhileInsert(insertCount)){
            this.putSelfInCreaseColumn2Map(this, result, connection);
        }
        
        return insertCount;
    }

    /**
     * Runs the same insert without a Calculator and without reading back generated keys.
     */
    public void simpleSubmit(Connection connection, Object[] row) throws SQLException {
    	this.insert(connection, null, row);
    }

    /**
     * A null result map ends the work at once. The column type comes from the first column config
     * whose name equals the key; if none matches, type 0 is passed to the identity query.
     */
    private void putSelfInCreaseColumn2Map(DMLConfig config, Map result, Connection conn){
        if (result == null){
            return;
        }
        Map recordMap = null;
        String selfIncreaseKey = this.findSelfIncreaseKey(config);
        if (selfIncreaseKey == null){
        	return;
        }
		int contentType = 0;
	    for (int i = 0, count = getColumnConfigCount(); (i < count); i++) {
		    if (ComparatorUtils.equals(this.getColumnName(i), selfIncreaseKey)) {
			    contentType = this.getColumnType(this.getColumnName(i), conn);
			    break;
		    }
	    }
        // A null value, from a failed or empty identity query, skips the record lookup and leaves
        // result untouched.
        Object selfIncrease = this.findRecordInsertedBySelfIncreaseKey(selfIncreaseKey, contentType, this.getDialect(conn), conn);
        if (selfIncrease != null){
            recordMap = this.findRecordByKeyAndValue(selfIncreaseKey, selfIncrease, conn,
                    this.getDialect(conn));
            result.putAll(recordMap);
        }
    }

    /**
     * Explicit configuration wins: the sequence property "<table>.increaseKey" is tried first, and
     * the first column config flagged as a key is used only when that property is absent.
     */
    private String findSelfIncreaseKey(DMLConfig config){
        String increaseKey = null;
        increaseKey = this.findSelfIncreaseKeyByConfig();
        if (increaseKey == null){
            increaseKey = this.findSelfIncreaseKeyByDefault(config);
        }
        return increaseKey;
    }

    private String findSelfIncreaseKeyByConfig(){
        // The sequence properties are initialised before each read so that getSequenceProperties
        // returns a loaded set.
        PropertiesUtils.initSequenceProperties();
        return PropertiesUtils.getSequenceProperties().getProperty(table.getName() + ".increaseKey");
    }

    /**
     * Returns the first key column in configuration order; for example, with columns a, b(key) and
     * c(key) the result is b. Returns null when no column is a key.
     */
    private String findSelfIncreaseKeyByDefault(DMLConfig config){
        int count = config.getColumnConfigCount();
        for (int i = 0; i < count; i++){
            ColumnConfig cc = config.getColumnConfig(i);
            if (cc.isKey()) {
                return cc.getColumnName();
            }
        }
        return null;
    }

    /**
     * Reads the first row whose key column equals value and copies every column name reported by
     * the table's full select. An empty map comes back when no columns are found, when no row
     * matches, or when the query throws, because SQL errors are logged rather than propagated.
     */
    private Map findRecordByKeyAndValue(String key, Object value, Connection conn, Dialect dialect){
        Map record = new HashMap();
        String[] fields = DBUtils.checkInColumnNames(conn, DataCoreUtils.createSelectSQL(this.getTable(), null, dialect));
        if (fields.length == 0){
            return record;
        }        
        Where where = new Where();
        where.addColumn(key, value);
        Select selectStatement = new Select(this.getTable(), where, dialect);
        ResultSet resultSet = null;
        PreparedStatement stmt = null;
        try{
        	stmt = selectStatement.createPreparedStatement(conn);
            resultSet = stmt.executeQuery();
            if (resultSet.next()){
                for(int i = 0; i < fields.length; i++){
                	record.put(fields[i], resultSet.getObject(fields[i]));
                }
            }
        }
        catch (SQLException ex){
            FRLogger.getLogger().error(ex.getMessage(), ex);
        } finally {
        	DBUtils.closeResultSet(resultSet);
	        DBUtils.closeStatement(stmt);
        }
        return record;
    }

    /**
     * Runs the dialect's identity select for this table and key and returns column 1 of the first
     * row. Any exception, including one from an empty result, is logged and yields null.
     */
    private Object findRecordInsertedBySelfIncreaseKey(String key, int type, Dialect dialect, Connection conn){
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        Object value = null;
        try{
            stmt = conn.prepareStatement(dialect.getIdentitySelectString(dialect.table2SQL(this.getTable()), key, type));
            resultSet = stmt.executeQuery();
            resultSet.next();
            value = resultSet.getObject(1);
        }
        catch (Exception ex){
        	FRLogger.getLogger().error(ex.getMessage(), ex);
        }
        finally {
	        DBUtils.closeStatement(stmt);
        }
        return value;
    }
    
    /**
     * Closes and forgets the cached statement for conn, so the next insert on that connection
     * prepares a fresh one.
     */
    protected void closeStatement(Connection conn) throws SQLException {
    	PreparedStatement stmt = (PreparedStatement) pstmtMap.get(conn);
        if (stmt != null) {
        	stmt.close();
            pstmtMap.remove(conn);
        }
	}

    
    /**
     * Creates the statement the first time a connection is seen. When creation returns null, the
     * stored null makes the next call build it again.
     */
    private PreparedStatement getInsertedPreparedStatement(Connection conn) throws SQLException {
    	PreparedStatement insertedStmt = (PreparedStatement) pstmtMap.get(conn);
        if (insertedStmt == null) {
        	insertedStmt = this.createInsertedPreparedStatement(conn);
        	pstmtMap.put(conn, insertedStmt);
        }
        return insertedStmt;
    }
    
    /**
     * Lists one "?" per kept column in configuration order; for example, columns id and name with
     * name ignored give INSERT INTO t (id) VALUES (?). Returns null when every column is ignored,
     * which insert treats as zero rows.
     */
    public PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException{
        StringBuffer sb = new StringBuffer();
        IntList ignoreList = new IntList();
        List columnNames = new ArrayList();
        List values = new ArrayList();

        Dialect dialect = this.getDialect(conn);

        for (int i = 0, count = getColumnConfigCount(); (i < count); i++) {
            if (isIgnoreColumn(i)){
                continue;
            }
            ColumnConfig columnConfig = getColumnConfig(i);
            columnNames.add(dialect.column2SQL(columnConfig.getColumnName()));
            values.add("?");
            ignoreList.add(i);
        }
        
        if (values.isEmpty()) {
        	return null;
        }
        
        sb.append("INSERT INTO ")
          .append(getTable().toStatementSQLString(dialect))
          .append(" (")
          .append(StableUtils.join(columnNames, ","))
          .append(")")
          .append(" VALUES ")
          .append("(")
          .append(StableUtils.join(values, ","))
          .append(")");
           
         // The SQL text is written at info level, but only when debug logging is enabled.
         if(FRLogger.getLogger().isLoggable(FRLogLevel.DEBUG)) {
            FRLogger.getLogger().info(sb.toString());
         }

        return conn.prepareStatement(sb.toString());
    }
    
    private boolean isIgnoreByEmptyFormula(int columnIndex){
        /**
         * 如果是空公式,则不加入统计
         */
        if (isEmptyFormula(getColumnConfig(columnIndex).getColumnValue())){
            return true;
        }
        return false;
    }

    /**
     * Statement creation and value binding both call this test, so they skip exactly the same
     * indices; any difference would shift later values onto the wrong placeholders.
     */
    private boolean isIgnoreColumn(int columnIndex){
        if (isIgnoreByEmptyFormula(columnIndex)) {
           return true;
        }
        if (isIgnoreInConfig(getColumnName(columnIndex))) {
           return true;
        }
        return false;
    }
    
    //忽略 PropertiesUtils 当中 insertIgnoreColumn properties列出的列
    private boolean isIgnoreInConfig(String columnName){
        // A null column name is never ignored.
        if (columnName == null) {
           return false;
        }
        
        Properties properties = PropertiesUtils.getProperties("insertIgnoreColumn");
        
        String ignoreColumns = null;
        
        try {
            // The table name is re-read as ISO8859-1 to form the key "<table>.ignoreColumns". A
            // found value is turned back from ISO8859-1 bytes using the platform charset, and an
            // unsupported encoding means no column is ignored.
            ignoreColumns = properties.getProperty(new String(this.table.getName().getBytes(), "ISO8859-1") + ".ignoreColumns"); 
            if (ignoreColumns != null) {
            	ignoreColumns = new String(ignoreColumns.getBytes("ISO8859-1"));
			}
        } catch (UnsupportedEncodingException e) {
        	return false;
		}
		
		
        if (ignoreColumns == null) {
           return false;
        }
        
        // Entries are comma separated, trimmed and matched without regard to case; for example, "
        // ID , Name" ignores the columns id and NAME.
        String[] ignoreConfigs = ignoreColumns.split(",");
        
        for (int i = 0; i < ignoreConfigs.length; i++) {
            if ( ComparatorUtils.equals(new Integer(columnName.compareToIgnoreCase(ignoreConfigs[i].trim())), new Integer(0))) {
                return true;
            }
        }
       
       return false;
    }

    /**
     * Only FormulaProvider values whose pure content equals the empty string count as empty; every
     * other value is kept.
     */
    private boolean isEmptyFormula(Object columnValue){
        if (!(columnValue instanceof FormulaProvider)){
            return false;
        }
        return ComparatorUtils.equals("", ((FormulaProvider)columnValue).getPureContent());
    }    

    private void fillInsertedPreparedStatement(PreparedStatement stmt, Connection conn, Calculator cal, Object[] values) throws SQLException {
        int index = 0;
        // index counts only kept columns, so the JDBC parameter position is index + 1, while
        // values is read by the config position i. The row therefore needs one entry per column
        // config, ignored ones included.
        for (int i = 0; i < getColumnConfigCount(); i++) {
        	if (isIgnoreColumn(i)) {
        		continue;
        	}
            DBUtils.applyColumnTypeValue(getDialect(conn), conn, this.getTable(cal), this.getColumnName(i), stmt, index + 1, this.getColumnType(this.getColumnName(i), conn), values[i]);
            index ++;
        }
    }
    
	/**
	 * Returns 0 without touching the database when no statement could be built.
	 */
	private int insert(Connection conn, Calculator cal, Object[] row) throws SQLException {
        PreparedStatement stmt = getStatement(conn, cal, row);
        if (stmt == null) {
        	return 0;
        }
        
        try {
        	return stmt.executeUpdate();
        } catch (Exception e) {
        	//如果executeUpdate 失败，则改用批量方式执行，并把原来的 insertedStmt 删除
        	stmt = getStatement(conn, cal, row);
        	stmt.addBatch();
        	int[] sqls = stmt.executeBatch();
        	stmt.close();
        	pstmtMap.remove(conn);
        	return ArrayUtils.getLength(sqls);
        }
	}
	
	/**
	 * Every call rebinds all parameters, so a cached statement never carries values from a
	 * previous row.
	 */
	private PreparedStatement getStatement(Connection conn, Calculator cal, Object[] row) throws SQLException {
		PreparedStatement stmt = getInsertedPreparedStatement(conn);
        this.fillInsertedPreparedStatement(stmt, conn, cal, row);
        return stmt;
	}


    @Override
    protected boolean isIgnoreUpdate(Calculator cal) {
        return false;
    }

    public String toString(){
        return "insert into " + table.toString() + " " + super.toString();
    }
}
