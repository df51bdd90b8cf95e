package com.fr.report.core.execute;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.formula.RangeHelper;
import com.fr.report.core.layer.CellCaseTypes;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.unit.UNIT;
import com.fr.write.cal.WB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Executes a template sheet into boxes: each template cell has a base box, holding an expand box for each copy
 * of its left and up parents; the expand box of a data column holds a copy for each of its groups among the
 * rows of its parents' groups on the same data set, that of any other cell a single copy. The copies are then
 * laid out in the result grid: a cell that expands down (right) and is a data column or a parent, or has made
 * more than one copy, takes its rows (columns) once for each copy, the cells it is the parent of following.
 * <p>
 * Its calculator reads a template cell of a formula as its copies related to the current cell (the copy at
 * the ColumnRow attribute of the calculator): those whose parents are the same copies as the current cell's
 * where they have the same parent cells. The formulas of the result are rewritten to the cells of the grid,
 * noting their dependencies, and calculated by the sheet.
 */
public class FormExecuter extends SheetExecuter {

    private final TemplateElementCase template;
    private final SequenceExecuter bookExecuter;
    private BoxFactory boxFactory;
    private BaseBox[][] baseBoxes;
    private TreeNode[][] treeNodes;
    private final Map dependencyMap = new HashMap();
    private final ResultGrid resultGrid = new ResultGrid();
    private final Map groupRows = new IdentityHashMap();
    private WB expanded;

    public FormExecuter(TemplateElementCase template, Map parameterMap, SequenceExecuter bookExecuter, TableDataSource source) {
        super(parameterMap);
        this.template = template;
        this.bookExecuter = bookExecuter;
        calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, getTemplateReport());
        calculator.setAttribute(TableDataSource.class, source);
        calculator.setAttribute(ExTool.class, new BoxExTool());
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(this.parameterMap));
        calculator.pushNameSpace(new BoxNameSpace());
    }

    /**
     * Expands the template into boxes of cells the factory makes, and lays them out in the sheet.
     */
    public void execute(CalculatableResWorkSheet sheet, BoxFactory factory) {
        this.boxFactory = factory;
        SheetUtils.calculateDefaultParent(template);
        baseBoxes = new BaseBox[template.getRowCount()][template.getColumnCount()];
        treeNodes = new TreeNode[template.getRowCount()][template.getColumnCount()];
        for (Iterator it = template.cellIterator(); it.hasNext(); ) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            baseBoxes[cell.getRow()][cell.getColumn()] = new BaseBox(cell);
            treeNodes[cell.getRow()][cell.getColumn()] = new TreeNode(cell);
        }
        for (Iterator it = template.cellIterator(); it.hasNext(); ) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            TreeNode node = treeNodes[cell.getRow()][cell.getColumn()];
            node.brother = nodeOf(parentCell(cell, true));
            node.father = nodeOf(parentCell(cell, false));
            addSon(node.brother, node);
            if (node.father != node.brother) {
                addSon(node.father, node);
            }
        }
        try {
            Set done = new HashSet();
            for (Iterator it = template.cellIterator(); it.hasNext(); ) {
                fillBoxes((TemplateCellElement) it.next(), done, new ArrayList());
            }
            resultGrid.relayout(sheet, template, null, true);
        } finally {
            releaseTableData();
        }
    }

    private TreeNode nodeOf(TemplateCellElement cell) {
        return cell == null ? null : treeNodes[cell.getRow()][cell.getColumn()];
    }

    private static void addSon(TreeNode parent, TreeNode son) {
        if (parent != null) {
            if (parent.sons == null) {
                parent.sons = new ArrayList();
            }
            parent.sons.add(son);
        }
    }

    /**
     * @return the left (up) parent of the cell, null for none
     */
    private TemplateCellElement parentCell(TemplateCellElement cell, boolean left) {
        ColumnRow cr = left ? cell.getCellExpandAttr().getLeftParentColumnRow() : cell.getCellExpandAttr().getUpParentColumnRow();
        TemplateCellElement parent = cr == null ? null : template.getTemplateCellElement(cr.column, cr.row);
        return parent == cell ? null : parent;
    }

    private void fillBoxes(TemplateCellElement cell, Set done, List visiting) {
        if (done.contains(cell)) {
            return;
        }
        if (visiting.contains(cell)) {
            visiting.add(cell);
            throw new DeathCycleException("Death cycle exists when calculate parent: " + visiting);
        }
        visiting.add(cell);
        TemplateCellElement left = parentCell(cell, true);
        TemplateCellElement up = parentCell(cell, false);
        if (left != null) {
            fillBoxes(left, done, visiting);
        }
        if (up != null) {
            fillBoxes(up, done, visiting);
        }
        visiting.remove(cell);
        BoxCellElement[] lefts = left == null ? new BoxCellElement[]{null} : copiesOf(left);
        BoxCellElement[] ups = up == null ? new BoxCellElement[]{null} : copiesOf(up);
        for (int i = 0; i < lefts.length; i++) {
            for (int j = 0; j < ups.length; j++) {
                if (lefts[i] != null && ups[j] != null && !related(context(lefts[i]), context(ups[j]))) {
                    continue;
                }
                ExpandBox box = boxFactory.createBE(lefts[i], ups[j]);
                baseBoxes[cell.getRow()][cell.getColumn()].addExpandBox(box);
                fill(cell, box);
            }
        }
        done.add(cell);
    }

    /**
     * Puts the copies of the cell in the box: a data column expanding, a copy for each group; any other cell one.
     */
    private void fill(TemplateCellElement cell, ExpandBox box) {
        Object value = cell.getValue();
        if (value instanceof DSColumn) {
            Group[] groups = groups((DSColumn) value, box);
            if (cell.getCellExpandAttr().getDirection() != 2) {
                if (groups.length == 0) {
                    groups = new Group[]{new Group(null, new int[0])};
                }
                for (int i = 0; i < groups.length; i++) {
                    BoxCellElement copy = boxFactory.createBCE(groups[i].getValue(), box);
                    box.insert_more_ce(copy);
                    groupRows.put(copy, groups[i].getArray());
                }
                return;
            }
            FArray values = new FArray();
            for (int i = 0; i < groups.length; i++) {
                values.add(groups[i].getValue());
            }
            value = groups.length == 0 ? null : groups.length == 1 ? groups[0].getValue() : values;
        } else if (value instanceof Formula) {
            value = new ResultFormula((Formula) value);
        }
        box.insert_more_ce(boxFactory.createBCE(value, box));
    }

    private Group[] groups(DSColumn column, ExpandBox box) {
        DataModel model = __us_name2ResultSet(column.getDSName());
        if (model == null) {
            return new Group[0];
        }
        calculator.setAttribute(ExpandBox.class, box);
        try {
            int columnIndex = column.getColumn() == null ? -1 : column.getColumn().getColumnIndex(model, calculator);
            return column.dealwith_condition_group_sort_select_result(model, columnIndex, rowsOf(column.getDSName(), box), calculator);
        } finally {
            calculator.removeAttribute(ExpandBox.class);
        }
    }

    /**
     * @return the rows of the data set that the groups of the box's parents on it hold in common, null for all
     */
    private int[] rowsOf(String dsName, ExpandBox box) {
        Set rows = null;
        for (Iterator it = context(box).values().iterator(); it.hasNext(); ) {
            BoxCellElement parent = (BoxCellElement) it.next();
            Object value = parent.getBeFrom().get_ce_from().getValue();
            int[] array = (int[]) groupRows.get(parent);
            if (array == null || !(value instanceof DSColumn) || !dsName.equals(((DSColumn) value).getDSName())) {
                continue;
            }
            Set parentRows = new LinkedHashSet();
            for (int i = 0; i < array.length; i++) {
                parentRows.add(Integer.valueOf(array[i]));
            }
            if (rows == null) {
                rows = parentRows;
            } else {
                rows.retainAll(parentRows);
            }
        }
        if (rows == null) {
            return null;
        }
        int[] result = new int[rows.size()];
        int k = 0;
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            result[k++] = ((Integer) it.next()).intValue();
        }
        return result;
    }

    /**
     * @return the parents of the copies of the box and their parents, each by its template cell
     */
    private static Map context(ExpandBox box) {
        Map context = new HashMap();
        addAncestors(box.getLeftPE(), context);
        addAncestors(box.getUpPE(), context);
        return context;
    }

    /**
     * @return the copy by its template cell, with its parents and theirs
     */
    private static Map context(BoxCellElement cell) {
        Map context = context(cell.getBeFrom());
        context.put(cell.getBeFrom().get_ce_from(), cell);
        return context;
    }

    private static void addAncestors(ParentElement parent, Map context) {
        if (parent instanceof BoxCellElement) {
            BoxCellElement cell = (BoxCellElement) parent;
            if (context.put(cell.getBeFrom().get_ce_from(), cell) == null) {
                addAncestors(cell.getBeFrom().getLeftPE(), context);
                addAncestors(cell.getBeFrom().getUpPE(), context);
            }
        }
    }

    /**
     * @return whether the two agree on the copy of each template cell both have
     */
    private static boolean related(Map context, Map other) {
        for (Iterator it = context.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Object copy = other.get(entry.getKey());
            if (copy != null && copy != entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    private BoxCellElement[] copiesOf(TemplateCellElement cell) {
        return findBoxCells(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), null);
    }

    /**
     * @param from a copy, null for none
     * @return the copies of the template cell at the place related to the copy; all of them for none
     */
    public BoxCellElement[] findBoxCells(ColumnRow cr, BoxCellElement from) {
        TemplateCellElement cell = template.getTemplateCellElement(cr.column, cr.row);
        List found = new ArrayList();
        if (cell != null && baseBoxes[cell.getRow()][cell.getColumn()] != null) {
            Map context = from == null ? null : context(from);
            Object[] boxes = baseBoxes[cell.getRow()][cell.getColumn()].getSonBoxElement();
            for (int i = 0; i < boxes.length; i++) {
                BoxCellElement[] copies = ((ExpandBox) boxes[i]).getResultBoxCE();
                for (int j = 0; j < copies.length; j++) {
                    if (context == null || related(context(copies[j]), context)) {
                        found.add(copies[j]);
                    }
                }
            }
        }
        return (BoxCellElement[]) found.toArray(new BoxCellElement[found.size()]);
    }

    /**
     * @return the copies of the template cells of the range related to the current cell
     */
    public BoxCellElement[] findRangeBoxCells(ColumnRowRange range) {
        return findRangeBoxCells(range, currentCell());
    }

    private BoxCellElement[] findRangeBoxCells(ColumnRowRange range, BoxCellElement from) {
        List found = new ArrayList();
        int[] bounds = RangeHelper.getBounds(range);
        if (bounds[0] != Integer.MAX_VALUE) {
            for (Iterator it = template.intersect(bounds[0], bounds[1], bounds[2], bounds[3]); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                BoxCellElement[] copies = findBoxCells(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), from);
                for (int i = 0; i < copies.length; i++) {
                    found.add(copies[i]);
                }
            }
        }
        return (BoxCellElement[]) found.toArray(new BoxCellElement[found.size()]);
    }

    /**
     * @return all the copies of the range of the sheet of the name, null when the book has no such sheet
     */
    public BoxCellElement[] findSheetBoxCells(SequenceExecuter book, Object atom, String sheetName) {
        int index = book == null ? -1 : book.getTargetIndexByTargetName(sheetName);
        if (index < 0 || !(atom instanceof ColumnRowRange)) {
            return null;
        }
        return ((FormExecuter) book.getExecuter(index)).findRangeBoxCells((ColumnRowRange) atom, null);
    }

    /**
     * @return the copy at the calculator's ColumnRow attribute, null for none
     */
    private BoxCellElement currentCell() {
        ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        return cr == null || resultGrid.cells == null ? null : resultGrid.getBoxCell(cr.row, cr.column);
    }

    public void visitSonBoxes(BoxCellElement cell, BoxCallback callback) {
        List boxes = sonBoxes(cell);
        for (int i = 0; i < boxes.size(); i++) {
            BoxCellElement[] copies = ((ExpandBox) boxes.get(i)).getResultBoxCE();
            for (int j = 0; j < copies.length; j++) {
                callback.run(copies[j]);
            }
        }
    }

    public void visitSonBoxArrays(BoxCellElement cell, BoxArrayCallback callback) {
        List boxes = sonBoxes(cell);
        for (int i = 0; i < boxes.size(); i++) {
            BoxCellElement[] copies = ((ExpandBox) boxes.get(i)).getResultBoxCE();
            if (copies.length > 0) {
                callback.runArray(copies);
            }
        }
    }

    private static List sonBoxes(BoxCellElement cell) {
        List boxes = new ArrayList(cell.getLeftSonBes());
        boxes.addAll(cell.getUpSonBes());
        return boxes;
    }

    /**
     * Expands the element case of a form into write cells of the actor (the "elementcase" actor fills it in
     * like a sheet of a template), in a book with the element cases expanded before it.
     */
    public long execute4Expand(Actor actor) {
        long start = System.currentTimeMillis();
        expanded = new WB(this);
        PageRWorkBook book = new PageRWorkBook(null, parameterMap);
        for (int i = 0; i < sheetIndex(); i++) {
            book.addReport(String.valueOf(i), ((FormExecuter) bookExecuter.getExecuter(i)).expanded);
        }
        book.addReport(String.valueOf(sheetIndex()), expanded);
        expanded.setResultWorkBook(book);
        execute(expanded, ((WriteActor) actor).getBoxFactory());
        return start;
    }

    public ResultElementCase execute4FormElementCase(Actor actor, long exeTime) {
        ElementCaseResultWorkSheet result = new ElementCaseResultWorkSheet(this);
        try {
            result.cloneWithoutCellCase(expanded);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        result.setCellCase(expanded.getCellCase());
        result.setMappingArrays(expanded.getRowMappingArray(), expanded.getColumnMappingArray());
        return result;
    }

    /**
     * @return all the copies of the template cells of the range
     */
    public ResultCell[] getCellElements(ColumnRowRange range) {
        return findRangeBoxCells(range, null);
    }

    /**
     * @return the values of the copies of the range related to the current copy: one value, an FArray of them,
     * or NULL for none
     */
    public Object resolveRange(ColumnRowRange range) {
        return new BoxNameSpace().getVariable(range, calculator);
    }

    public Calculator getCurrentCalculator() {
        return calculator;
    }

    public TemplateElementCase getTemplateElementCase() {
        return template;
    }

    public Report getTemplateReport() {
        return template instanceof Report ? (Report) template : null;
    }

    public SequenceExecuter getBookExecuter() {
        return bookExecuter;
    }

    public BoxFactory getBoxFactory() {
        return boxFactory;
    }

    /**
     * @return the base boxes by template row and column
     */
    public BaseBox[][] getBaseBoxes() {
        return baseBoxes;
    }

    public TreeNode[][] getTreeNodes() {
        return treeNodes;
    }

    /**
     * @return the dependencies of the cells of the result, by their place
     */
    public Map getDependencyMap() {
        return dependencyMap;
    }

    /**
     * @return the grid, whose rows a stash of the filled sheet keeps
     */
    public ResultGrid getStashState() {
        return resultGrid;
    }

    public ResultGrid getResultGrid() {
        return resultGrid;
    }

    /**
     * @return the rows and columns of the executed sheet, each with the template row or column it comes from
     */
    public RowColumnLayout getRowColumnLayout() {
        return resultGrid;
    }

    /**
     * The rows and columns of an executed sheet, each by the template row or column it comes from.
     */
    public interface RowColumnLayout {

        int getRowCount();

        int getColumnCount();

        /**
         * @return the template row the row comes from
         */
        int getRowPosition(int row);

        /**
         * @return the template column the column comes from
         */
        int getColumnPosition(int column);

        /**
         * @return the template row of each row
         */
        int[] getRealRows();
    }

    private int sheetIndex() {
        return bookExecuter == null ? 0 : bookExecuter.getCurrentExeIndex(this);
    }

    private static Object valueOf(CellElement cell) {
        Object value = cell.getValue();
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }

    /**
     * Reads a cell or range of the template (of a formula, or a ColumnRow) as its copies related to the current
     * copy: that of the ExpandBox attribute while the box is filled, else that at the ColumnRow attribute.
     */
    private class BoxNameSpace extends AbstractNameSpace {

        public Object getVariable(Object name, CalculatorProvider provider) {
            if (name instanceof ColumnRow) {
                name = ColumnRowRange.columnRow2Range((ColumnRow) name);
            }
            if (!(name instanceof ColumnRowRange)) {
                return null;
            }
            ExpandBox box = (ExpandBox) calculator.getAttribute(ExpandBox.class);
            Map context = box != null ? context(box) : null;
            BoxCellElement current = box == null ? currentCell() : null;
            List values = new ArrayList();
            int[] bounds = RangeHelper.getBounds((ColumnRowRange) name);
            for (Iterator it = bounds[0] == Integer.MAX_VALUE ? null : template.intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
                 it != null && it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                BoxCellElement[] copies = findBoxCells(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), current);
                for (int i = 0; i < copies.length; i++) {
                    if (context == null || related(context(copies[i]), context)) {
                        values.add(valueOf(copies[i]));
                    }
                }
            }
            if (values.isEmpty()) {
                return Primitive.NULL;
            }
            return values.size() == 1 ? values.get(0) : new FArray(values);
        }
    }

    /**
     * Rewrites a cell or range of the template in the formula of a copy as the places of its related copies in
     * the grid, noting that the copy depends on them.
     */
    private class BoxExTool extends ExTool {

        private BoxExTool() {
            setCreateRelation(true);
        }

        public String ex(ColumnRow columnRow, Atom atom, CalculatorProvider provider) {
            if (!(atom instanceof ColumnRowRange)) {
                return atom.toString();
            }
            BoxCellElement from = columnRow == null || resultGrid.cells == null ? null : resultGrid.getBoxCell(columnRow.row, columnRow.column);
            BoxCellElement[] copies = findRangeBoxCells((ColumnRowRange) atom, from);
            if (isCreateRelation() && from != null) {
                int index = sheetIndex();
                CellDependency dependency = dependencyOf(from);
                for (int i = 0; i < copies.length; i++) {
                    dependency.addElement(copies[i], index);
                    dependencyOf(copies[i]).addDependent(from, index);
                }
            }
            return places(copies);
        }

        private CellDependency dependencyOf(CellElement cell) {
            ColumnRow cr = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
            CellDependency dependency = (CellDependency) dependencyMap.get(cr);
            if (dependency == null) {
                dependency = new CellDependency(cell);
                dependencyMap.put(cr, dependency);
            }
            return dependency;
        }

        /**
         * @return the range of the copies when they fill it alone, else the array of their places
         */
        private String places(BoxCellElement[] copies) {
            if (copies.length == 1) {
                return ColumnRow.valueOf(copies[0].getColumn(), copies[0].getRow()).toString();
            }
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
            List places = new ArrayList();
            for (int i = 0; i < copies.length; i++) {
                left = Math.min(left, copies[i].getColumn());
                top = Math.min(top, copies[i].getRow());
                right = Math.max(right, copies[i].getColumn() + copies[i].getColumnSpan() - 1);
                bottom = Math.max(bottom, copies[i].getRow() + copies[i].getRowSpan() - 1);
                places.add(ColumnRow.valueOf(copies[i].getColumn(), copies[i].getRow()));
            }
            int inRange = 0;
            for (Iterator it = copies.length == 0 ? null : resultGrid.intersect(left, top, right - left + 1, bottom - top + 1);
                 it != null && it.hasNext(); it.next()) {
                inRange++;
            }
            if (copies.length > 0 && inRange == copies.length) {
                return ColumnRow.valueOf(left, top) + ":" + ColumnRow.valueOf(right, bottom);
            }
            return "[" + StableUtils.join(places, ",") + "]";
        }
    }

    /**
     * Gives the values of a data set call of a formula: select(column) the column's values of the data set's
     * rows, select(column, condition) of those rows the condition holds true for, its columns read by name.
     */
    public class DatasetResolver {

        /**
         * @return the values, null when the data set is unknown or the call is not a select
         */
        public Object resolveDatasetFunction(DatasetFunctionCall call) {
            DataModel model = __us_name2ResultSet(call.getSourceName());
            if (model == null || !"select".equalsIgnoreCase(call.getFnName()) || call.getArguments().length == 0) {
                return null;
            }
            try {
                final DataModel rows = model;
                final int[] row = new int[1];
                AbstractNameSpace columns = new AbstractNameSpace() {
                    public Object getVariable(Object name, CalculatorProvider provider) {
                        try {
                            for (int i = 0; name instanceof String && i < rows.getColumnCount(); i++) {
                                if (((String) name).equalsIgnoreCase(rows.getColumnName(i))) {
                                    return rows.getValueAt(row[0], i);
                                }
                            }
                        } catch (Exception e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                        return null;
                    }
                };
                FArray values = new FArray();
                calculator.pushNameSpace(columns);
                try {
                    for (row[0] = 0; model.hasRow(row[0]); row[0]++) {
                        if (call.getArguments().length < 2 || Boolean.TRUE.equals(call.getArguments()[1].eval(calculator))) {
                            values.add(call.getArguments()[0].eval(calculator));
                        }
                    }
                } finally {
                    calculator.removeNameSpace(columns);
                }
                return values;
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * A row (column) of the grid: the template row it comes from and the copies it lies in, outermost first.
     */
    private static class Line {
        private final int templateIndex;
        private final List chain;

        private Line(int templateIndex, List chain) {
            this.templateIndex = templateIndex;
            this.chain = chain;
        }
    }

    /**
     * The cells of the executed sheet, in rows and columns that each come from a row or column of the template.
     */
    public class ResultGrid implements CellCase, CellCaseTypes.RowColumnLayout, RowColumnLayout {

        private DefaultCellCase cells;
        private int[] rowMappings = new int[0];
        private int[] columnMappings = new int[0];

        public void add(CellElement cell, boolean replace) {
            cells.add(cell, replace);
        }

        public CellElement get(int column, int row) {
            return cells.get(column, row);
        }

        public CellElement remove(int column, int row) {
            return cells.remove(column, row);
        }

        public void clear() {
            cells.clear();
        }

        public Iterator cellIterator() {
            return cells.cellIterator();
        }

        public Iterator getRow(int row) {
            return cells.getRow(row);
        }

        public Iterator intersect(int column, int row, int width, int height) {
            return cells.intersect(column, row, width, height);
        }

        public int getColumnCount() {
            return columnMappings.length;
        }

        public int getRowCount() {
            return rowMappings.length;
        }

        /**
         * @return the copy that covers the place, null for none
         */
        public BoxCellElement getBoxCell(int row, int column) {
            return (BoxCellElement) cells.get(column, row);
        }

        /**
         * Gives a new copy its place; it joins the grid when the grid is laid out again.
         */
        public void putBoxCell(BoxCellElement cell, int row, int column) {
            cell.setRow(row);
            cell.setColumn(column);
        }

        public int[] getRowMappings() {
            return rowMappings;
        }

        public int[] getColumnMappings() {
            return columnMappings;
        }

        /**
         * @return the template row of each row of the sheet, as a stash keeps them
         */
        public JSONArray toStashValue() {
            return new JSONArray(rowMappings);
        }

        public int getOriginalRow(int row) {
            return rowMappings[row];
        }

        public int getOriginalColumn(int column) {
            return columnMappings[column];
        }

        public int getRowPosition(int row) {
            return rowMappings[row];
        }

        public int getColumnPosition(int column) {
            return columnMappings[column];
        }

        public int[] getRealRows() {
            return rowMappings;
        }

        public int getRowRepeatValue(int row) {
            return rowMappings[row];
        }

        /**
         * Lays the copies of the boxes out anew and gives the sheet its cells, its row and column mappings and
         * sizes (the rows or columns of deleted cells none); then rewrites the formulas of the copies to the grid,
         * noting their dependencies anew, and has the sheet calculate them. Each copy learns its son boxes anew.
         */
        public void relayout(CalculatableResWorkSheet sheet, TemplateElementCase template, Actor actor, boolean doRecal) {
            List boxes = new ArrayList();
            for (int r = 0; r < baseBoxes.length; r++) {
                for (int c = 0; c < baseBoxes[r].length; c++) {
                    Object[] sons = baseBoxes[r][c] == null ? new Object[0] : baseBoxes[r][c].getSonBoxElement();
                    for (int i = 0; i < sons.length; i++) {
                        BoxCellElement[] copies = ((ExpandBox) sons[i]).getResultBoxCE();
                        for (int j = 0; j < copies.length; j++) {
                            copies[j].getLeftSonBes().clear();
                            copies[j].getUpSonBes().clear();
                        }
                        boxes.add(sons[i]);
                    }
                }
            }
            for (int i = 0; i < boxes.size(); i++) {
                ExpandBox box = (ExpandBox) boxes.get(i);
                if (box.getLeftPE() instanceof BoxCellElement) {
                    ((BoxCellElement) box.getLeftPE()).addLeftSonBe(box);
                }
                if (box.getUpPE() instanceof BoxCellElement) {
                    ((BoxCellElement) box.getUpPE()).addUpSonBe(box);
                }
            }
            List rows = new ArrayList();
            List columns = new ArrayList();
            lines(0, template.getRowCount(), null, null, new ArrayList(), true, rows);
            lines(0, template.getColumnCount(), null, null, new ArrayList(), false, columns);
            rowMappings = mappings(rows);
            columnMappings = mappings(columns);
            cells = new DefaultCellCase();
            for (int i = 0; i < boxes.size(); i++) {
                ((ExpandBox) boxes.get(i)).laidOut();
                BoxCellElement[] copies = ((ExpandBox) boxes.get(i)).getResultBoxCE();
                for (int j = 0; j < copies.length; j++) {
                    if (place(copies[j], rows, columns)) {
                        cells.add(copies[j], true);
                    }
                }
            }
            sheet.setCellCase(this);
            sheet.setMappingArrays(rowMappings, columnMappings);
            for (int i = 0; i < rowMappings.length; i++) {
                sheet.setRowHeight(i, template.getRowHeight(rowMappings[i]));
            }
            for (int i = 0; i < columnMappings.length; i++) {
                sheet.setColumnWidth(i, template.getColumnWidth(columnMappings[i]));
            }
            dependencyMap.clear();
            for (Iterator it = cells.cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                if (cell instanceof WriteCellElement && ((WriteCellElement) cell).isDel()) {
                    boolean column = ((WriteCellElement) cell).isColDel();
                    for (int i = 0; i < (column ? cell.getColumnSpan() : cell.getRowSpan()); i++) {
                        if (column) {
                            sheet.setColumnWidth(cell.getColumn() + i, UNIT.ZERO);
                        } else {
                            sheet.setRowHeight(cell.getRow() + i, UNIT.ZERO);
                        }
                    }
                }
                if (cell.getValue() instanceof ResultFormula) {
                    ResultFormula formula = (ResultFormula) cell.getValue();
                    formula.setTransferContent(calculator.exStatement(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), formula.getPureContent()));
                }
            }
            sheet.recalculate(null, parameterMap);
        }

        private int[] mappings(List lines) {
            int[] mappings = new int[lines.size()];
            for (int i = 0; i < mappings.length; i++) {
                mappings[i] = ((Line) lines.get(i)).templateIndex;
            }
            return mappings;
        }

        /**
         * Lays out the template rows (columns) from (inclusive) to (exclusive) under the copy of the scope: a
         * leader cell whose parent is the scope's cell takes the rows it spans once for each of its copies under
         * the scope, and the rest are laid out once.
         */
        private void lines(int from, int to, BoxCellElement scope, TemplateCellElement scopeCell, List chain, boolean vertical, List out) {
            int i = from;
            while (i < to) {
                TemplateCellElement leader = findLeader(i, scopeCell, vertical);
                if (leader == null) {
                    out.add(new Line(i, chain));
                    i++;
                    continue;
                }
                int end = Math.min(to, i + (vertical ? leader.getRowSpan() : leader.getColumnSpan()));
                Object[] boxes = baseBoxes[leader.getRow()][leader.getColumn()].getSonBoxElement();
                for (int b = 0; b < boxes.length; b++) {
                    ExpandBox box = (ExpandBox) boxes[b];
                    if ((vertical ? box.getLeftPE() : box.getUpPE()) != scope) {
                        continue;
                    }
                    BoxCellElement[] copies = box.getResultBoxCE();
                    for (int c = 0; c < copies.length; c++) {
                        List inner = new ArrayList(chain);
                        inner.add(copies[c]);
                        lines(i, end, copies[c], leader, inner, vertical, out);
                    }
                }
                i = end;
            }
        }

        private TemplateCellElement findLeader(int index, TemplateCellElement scopeCell, boolean vertical) {
            TemplateCellElement found = null;
            for (Iterator it = template.cellIterator(); it.hasNext(); ) {
                TemplateCellElement cell = (TemplateCellElement) it.next();
                if ((vertical ? cell.getRow() : cell.getColumn()) == index && isLeader(cell, vertical)
                        && parentCell(cell, vertical) == scopeCell
                        && (found == null || (vertical ? cell.getColumn() < found.getColumn() : cell.getRow() < found.getRow()))) {
                    found = cell;
                }
            }
            return found;
        }

        private boolean isLeader(TemplateCellElement cell, boolean vertical) {
            if (cell.getCellExpandAttr().getDirection() != (vertical ? 0 : 1)) {
                return false;
            }
            if (cell.getValue() instanceof DSColumn) {
                return true;
            }
            TreeNode node = nodeOf(cell);
            for (int i = 0; node.sons != null && i < node.sons.size(); i++) {
                TreeNode son = (TreeNode) node.sons.get(i);
                if ((vertical ? son.brother : son.father) == node) {
                    return true;
                }
            }
            Object[] boxes = baseBoxes[cell.getRow()][cell.getColumn()].getSonBoxElement();
            for (int i = 0; i < boxes.length; i++) {
                if (((ExpandBox) boxes[i]).getResultBoxCE().length > 1) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Places the copy over the rows (columns) of its template rows that lie in its scope: itself when it
         * leads, else the nearest of its left (up) parents that leads.
         *
         * @return false when no row or column is its
         */
        private boolean place(BoxCellElement copy, List rows, List columns) {
            TemplateCellElement cell = copy.getBeFrom().get_ce_from();
            int[] rowSpan = span(cell.getRow(), cell.getRowSpan(), scopeOf(copy, true), rows);
            int[] columnSpan = span(cell.getColumn(), cell.getColumnSpan(), scopeOf(copy, false), columns);
            if (rowSpan == null || columnSpan == null) {
                return false;
            }
            copy.setRow(rowSpan[0]);
            copy.setRowSpan(rowSpan[1]);
            copy.setColumn(columnSpan[0]);
            copy.setColumnSpan(columnSpan[1]);
            return true;
        }

        private BoxCellElement scopeOf(BoxCellElement copy, boolean vertical) {
            ParentElement current = copy;
            while (current instanceof BoxCellElement) {
                BoxCellElement cell = (BoxCellElement) current;
                if (isLeader(cell.getBeFrom().get_ce_from(), vertical)) {
                    return cell;
                }
                current = vertical ? cell.getBeFrom().getLeftPE() : cell.getBeFrom().getUpPE();
            }
            return null;
        }

        /**
         * @return {first line, line count} of the lines of the template lines from (inclusive, count of them)
         * that lie in the scope's copy, null for none
         */
        private int[] span(int from, int count, BoxCellElement scope, List lines) {
            int first = -1;
            int last = -1;
            for (int i = 0; i < lines.size(); i++) {
                Line line = (Line) lines.get(i);
                if (line.templateIndex >= from && line.templateIndex < from + count && (scope == null || line.chain.contains(scope))) {
                    first = first < 0 ? i : first;
                    last = i;
                }
            }
            return first < 0 ? null : new int[]{first, last - first + 1};
        }

        /**
         * Makes the rows of the cells that shrink to fit high enough for their text.
         */
        public void shrinkToFit(ElementCase block, Actor actor) {
            int mode = ReportUtils.getReportSettings(getTemplateReport()).getShrinkToFitMode();
            for (Iterator it = cells.cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                CellGUIAttr attr = cell.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cell.getCellGUIAttr();
                if ((mode == 1 && attr.getAdjustMode() == 3) || attr.getAdjustMode() == 1) {
                    block.shrinkTOFitRowHeightForCellElement(cell);
                }
            }
        }
    }
}
