/*
 * Holds the settings for writing report values into one database table: the target table (whose
 * schema and name may be formulas starting with "="), an ordered list of column configs, named
 * submit jobs, an optional row condition and an update flag. execute and executeAndFeedback store
 * this config in the calculator as an attribute and then walk each index of any ColumnRowGroup.
 * Each pass hands an ExtractionSubmitter to the report's setCurrentColumnRow, or runs it once
 * directly when there is no report or that call returns zero or less. The submitter evaluates the
 * column values, expands them into rows, drops rows that are empty or fail the condition, and
 * passes each remaining row to the subclass's dmlSubmit. It then runs the submit jobs with that
 * row's values visible by column name. The config also reads and writes itself as XML and clones
 * deeply.
 */
package com.fr.write.config;

import antlr.ANTLRException;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.list.IntList;
import com.fr.data.DBFeedback;
import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.js.WidgetName;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBWritable;
import com.fr.write.DMLConfigJob;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the actual statement through dmlSubmit and decide through isIgnoreUpdate
 * whether submit jobs run after a row; everything else here prepares rows and surrounding state
 * for them.
 */
abstract public class DMLConfig implements XMLable, ColumnRowRelated {
    public static final String XML_TAG = "DMLConfig";
    /**
     * Schema and name are kept as typed, so either may be a "=" formula; convertedTable holds the
     * result of the most recent convertTable call.
     */
    protected Table table = null;
    protected Table convertedTable = null;
    /**
     * Created from the first connection passed to getDialect and then reused for every later
     * connection, including one to a different database.
     */
    protected Dialect dialect = null;
    protected List<ColumnConfig> columnConfigList = new ArrayList<ColumnConfig>();
    protected List<NameSubmitJob> submitJobList = new ArrayList<NameSubmitJob>();
    protected Condition condition = null;
    /**
     * Filled once by checkColumnTypes; an empty array is stored on failure, so the lookup is not
     * retried and every column type then resolves to 0.
     */
    private transient ColumnInformation[] columnInformations = null;
    /**
     * Written to XML only when true.
     */
    private boolean updateSelected = false;

    public DMLConfig() {
    }

    

    /**
     *    获取当前连接对应的方言。
     **/
    public Dialect getDialect(Connection conn) {
        if (dialect == null) {
            dialect = DialectFactory.generateDialect(conn);
        }
        return dialect;
    }

    public void setDialect(Dialect diale) {
        dialect = diale;
    }

    /**
     * With a null calculator the stored Table itself is returned; otherwise a new Table carries
     * the evaluated schema and name. Any evaluation error is logged and the method returns null
     * instead of a partly evaluated table.
     */
    public Table getTable(Calculator cal) {
        if (table != null) {
            if (cal == null) {
                return table;
            }
            try {
                String schema = table.getSchema();
                if (StableUtils.canBeFormula(schema)) {
                    schema = GeneralUtils.objectToString(cal.evalValue(schema));
                }
                String tableName = table.getName();
                if (StableUtils.canBeFormula(tableName)) {
                    tableName = GeneralUtils.objectToString(cal.evalValue(tableName));
                }
                return new Table(schema, tableName);
            } catch (UtilEvalError ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
                return null;
            }
        }

        return null;
    }

    /**
     * Evaluates with a fresh calculator that carries none of the current report's variables, so
     * formulas referring to report cells or parameters may not resolve as they would during
     * execute.
     */
    public Table getTable() {
        return getTable(false);
    }

    /**
     * Passing false evaluates formulas into convertedTable; passing true returns the stored table
     * unchanged.
     */
    public Table getTable(boolean solveFormula) {
        if (!solveFormula) {
            convertTable(Calculator.createCalculator());
            return convertedTable;
        }
        return table;
    }

    /**
     * 在Table对象中将公式转化成对应的值。
     */
    public void convertTable(Calculator c) {
        if (table == null) {
            return;
        }
        String schema = table.getSchema();
        String tableName = table.getName();
        // The same formula object is reused for schema and name, its content replaced before each
        // evaluation.
        FormulaProvider f = (FormulaProvider) StableFactory.createXmlObject("Formula");
        // Schema is evaluated before name, so an exception while evaluating the schema also leaves
        // the name as raw text; the exception is logged and the raw text is used.
        try {
            if (table.getSchema().startsWith("=")) {
                f.setContent(table.getSchema());
                schema = GeneralUtils.objectToString(c.eval(f));
            }
            if (table.getName().startsWith("=")) {
                f.setContent(table.getName());
                tableName = GeneralUtils.objectToString(c.eval(f));
            }
        } catch (Exception exp) {
            FRLogger.getLogger().error(exp.getMessage());
        }
        // Only reached when a table exists; with no table the previous convertedTable is left as
        // it was.
        convertedTable = new Table(schema, tableName);
    }

    public void setTable(Table tab) {
        table = tab;
    }

    public void addColumnConfig(ColumnConfig config) {
        columnConfigList.add(config);
    }

    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    public ColumnConfig getColumnConfig(int index) {
        return (ColumnConfig) columnConfigList.get(index);
    }

    public void clearColumnConfigs() {
        columnConfigList.clear();
    }

    public void addSubmitJob(NameSubmitJob sj) {
        submitJobList.add(sj);
    }

    public int getSubmitJobCount() {
        return submitJobList.size();
    }

    public NameSubmitJob getSubmitJob(int index) {
        return (NameSubmitJob) submitJobList.get(index);
    }

    public void clearSubmitJobs() {
        submitJobList.clear();
    }

    /**
     *      获取Condition参数。
     **/
    public Condition getCondition() {
        return condition;
    }

    /**
     *      设置Condition参数。
     **/
    public void setCondition(Condition cn) {
        condition = cn;
    }


    /**
     *    增量更新。
     **/
    public boolean isUpdateSelected() {
        return updateSelected;
    }

    public void setUpdateSelected(boolean update) {
        updateSelected = update;
    }

    public ColumnRow[] getRelatedColumnRows() {
        return getRelatedColumnRows(-1);
    }

    /**
     * A set collects the cells, so duplicates appear once and order is not kept. A ColumnRowGroup
     * adds only its cell at the given index, and nothing when index is -1 or past its size. Any
     * other ColumnRowRelated value adds all of its cells, and a "=" string adds the cells its
     * formula refers to. A formula that fails to parse is logged and skipped.
     */
    public ColumnRow[] getRelatedColumnRows(int index) {
        Set<ColumnRow> retvalue = new HashSet<ColumnRow>();
        int columnConfigSize = this.getColumnConfigCount();
        for (int i = 0; i < columnConfigSize; i++) {
            Object member = getColumnConfig(i).getColumnValue();
            if (member instanceof ColumnRowGroup) {
                ColumnRowGroup columnRowGroup = (ColumnRowGroup) member;
                if (index >= 0 && index < columnRowGroup.getSize()) {
                    retvalue.add(columnRowGroup.getColumnRow(index));
                }
            } else if (member instanceof ColumnRowRelated) {
                retvalue.addAll(Arrays.asList(((ColumnRowRelated) member).getRelatedColumnRows()));
            } else if (member instanceof String && ((String) member).startsWith("=")) {
                // 关联公式.
                try {
                    retvalue.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray((String) member)));
                } catch (ANTLRException exp) {
                    FRLogger.getLogger().error(exp.getMessage(), exp);
                }
            }
        }
        return (ColumnRow[]) retvalue.toArray(new ColumnRow[0]);
    }

    private boolean isColumnRowGroup() {
        int size = getColumnConfigCount();
        for (int i = 0; i < size; i++) {
            if (getColumnConfig(i).getColumnValue() instanceof ColumnRowGroup) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first group's size is returned, and extractGroup uses it as the loop count for
     * every group.
     */
    private int getColumnRowGroupSize() {
        int size = getColumnConfigCount();
        for (int i = 0; i < size; i++) {
            Object member = getColumnConfig(i).getColumnValue();
            if (member instanceof ColumnRowGroup) {
                return ((ColumnRowGroup) member).getSize();
            }
        }
        return 0;
    }

    
    /**
     * The config sits in the calculator under DMLConfig.class only for the duration of the call.
     * The finally block runs closeStatement and removes that attribute even when extraction
     * throws.
     */
    public void execute(Connection conn, Calculator c)
            throws Exception {
        ExtractionSubmitter action = new ExtractionSubmitter(conn);

        c.setAttribute(DMLConfig.class, this);
        try {
            extractGroup(action, c);
        } finally {
            closeStatement(conn);
            c.removeAttribute(DMLConfig.class);
        }
    }

    
    public DBFeedback executeAndFeedback(Connection conn, Calculator c)
            throws Exception {
        // Same flow as execute, but the submitter carries a DBFeedback that collects each
        // submitted row's column map and any feedback from DMLConfigJob submit jobs.
        ExtractionSubmitter action = new ExtractionSubmitter(conn, new DBFeedback());

        c.setAttribute(DMLConfig.class, this);
        try {
            extractGroup(action, c);
        } finally {
            closeStatement(conn);
            c.removeAttribute(DMLConfig.class);
        }
        return action.getFeedback();
    }

    /**
     * With groups, each index gets its own pass. For example, a group of size 3 gives passes 0, 1
     * and 2, each relating only that index's cells. Without groups there is one pass with index
     * -1. The current cell comes from the calculator's ColumnRow attribute in both cases.
     */
    private void extractGroup(ExtractionSubmitter action, Calculator c) throws Exception {
        if (isColumnRowGroup()) {
            int size = getColumnRowGroupSize();
            for (int i = 0; i < size; i++) {
                extract(c, getRelatedColumnRows(i), (ColumnRow) c.getAttribute(ColumnRow.class), action, i);
            }
        } else {
            extract(c, getRelatedColumnRows(), (ColumnRow) c.getAttribute(ColumnRow.class), action, -1);
        }
    }

    private static void extract(Calculator c, ColumnRow[] columnRows, ColumnRow columnRow,
                                DBWritable.Action action, int index) throws Exception {
        int rowCount = 0;
        DMLReport report = (DMLReport) c.getAttribute(DMLReport.class);

        if (report != null) {
            // The report receives the action, so how many times run is called here depends on the
            // report.
            rowCount = report.setCurrentColumnRow(columnRows, columnRow, c, action, index);
        }
        // Guarantees at least one run when the report did not report any rows, so single-value
        // configs still submit.
        if (rowCount <= 0) {
            action.run(0, c, index);
        }
    }

    /**
     *	根据当前状态，生成DMLColumnValues数组.
     * @param c
     * @param index
     * @return
     * @throws CloneNotSupportedException
     */
    private DMLColumnValues[] rebuildDMLConfig(Calculator c, int index)
            throws CloneNotSupportedException {
        Object[] columns = new Object[getColumnConfigCount()];

        // Position i of every resulting row matches column config i; generateWhere and run rely on
        // this alignment.
        for (int i = 0, len = getColumnConfigCount(); i < len; i++) {
            columns[i] = calculateColumnValue2DML(getColumnConfig(i).getColumnValue(), c, index);
        }
        return extractByValues2Column(columns);
    }

    /**
     * Parameters and widget names are evaluated by name, formulas by their content, single cells
     * are resolved, and a group resolves its cell at index. Anything else, including a plain
     * String that starts with "=", passes through unevaluated. Evaluation errors are logged and
     * give null for that column.
     */
    private Object calculateColumnValue2DML(Object cv, Calculator c, int index) {
        if (cv instanceof Parameter) {
            try {
                cv = c.evalValue(((Parameter) cv).getName());
            } catch (UtilEvalError ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
                return null;
            }
        } else if (cv instanceof ColumnRow) {
            cv = c.resolveVariable(cv);
        } else if (cv instanceof ColumnRowGroup) {
            cv = c.resolveVariable(((ColumnRowGroup) cv).getColumnRow(index));
        } else if (cv instanceof FormulaProvider) {
            try {
                cv = c.evalValue(((FormulaProvider) cv).getContent());
            } catch (UtilEvalError ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
                return null;
            }
        } else if (cv instanceof WidgetName) {
            try {
                cv = c.evalValue(((WidgetName) cv).getName());
            } catch (UtilEvalError ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
                return null;
            }
        } 
        //转换字符编码
        if (cv instanceof String && c.resolveVariable("$$_NEWCHAR") != null
                && c.resolveVariable("$$_ORIGINALCHAR") != null) {
            try {
                return new String(((String) cv).getBytes((String) c.resolveVariable("$$_NEWCHAR")),
                        (String) c.resolveVariable("$$_ORIGINALCHAR"));
            } catch (UnsupportedEncodingException ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
                return cv;
            }
        }
        return cv;
    }

    /**
     * 找到第一个Attatchment组。
     * @param v
     * @return
     */
    private int getPrimaryIndex(Object[] v) {
        // An attachment group is an FArray whose first element is an Attachment; the first such
        // column decides the row count in extractByValues2Column.
        for (int i = 0; i < v.length; i++) {
            if (isAttachmentGroup(v[i])) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAttachmentGroup(Object fa) {
        return fa instanceof FArray && ((FArray) fa).length() > 0 && (((FArray) fa).elementAt(0) instanceof Attachment);
    }

    /**
     *	从字段列表数组转化成数组列表。
     * @param v
     * @return
     */
    public DMLColumnValues[] extractByValues2Column(Object[] v)
            throws CloneNotSupportedException {
        int primaryIndex = getPrimaryIndex(v);

        List<DMLColumnValues> ret = new ArrayList<DMLColumnValues>();
        if (primaryIndex == -1) {
            DMLColumnValues fcc = new DMLColumnValues();
            ret.add(fcc);
            //ret.toArray()只包含基本类型以及FRFile有时候需要将FRFile取字节数组
            addDMLConfig2List(fcc, 0, v, ret);
        } else {
            addDMLConfig2ListWithPrimary(ret, v, primaryIndex);
        }
        return ret.toArray(new DMLColumnValues[ret.size()]);
    }

    private void addDMLConfig2ListWithPrimary(List<DMLColumnValues> ret,
            Object[] v, int primaryIndex) throws CloneNotSupportedException {
        // One row per element of the primary array; the other columns are picked by the same
        // element position.
        FArray primaryFA = (FArray) v[primaryIndex];
        for (int i = 0; i < primaryFA.length(); i++) {
            DMLColumnValues fcc = new DMLColumnValues();
            ret.add(fcc);
            setDMLConfigValues(fcc, 0, v, primaryIndex, i);
        }
    }

    /**
     * Recurses once per column from ii upward. A non-array value is repeated in every row, and a
     * shorter array is clamped to its last element. For example, an array of length 2 at index 4
     * gives element 1.
     */
    private void setDMLConfigValues(DMLColumnValues fcc, int ii, Object[] v,
                                    int primaryIndex, int index) throws CloneNotSupportedException {
        if (ii >= v.length) {
            return;
        }
        FArray primaryFA = (FArray) v[primaryIndex];
        Object ele = v[ii];
        if (ele instanceof FArray) {
            int len = ((FArray) ele).length();
            ele = ((FArray) ele).elementAt(index < len ? index : len - 1);
        }
        fcc.set(ii, ele);
        setDMLConfigValues(fcc, ii + 1, v, primaryIndex, index);
    }

    /**
     * Builds the full cross product depth-first. For example, [[a,b], x, [1,2]] yields (a,x,1),
     * (a,x,2), (b,x,1), (b,x,2). The first element of each array reuses the incoming row, and
     * later elements work on clones.
     */
    private void addDMLConfig2List(DMLColumnValues fcc, int ii, Object[] v,
                                   List<DMLColumnValues> ret) throws CloneNotSupportedException {
        if (ii >= v.length) {
            return;
        }
        Object ele = v[ii];
        if (ele instanceof FArray) {
            //重复多行字段入库
            int len = ((FArray) ele).length();
            // An empty array gets an empty string appended in place, so it still yields one row
            // instead of removing the whole row set.
            if (len == 0) {
                ((FArray) ele).add("");
                len++;
            }
            for (int i = 0; i < len; i++) {
                DMLColumnValues temp = fcc;
                Object item = ((FArray) ele).elementAt(i);
                if (i > 0) {
                    // Cloning before set keeps the earlier row's value at ii. The clone is added
                    // to ret before recursion, so ret keeps creation order.
                    temp = (DMLColumnValues) temp.clone();
                    ret.add(temp);
                }
                temp.set(ii, item);
                addDMLConfig2List(temp, ii + 1, v, ret);
            }
        } else {
            fcc.set(ii, ele);
            addDMLConfig2List(fcc, ii + 1, v, ret);
        }


    }

    /**
     *	提交SQL并且将要提交的SQL断保存在map中，用来生成FeedBack。
     * @param conn
     * @param c
     * @param row
     * @param map
     * @return
     */
    protected abstract int dmlSubmit(Connection conn, Calculator c,
                                     Object[] row, Map map) throws SQLException;

    /**
     * run queries this right after each dmlSubmit; true skips the submit jobs for that row.
     */
    protected abstract boolean isIgnoreUpdate(Calculator c);


    


    public void readXML(XMLableReader reader) {
        // The attribute stage empties the column and job lists and sets an empty ListCondition, so
        // reading into an existing config replaces them rather than appending. updateSelected is
        // not reset at this stage.
        if (reader.isAttr()) {
            clearColumnConfigs();
            clearSubmitJobs();
            condition = new ListCondition();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Table".equals(tagName)) {
                table = new Table();
                reader.readXMLObject(table);
            } else if ("ColumnConfig".equals(tagName)) {
                ColumnConfig cc = new ColumnConfig();
                reader.readXMLObject(cc);
                addColumnConfig(cc);
            } else if ("NameSubmitJob".equals(tagName)) {
                NameSubmitJob njob = new NameSubmitJob();
                reader.readXMLObject(njob);
                addSubmitJob(njob);
            } else if ("SubmitJob".equals(tagName)) {
                SubmitJob job = DataXmlUtils.readSubmitJob(reader);
                if(job != null) {
                    NameSubmitJob sj = new NameSubmitJob();
                    sj.setSubmitJob(job);
                    addSubmitJob(sj);
                }
            } else if ("Condition".equals(tagName)) {
                condition = DataCoreXmlUtils.readCondition(reader);
            } else if ("UpdateAttr".equals(tagName)) {
                updateSelected = reader.getAttrAsBoolean("updateStatus", false);
            }
        }
    }


    /**
     * Child elements are written in the order readXML recognises them. Null column configs are
     * skipped, and UpdateAttr is omitted when false, which readXML reads back as unchanged.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (table != null) {
            table.writeXML(writer);
        }
        for (int i = 0, size = getColumnConfigCount(); i < size; i++) {
            ColumnConfig itemm = getColumnConfig(i);
            if (itemm != null) {
                itemm.writeXML(writer);
            }
        }
        for (int i = 0, size = getSubmitJobCount(); i < size; i++) {
            getSubmitJob(i).writeXML(writer);
        }
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
        if (updateSelected) {
            writer.startTAG("UpdateAttr").attr("updateStatus", updateSelected).end();
        }
    }

    /**
     * Only key columns take part, each matched to values[i] at its config position. The result is
     * null when no column is a key, so callers must handle a missing WHERE.
     */
    protected Where generateWhere(Connection conn, Object[] values) {
        Where where = null;
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cc = getColumnConfig(i);
            if (cc.isKey()) {
                if (where == null) {
                    where = new Where();
                }
                String columnName = cc.getColumnName();
                where.addColumn(columnName, getColumnType(columnName, conn), 0, values[i]);
            }
        }
        return where;
    }

    /**
     * Matches names case-insensitively against the table's metadata and returns 0 when the column
     * is not found.
     */
    protected int getColumnType(String columnName, Connection conn) {
        checkColumnTypes(conn);
        for (int i = 0; i < columnInformations.length; i++) {
            if (columnName.equalsIgnoreCase(columnInformations[i].getColumnName())) {
                return columnInformations[i].getColumnType();
            }
        }
        return 0;
    }

    /**
     * Column metadata comes from a SELECT built on getTable(), so formula table names are
     * evaluated with a fresh calculator rather than the one driving the submit.
     */
    private void checkColumnTypes(Connection conn) {
        if (columnInformations == null) {
            String sql = DataCoreUtils.createSelectSQL(getTable(), getDialect(conn));
            try {
                columnInformations = DBUtils.checkInColumnInformation(conn, sql);
            } catch (Exception exp) {
                FRLogger.getLogger().error(exp.getMessage());
                columnInformations = new ColumnInformation[0];
            }
        }
    }

    /**
     * Hook with no action here; execute and executeAndFeedback call it in their finally blocks
     * after all rows are processed.
     */
    protected void closeStatement(Connection conn)
            throws SQLException {
    }

    //---------------------------------------------------------
    public String toString() {
        // Produces text such as "(ID, NAME) values(A1, B1)" from the column names and raw column
        // values, or an empty string when there are no columns.
        StringBuffer sb = new StringBuffer();
        if (getColumnConfigCount() > 0) {
            sb.append('(').append(StableUtils.join(StableUtils.map(columnConfigList, toName), ", "));
            sb.append(')').append(" values(").append(StableUtils.join(StableUtils.map(columnConfigList, toValue), ", ")).append(')');
        }
        return sb.toString();
    }

    /**
     * Stateless mappers shared by all instances for toString.
     */
    private static Mapper toName = new Mapper() {
        
        public Object map(int i, Object item, List list) {
            return ((ColumnConfig) item).getColumnName();
        }
    };

    private static Mapper toValue = new Mapper() {
        
        public Object map(int i, Object item, List list) {
            return ((ColumnConfig) item).getColumnValue();
        }
    };

    /**
     * Table, column configs, submit jobs and condition are cloned into new lists and objects.
     * dialect, convertedTable and columnInformations are copied by reference through super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        DMLConfig config = (DMLConfig) super.clone();
        if (table != null) {
            config.table = (Table) table.clone();
        }
        if (columnConfigList != null) {
            config.columnConfigList = new ArrayList<ColumnConfig>();
            for (int i = 0; i < getColumnConfigCount(); i++) {
                config.addColumnConfig((ColumnConfig) getColumnConfig(i).clone());
            }
        }
        if (submitJobList != null) {
            config.submitJobList = new ArrayList<NameSubmitJob>();
            for (int i = 0; i < submitJobList.size(); i++) {
                config.submitJobList.add((NameSubmitJob) getSubmitJob(i).clone());
            }
        }
        if (condition != null) {
            config.condition = (Condition) condition.clone();
        }
        return config;
    }

    protected String getColumnName(int i) {
        return ((ColumnConfig) getColumnConfig(i)).getColumnName();
    }

    /**
     * One database row under construction, with values indexed by column config position.
     */
    public static class DMLColumnValues implements Serializable, Cloneable {
        private ArrayList values = new ArrayList();

        /**
         * Pads with nulls up to index, so set(3, x) on an empty row gives [null, null, null, x].
         * FRFile values are stored as their bytes.
         */
        protected void set(int index, Object value) {
            while (index >= values.size()) {
                values.add(null);
            }
            if (value instanceof FRFile) {
                values.set(index, ((FRFile) value).getBytes());
            } else {
                values.set(index, value);
            }
        }

        
        public Object get(int index) {
            return values.get(index);
        }

        protected int size() {
            return values.size();
        }

        
        protected Object[] toArray() {
            return values.toArray();
        }

        /**
         * A new list keeps clones from sharing storage with the source row; each value goes
         * through StableUtils.cloneObject.
         */
        public Object clone() throws CloneNotSupportedException {
            DMLColumnValues clone = (DMLColumnValues) super.clone();
            clone.values = new ArrayList();
            for (int i = 0, len = this.size(); i < len; i++) {
                clone.set(i, StableUtils.cloneObject(this.get(i)));
            }
            return clone;
        }
    }


    /**
     * One instance is created per execute call. feedback is null for execute and set for
     * executeAndFeedback.
     */
    class ExtractionSubmitter implements DBWritable.Action {
        DBFeedback feedback;
        Connection conn;
        /**
         * Created on first request and reused for later requests; close releases it if it was
         * created.
         */
        private PreparedStatement insertedPreparedStatement = null;

        ExtractionSubmitter(Connection conn) {
            this(conn, null);
        }

        ExtractionSubmitter(Connection conn, DBFeedback feedback) {
            this.conn = conn;
            this.feedback = feedback;
        }

        public DBFeedback getFeedback() {
            return feedback;
        }

        PreparedStatement getInsertedPreparedStatement()
                throws SQLException {
            if (insertedPreparedStatement == null) {
                insertedPreparedStatement = createInsertedPreparedStatement(conn);
            }
            return insertedPreparedStatement;
        }

        /**
         * Builds INSERT INTO table (c1,c2) VALUES (?,?) with one placeholder per column config in
         * config order, using the dialect's column quoting. It returns null when there are no
         * column configs.
         */
        private PreparedStatement createInsertedPreparedStatement(Connection conn)
                throws SQLException {
            IntList list = new IntList();
            List myColumns = new ArrayList(), param = new ArrayList();
            Dialect dialect = getDialect(conn);
            
            for (int i = 0, size = getColumnConfigCount(); i < size; i++) {
                myColumns.add(dialect.column2SQL(getColumnConfig(i).getColumnName()));
                param.add("?");
                list.add(i);
            }
            if (param.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(getTable().toStatementSQLString(dialect));
            sb.append(" (").append(StableUtils.join(myColumns, ",")).append(")");
            sb.append(" VALUES (").append(StableUtils.join(param, ",")).append(")");

            return conn.prepareStatement(sb.toString().toString());
        }

        public void close() throws SQLException {
            if (insertedPreparedStatement != null)
                insertedPreparedStatement.close();
        }

        
        /**
         * ri is the group index used to pick cells from each ColumnRowGroup. The column-name map
         * is built only when feedback or submit jobs need it; columns sharing a name keep the
         * later value.
         */
        public void run(int index, Calculator calculator, int ri) throws Exception {
            Map myMap = null;

            if (feedback != null || getSubmitJobCount() > 0) {
                myMap = new HashMap();
            }
         
            DMLColumnValues[] dmlConfigWrapper = rebuildDMLConfig(calculator, ri);
            
            for (DMLColumnValues values : dmlConfigWrapper) {
                Object[] columns = values.toArray();
                //如果该行全是空或未通过条件，跳过该行。
                if (isAllNull(columns) || !passCondition(columns, calculator)) {
                    continue;
                }
                if (myMap != null) {
                    for (int i = 0, size = getColumnConfigCount(); i < size; i++) {
                        myMap.put(getColumnConfig(i).getColumnName(), columns[i]);
                    }
                }
                dmlSubmit(conn, calculator, columns, myMap);
                // Queried after the submit, so the subclass can base the answer on what that
                // submit did.
                boolean ignoreUpdate = isIgnoreUpdate(calculator);
                if (feedback != null) {
                    feedback.addFeedbackMap(myMap);
                }
                if (!ignoreUpdate) {

                    // Pushing the row map as a namespace lets submit-job formulas read this row's
                    // values by column name; it is removed once the jobs finish.
                    ParameterMapNameSpace ns = ParameterMapNameSpace.create(myMap);
                    calculator.pushNameSpace(ns);

                    // The es_process_tag attribute is hidden while jobs run and put back
                    // afterwards, but only if it was set before.
                    String tag = "es_process_tag";
                    Object attr = calculator.getAttribute(tag);
                    calculator.removeAttribute(tag);

                    // 提交完数据库的时候，提交后台的报表任务. 
                    for (int i = 0, size = getSubmitJobCount(); i < size; i++) {
                        SubmitJob sj = getSubmitJob(i).getSubmitJob();
                        sj.doJob(calculator);
                        if (sj instanceof DMLConfigJob && feedback != null) {
                            feedback.addFeedback(((DMLConfigJob) sj).getFeedback());
                        }    
                    }
                    if (attr != null) {
                        calculator.setAttribute(tag, attr);
                    }
                    
                    calculator.removeNameSpace(ns);
                }
            }
        }

        
        public boolean isDynamic() {
            return false;
        }

        /**
         * A zero-length row also counts as all null.
         */
        private boolean isAllNull(Object[] values) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && values[i] != Primitive.NULL) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 当前行的数据值是否可以通过更新或插入条件的验证
         * @param row, 数据库内一行的数据列表，只能是一行内多列数据，不能是多行
         * @return 通过判断返回true，未通过判断返回false
         */
        private boolean passCondition(Object[] row, Calculator calculator) {
            if(DMLConfig.this.condition == null) {
                return true;
            }
            if(DMLConfig.this.condition != null) {
                Condition cond = DMLConfig.this.condition;
                List dataList = new ArrayList();
                dataList.add(row);
                String[] columnNames = new String[DMLConfig.this.columnConfigList.size()];
                for (int i = 0; i < DMLConfig.this.columnConfigList.size(); i++) {
                    columnNames[i] = DMLConfig.this.columnConfigList.get(i).getColumnName();
                }
                int[] rowNumbers = cond.evalTableData(new SimpleDataModel(dataList, columnNames), new int[]{0}, 0, calculator);
                if(rowNumbers != null && rowNumbers.length == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A minimal table over a list of Object[] rows used for condition checks. Column count comes
     * from the first row's length, and a missing column name reads as "".
     */
    public class SimpleDataModel implements DataModel {
        List row_list = new ArrayList();
        String[] columnNames;

        public SimpleDataModel(List row_list, String[] columnNames) {
            this.row_list = row_list;
            this.columnNames = columnNames;
        }

        public int getColumnCount() throws TableDataException {

            return row_list.isEmpty() ? 0 : ((Object[]) row_list.get(0)).length;
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            return columnNames != null && columnNames.length > columnIndex ? columnNames[columnIndex] : "";
        }

        /**
         * Ignores the requested row number and reports true whenever any row exists.
         */
        public boolean hasRow(int row) throws TableDataException {
            return !row_list.isEmpty();
        }

        public int getRowCount() throws TableDataException {
            return row_list.size();
        }

        /**
         * An out-of-range cell returns a new plain Object rather than null, so it never equals a
         * real value.
         */
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            if(row_list != null && row_list.size() > rowIndex) {
                Object[] temp = (Object[]) row_list.get(rowIndex);
                if(temp.length > columnIndex) {
                    return temp[columnIndex];
                }
            }
            return new Object();
        }

        public void release() throws Exception {

        }
    }

}
