package com.fr.report.core.sheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.general.data.DataModel;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.formula.RangeHelper;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Executes a template sheet: its data columns expand, down (direction 0) into copies of their rows and right
 * (direction 1) into copies of their columns, a copy for each group of the data; a cell whose left (up) parent
 * expands is copied with it. Formulas are then calculated, a cell of the template in a formula standing for
 * its copies that belong to the same groups as the calculated cell.
 */
public class SheetExecuter {

    public Calculator calculator;
    protected Map liveDataModelMap = new HashMap();
    protected Map parameterMap;

    public SheetExecuter(Map parameterMap) {
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public Calculator getCalculator() {
        return calculator;
    }

    /**
     * @return the data of the data set: the workbook's of that name, else the server's; read once an execution
     */
    protected DataModel __us_name2ResultSet(String dsName) {
        DataModel model = (DataModel) liveDataModelMap.get(dsName);
        if (model != null) {
            return model;
        }
        TableDataSource source = (TableDataSource) calculator.getAttribute(TableDataSource.class);
        TableData tableData = source == null ? null : source.getTableData(dsName);
        if (tableData == null) {
            tableData = DatasourceManager.getInstance().getTableData(dsName);
        }
        if (tableData == null) {
            FRContext.getLogger().error("TableData not found: " + dsName);
            return null;
        }
        model = tableData instanceof DBTableData ? createDBDataModel((DBTableData) tableData, dsName) : tableData.createDataModel(calculator);
        if (model != null) {
            liveDataModelMap.put(dsName, model);
        }
        return model;
    }

    public DataModel createDBDataModel(DBTableData dbtd, String dsName) {
        return dbtd.createDataModel(calculator);
    }

    /**
     * Releases the data read by the execution.
     */
    protected void releaseTableData() {
        for (Iterator it = liveDataModelMap.values().iterator(); it.hasNext(); ) {
            try {
                ((DataModel) it.next()).release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        liveDataModelMap.clear();
    }

    /**
     * Expands the element case of the executer in the way of the actor, for a form.
     *
     * @return when the expansion started
     */
    public long execute4Expand(Actor actor) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the element case expanded by {@link #execute4Expand(Actor)}, executed
     */
    public ResultElementCase execute4FormElementCase(Actor actor, long exeTime) {
        throw new UnsupportedOperationException();
    }

    /**
     * Executes the sheet of the template into an executed sheet of the book.
     */
    public PageRWorkSheet execute(WorkSheet sheet, ResultWorkBook book) {
        calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, sheet);
        calculator.setAttribute(TableDataSource.class, sheet.getTemplateWorkBook());
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
        try {
            return new Expansion(sheet, book).run();
        } finally {
            releaseTableData();
        }
    }

    /**
     * A copy of the rows (or columns) of a data column, for one of its groups.
     */
    private static class Frame {
        private final TemplateCellElement leader;
        private final Group group;

        private Frame(TemplateCellElement leader, Group group) {
            this.leader = leader;
            this.group = group;
        }
    }

    /**
     * A row (or column) of the result: the template row it copies and the copies it lies in, outermost first.
     */
    private static class Line {
        private final int templateIndex;
        private final List<Frame> chain;

        private Line(int templateIndex, List<Frame> chain) {
            this.templateIndex = templateIndex;
            this.chain = chain;
        }
    }

    /**
     * A copy of a template cell in the result, and the groups it belongs to.
     */
    private static class Instance {
        private final DefaultPageCellElement cell;
        private final List<Frame> context;

        private Instance(DefaultPageCellElement cell, List<Frame> context) {
            this.cell = cell;
            this.context = context;
        }
    }

    private class Expansion {
        private final WorkSheet sheet;
        private final ResultWorkBook book;
        private final Map<TemplateCellElement, List<Instance>> instances = new HashMap<TemplateCellElement, List<Instance>>();
        private final Set<TemplateCellElement> expanded = new HashSet<TemplateCellElement>();
        private final Set<Instance> calculating = new HashSet<Instance>();

        private Expansion(WorkSheet sheet, ResultWorkBook book) {
            this.sheet = sheet;
            this.book = book;
        }

        private PageRWorkSheet run() {
            SheetUtils.calculateDefaultParent(sheet);
            List<Line> rows = new ArrayList<Line>();
            expand(0, sheet.getRowCount(), null, Collections.<Frame>emptyList(), true, rows);
            List<Line> columns = new ArrayList<Line>();
            expand(0, sheet.getColumnCount(), null, Collections.<Frame>emptyList(), false, columns);

            PageRWorkSheet result = new PageRWorkSheet();
            result.setResultWorkBook(book);
            sheet.copyReadOnlyAttr(result);
            int[] rowMapping = new int[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                rowMapping[i] = rows.get(i).templateIndex;
                result.setRowHeight(i, sheet.getRowHeight(rowMapping[i]));
            }
            int[] columnMapping = new int[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                columnMapping[i] = columns.get(i).templateIndex;
                result.setColumnWidth(i, sheet.getColumnWidth(columnMapping[i]));
            }
            result.setMappingArrays(rowMapping, columnMapping);

            for (Iterator it = sheet.cellIterator(); it.hasNext(); ) {
                place((TemplateCellElement) it.next(), rows, columns, result);
            }
            calculateFormulas();
            executeHighlights();
            return result;
        }

        private boolean isLeader(TemplateCellElement cell, boolean vertical) {
            return cell.getValue() instanceof DSColumn && cell.getCellExpandAttr().getDirection() == (vertical ? 0 : 1);
        }

        private ColumnRow parentOf(TemplateCellElement cell, boolean vertical) {
            return vertical ? cell.getCellExpandAttr().getLeftParentColumnRow() : cell.getCellExpandAttr().getUpParentColumnRow();
        }

        private boolean isChildOf(TemplateCellElement cell, TemplateCellElement scope, boolean vertical) {
            ColumnRow parent = parentOf(cell, vertical);
            TemplateCellElement parentCell = parent == null ? null : sheet.getTemplateCellElement(parent.column, parent.row);
            return parentCell == scope;
        }

        /**
         * Copies the template rows (columns) from (inclusive) to (exclusive) under the scope: a data column of
         * the scope that begins in a row takes the rows it spans, and those rows are copied once for each of
         * its groups; any other row is copied once.
         */
        private void expand(int from, int to, TemplateCellElement scope, List<Frame> chain, boolean vertical, List<Line> out) {
            int i = from;
            while (i < to) {
                TemplateCellElement leader = findLeader(i, scope, vertical);
                if (leader == null) {
                    out.add(new Line(i, chain));
                    i++;
                    continue;
                }
                expanded.add(leader);
                int end = Math.min(to, i + (vertical ? leader.getRowSpan() : leader.getColumnSpan()));
                Group[] groups = groups(leader, chain);
                if (groups.length == 0) {
                    groups = new Group[]{new Group(null, new int[0])};
                }
                for (int g = 0; g < groups.length; g++) {
                    List<Frame> inner = new ArrayList<Frame>(chain);
                    inner.add(new Frame(leader, groups[g]));
                    expand(i, end, leader, inner, vertical, out);
                }
                i = end;
            }
        }

        private TemplateCellElement findLeader(int index, TemplateCellElement scope, boolean vertical) {
            TemplateCellElement found = null;
            for (Iterator it = sheet.cellIterator(); it.hasNext(); ) {
                TemplateCellElement cell = (TemplateCellElement) it.next();
                if ((vertical ? cell.getRow() : cell.getColumn()) == index && isLeader(cell, vertical)
                        && isChildOf(cell, scope, vertical)
                        && (found == null || (vertical ? cell.getColumn() < found.getColumn() : cell.getRow() < found.getRow()))) {
                    found = cell;
                }
            }
            return found;
        }

        /**
         * @return the groups of a data column among the rows of the groups around it on the same data set
         */
        private Group[] groups(TemplateCellElement cell, List<Frame> context) {
            DSColumn column = (DSColumn) cell.getValue();
            DataModel model = __us_name2ResultSet(column.getDSName());
            if (model == null) {
                return new Group[0];
            }
            int columnIndex = column.getColumn() == null ? -1 : column.getColumn().getColumnIndex(model, calculator);
            int[] rows = rowsOf(column.getDSName(), context);
            ContextNameSpace nameSpace = new ContextNameSpace(context);
            calculator.pushNameSpace(nameSpace);
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
            try {
                return column.dealwith_condition_group_sort_select_result(model, columnIndex, rows, calculator);
            } finally {
                calculator.removeNameSpace(nameSpace);
            }
        }

        private int[] rowsOf(String dsName, List<Frame> context) {
            Set<Integer> rows = null;
            for (int i = 0; i < context.size(); i++) {
                Frame frame = context.get(i);
                if (!((DSColumn) frame.leader.getValue()).getDSName().equals(dsName) || frame.group.getArray() == null) {
                    continue;
                }
                Set<Integer> frameRows = new LinkedHashSet<Integer>();
                int[] array = frame.group.getArray();
                for (int j = 0; j < array.length; j++) {
                    frameRows.add(Integer.valueOf(array[j]));
                }
                if (rows == null) {
                    rows = frameRows;
                } else {
                    rows.retainAll(frameRows);
                }
            }
            if (rows == null) {
                return null;
            }
            int[] result = new int[rows.size()];
            int k = 0;
            for (Integer row : rows) {
                result[k++] = row.intValue();
            }
            return result;
        }

        /**
         * @return the expanded data column whose copies the cell follows: the cell itself, or the nearest of its parents
         */
        private TemplateCellElement scopeOf(TemplateCellElement cell, boolean vertical) {
            Set<TemplateCellElement> seen = new HashSet<TemplateCellElement>();
            TemplateCellElement current = cell;
            while (current != null && seen.add(current)) {
                if (isLeader(current, vertical) && expanded.contains(current)) {
                    return current;
                }
                ColumnRow parent = parentOf(current, vertical);
                current = parent == null ? null : sheet.getTemplateCellElement(parent.column, parent.row);
            }
            return null;
        }

        /**
         * Puts a copy of the cell in each copy of its scopes, over the result rows and columns of its template rows
         * and columns in that copy.
         */
        private void place(TemplateCellElement cell, List<Line> rows, List<Line> columns, PageRWorkSheet result) {
            List<int[]> rowSpans = spans(cell.getRow(), cell.getRowSpan(), scopeOf(cell, true), rows);
            List<int[]> columnSpans = spans(cell.getColumn(), cell.getColumnSpan(), scopeOf(cell, false), columns);
            List<Instance> list = new ArrayList<Instance>();
            instances.put(cell, list);
            for (int r = 0; r < rowSpans.size(); r++) {
                int[] rowSpan = rowSpans.get(r);
                for (int c = 0; c < columnSpans.size(); c++) {
                    int[] columnSpan = columnSpans.get(c);
                    List<Frame> context = new ArrayList<Frame>();
                    context.addAll(prefix(rows.get(rowSpan[0]).chain, rowSpan[2]));
                    context.addAll(prefix(columns.get(columnSpan[0]).chain, columnSpan[2]));
                    DefaultPageCellElement copy = new DefaultPageCellElement(columnSpan[0], rowSpan[0], columnSpan[1], rowSpan[1],
                            valueOf(cell, context));
                    copy.setStyle(cell.getStyle());
                    copy.setCellGUIAttr(cell.getCellGUIAttr());
                    result.addCellElement(copy);
                    list.add(new Instance(copy, context));
                }
            }
        }

        /**
         * @return for each copy of the scope: {first result line, line count, chain length up to the scope's frame}
         */
        private List<int[]> spans(int from, int span, TemplateCellElement scope, List<Line> lines) {
            List<int[]> spans = new ArrayList<int[]>();
            Frame currentFrame = null;
            int[] current = null;
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                if (line.templateIndex < from || line.templateIndex >= from + span) {
                    continue;
                }
                int depth = scope == null ? 0 : depthOf(line.chain, scope);
                if (depth < 0) {
                    continue;
                }
                Frame frame = depth == 0 ? null : line.chain.get(depth - 1);
                if (current == null || frame != currentFrame || current[0] + current[1] != i) {
                    current = new int[]{i, 0, depth};
                    currentFrame = frame;
                    spans.add(current);
                }
                current[1]++;
            }
            return spans;
        }

        private int depthOf(List<Frame> chain, TemplateCellElement scope) {
            for (int i = 0; i < chain.size(); i++) {
                if (chain.get(i).leader == scope) {
                    return i + 1;
                }
            }
            return -1;
        }

        private List<Frame> prefix(List<Frame> chain, int depth) {
            return chain.subList(0, Math.min(depth, chain.size()));
        }

        private Object valueOf(TemplateCellElement cell, List<Frame> context) {
            Object value = cell.getValue();
            if (value instanceof DSColumn) {
                for (int i = context.size() - 1; i >= 0; i--) {
                    if (context.get(i).leader == cell) {
                        return context.get(i).group.getValue();
                    }
                }
                Group[] groups = groups(cell, context);
                if (groups.length == 1) {
                    return groups[0].getValue();
                }
                FArray values = new FArray();
                for (int i = 0; i < groups.length; i++) {
                    values.add(groups[i].getValue());
                }
                return groups.length == 0 ? null : values;
            }
            if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                return PageCalObj.isPageFormula(content) ? new PageCalObj(content) : new ResultFormula((Formula) value);
            }
            return value;
        }

        private void calculateFormulas() {
            for (Map.Entry<TemplateCellElement, List<Instance>> entry : instances.entrySet()) {
                for (Instance instance : entry.getValue()) {
                    if (instance.cell.getValue() instanceof ResultFormula) {
                        calculate(entry.getKey(), instance);
                    } else if (instance.cell.getValue() instanceof BaseChartCollection) {
                        drawChart(entry.getKey(), instance);
                    }
                }
            }
        }

        /**
         * Each copy of a cell with conditional looks takes those whose conditions its value meets.
         */
        private void executeHighlights() {
            for (Map.Entry<TemplateCellElement, List<Instance>> entry : instances.entrySet()) {
                HighlightGroup highlightGroup = entry.getKey().getHighlightGroup();
                for (int i = 0; highlightGroup != null && i < entry.getValue().size(); i++) {
                    Instance instance = entry.getValue().get(i);
                    ContextNameSpace nameSpace = new ContextNameSpace(instance.context);
                    calculator.pushNameSpace(nameSpace);
                    try {
                        highlightGroup.execute(instance.cell, calculator);
                    } finally {
                        calculator.removeNameSpace(nameSpace);
                    }
                }
            }
        }

        /**
         * The copy of a chart cell shows the chart drawn with the data its formulas take from the related copies.
         */
        private void drawChart(TemplateCellElement cell, Instance instance) {
            ContextNameSpace nameSpace = new ContextNameSpace(instance.context);
            calculator.pushNameSpace(nameSpace);
            try {
                instance.cell.setValue(((BaseChartCollection) instance.cell.getValue()).createChartPainterJustTableDataAndDealFormual(calculator,
                        sheet.getColumnWidthList_DEC().getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan()).toPixI(96),
                        sheet.getRowHeightList_DEC().getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan()).toPixI(96)));
            } finally {
                calculator.removeNameSpace(nameSpace);
            }
        }

        private Object calculate(TemplateCellElement cell, Instance instance) {
            ResultFormula formula = (ResultFormula) instance.cell.getValue();
            if (formula.getResult() != null) {
                return formula.getResult();
            }
            if (!calculating.add(instance)) {
                throw new DeathCycleException("Death cycle exists when calculate cell: " + ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
            }
            ContextNameSpace nameSpace = new ContextNameSpace(instance.context);
            calculator.pushNameSpace(nameSpace);
            Object old = calculator.getAttribute(ColumnRow.class);
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
            try {
                formula.setResult(calculator.evalValue(formula.getContent()));
            } catch (UtilEvalError e) {
                FRContext.getLogger().error("error happens at calculating formula\ncell is " + ColumnRow.valueOf(cell.getColumn(), cell.getRow())
                        + "\nformula expression is " + formula.getContent() + "\nerror message is " + e.getMessage(), e);
                formula.setResult(Primitive.ERROR_VALUE);
            } finally {
                calculator.removeNameSpace(nameSpace);
                calculator.setAttribute(ColumnRow.class, old);
                calculating.remove(instance);
            }
            return formula.getResult();
        }

        /**
         * Answers a cell of the template with the values of its copies that belong to the groups of the context.
         */
        private class ContextNameSpace extends AbstractNameSpace {
            private final List<Frame> context;

            private ContextNameSpace(List<Frame> context) {
                this.context = context;
            }

            public Object getVariable(Object name, CalculatorProvider provider) {
                if (!(name instanceof ColumnRowRange)) {
                    return null;
                }
                int[] bounds = RangeHelper.getBounds((ColumnRowRange) name);
                if (bounds[0] == Integer.MAX_VALUE) {
                    return Primitive.NULL;
                }
                List<Object> values = new ArrayList<Object>();
                for (Iterator it = sheet.intersect(bounds[0], bounds[1], bounds[2], bounds[3]); it.hasNext(); ) {
                    TemplateCellElement cell = (TemplateCellElement) it.next();
                    List<Instance> copies = instances.get(cell);
                    for (int i = 0; copies != null && i < copies.size(); i++) {
                        Instance copy = copies.get(i);
                        if (related(copy.context)) {
                            Object value = copy.cell.getValue();
                            values.add(value instanceof ResultFormula ? calculate(cell, copy) : value);
                        }
                    }
                }
                if (values.isEmpty()) {
                    return Primitive.NULL;
                }
                return values.size() == 1 ? values.get(0) : new FArray(values);
            }

            /**
             * A copy is related when, for each data column of the context it also lies in, it lies in the same copy.
             */
            private boolean related(List<Frame> other) {
                for (int i = 0; i < context.size(); i++) {
                    Frame frame = context.get(i);
                    for (int j = 0; j < other.size(); j++) {
                        if (other.get(j).leader == frame.leader && other.get(j) != frame) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
    }
}
