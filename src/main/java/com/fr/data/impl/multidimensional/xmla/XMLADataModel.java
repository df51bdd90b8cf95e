package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.AbstractDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.data.TableDataException;

import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.Position;
import org.olap4j.metadata.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * The table that an MDX query gives on an XMLA connection named in the datasource configuration, read when it
 * is first used: a column for each level of the row axis (named by the level, holding the member names), then
 * one for each position of the column axis (named by its members), holding the cells.
 */
public abstract class XMLADataModel extends AbstractDataModel {

    private String connectionName;
    private String mdxStatement;
    private boolean customMdx;

    private String[] columnNames = new String[0];
    private List<Object[]> valueList = new ArrayList<Object[]>();

    /**
     * @param customMdx whether the query is the user's own, of any axes, rather than one built of measures by levels
     */
    public XMLADataModel(String connectionName, String mdxStatement, boolean customMdx) {
        this.connectionName = connectionName;
        this.mdxStatement = mdxStatement;
        this.customMdx = customMdx;
    }

    /**
     * Runs the query and fills the rows, unless they are filled.
     */
    protected abstract void initData() throws TableDataException;

    public String getConnectionName() {
        return connectionName;
    }

    public String getMdxStatement() {
        return mdxStatement;
    }

    public boolean isCustomMdx() {
        return customMdx;
    }

    protected List<Object[]> getValueList() {
        return valueList;
    }

    protected void clearValueList() {
        valueList.clear();
    }

    /**
     * @return a new olap connection of the XMLA connection of that name; the caller closes it
     */
    protected OlapConnection getConnection(String name) throws Exception {
        return ((XMLADatabaseConnection) DatasourceManager.getInstance().getConnection(name)).getOlapConnection();
    }

    /**
     * The rows of a query of measures (axis 0) by the members of levels (axis 1).
     */
    protected void dealValueList(CellSet cellSet) throws Exception {
        CellSetAxis rows = cellSet.getAxes().get(1);
        int memberCount = rows.getPositionCount() == 0 ? 0 : rows.getPositions().get(0).getMembers().size();
        fill(cellSet, getRowAxeNames(cellSet, memberCount), rows.getPositions());
    }

    /**
     * The rows of a query of the user's: one row of cells where the query has only a column axis.
     */
    protected void dealValueListWithCustom(CellSet cellSet) throws Exception {
        if (cellSet.getAxes().size() > 1) {
            dealValueList(cellSet);
        } else {
            fill(cellSet, new String[0], null);
        }
    }

    private void fill(CellSet cellSet, String[] rowAxeNames, List<Position> rows) {
        List<Position> columns = cellSet.getAxes().get(0).getPositions();
        columnNames = new String[rowAxeNames.length + columns.size()];
        System.arraycopy(rowAxeNames, 0, columnNames, 0, rowAxeNames.length);
        for (int i = 0; i < columns.size(); i++) {
            columnNames[rowAxeNames.length + i] = getMemberNames(columns.get(i));
        }
        for (int r = 0; r < (rows == null ? 1 : rows.size()); r++) {
            Object[] row = new Object[columnNames.length];
            List<Member> members = rows == null ? new ArrayList<Member>() : rows.get(r).getMembers();
            for (int i = 0; i < members.size(); i++) {
                row[i] = members.get(i).getName();
            }
            for (int i = 0; i < columns.size(); i++) {
                Cell cell = rows == null ? cellSet.getCell(columns.get(i)) : cellSet.getCell(columns.get(i), rows.get(r));
                row[members.size() + i] = cell.getValue();
            }
            valueList.add(row);
        }
    }

    private static String getMemberNames(Position position) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < position.getMembers().size(); i++) {
            names.append(i > 0 ? "." : "").append(position.getMembers().get(i).getName());
        }
        return names.toString();
    }

    /**
     * @return the names of the first len columns: the levels of the members of the first row
     */
    protected String[] getRowAxeNames(CellSet cellSet, int len) {
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = cellSet.getAxes().get(1).getPositions().get(0).getMembers().get(i).getLevel().getName();
        }
        return names;
    }

    public int getColumnCount() throws TableDataException {
        initData();
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        initData();
        return columnNames[columnIndex];
    }

    public int getRowCount() throws TableDataException {
        initData();
        return valueList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        return valueList.get(rowIndex)[columnIndex];
    }

    public void release() throws Exception {
        clearValueList();
    }
}
