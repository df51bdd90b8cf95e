package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.FRContext;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.AbstractTableData;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.List;

/**
 * A data set of a cube of an XMLA connection named in the datasource configuration: either an MDX query of the
 * user's, or the measures (axis 0) by the members of the levels chosen (axis 1), the filter on a level chosen
 * making a named set of the row axis, the filter on any other level slicing the cube.
 * {@code <XMLAAttr connection="Cube" cube="Sales" measure="[Measures].[Amount],..." dimension="[Store].[Region],..."/>
 * <MDX>...</MDX>}, then the filter, an XMLATreeNodeField or an XMLAListField.
 */
public abstract class XMLATableData extends AbstractTableData {

    private static final long serialVersionUID = 1L;

    private String connectionName;
    private String cube;
    private String selectMeasure;
    private String selectDimension;
    private String userDefinedMdx;
    private XMLATreeNodeField filterStatement;

    // the MDX of the filter, made anew each time the query is built
    private String withState = StringUtils.EMPTY;
    private String rowAfterFilter;
    private boolean changedAxisDmName;
    // the calculator of the model being made, whose parameters the formulas of the filter read
    private transient Calculator calculator;

    public String getConnectionName() {
        return connectionName;
    }

    public String getCube() {
        return cube;
    }

    /**
     * @return the unique names of the measures, separated by commas
     */
    public String getSelectMeasure() {
        return selectMeasure;
    }

    /**
     * @return the levels of the row axis, separated by commas
     */
    public String getSelectDimension() {
        return selectDimension;
    }

    public String getUserDefinedMdx() {
        return userDefinedMdx;
    }

    public XMLATreeNodeField getFilterStatement() {
        return filterStatement;
    }

    protected String GetWithState() {
        return withState;
    }

    protected void setWithState(String withState) {
        this.withState = withState;
    }

    protected boolean isChangedAxisDmName() {
        return changedAxisDmName;
    }

    protected void setChangedAxisDmName(boolean changedAxisDmName) {
        this.changedAxisDmName = changedAxisDmName;
    }

    /**
     * @return the levels of the row axis, those filtered replaced by the names of their sets
     */
    protected String getRowAfterFilter() {
        return rowAfterFilter;
    }

    /**
     * Puts the set in place of the row axis' level of that index.
     */
    protected void modifySelectDimension(String set, int index) {
        String[] rows = rowAfterFilter.split(",");
        rows[index] = set;
        rowAfterFilter = StableUtils.join(rows, ",");
    }

    /**
     * @return the measures as the column axis, followed by the comma before the row axis
     */
    protected String createColumnMdx(String measure) {
        return "{" + measure + "} on columns, ";
    }

    /**
     * Makes the MDX of the filter: each condition on a level of the row axis a named set of the with clause,
     * each other one a slice of the where clause.
     */
    protected void dealFilterStatement(XMLATreeNodeField field, Calculator calculator) {
        this.calculator = calculator == null ? Calculator.createCalculator() : calculator;
        withState = StringUtils.EMPTY;
        changedAxisDmName = false;
        rowAfterFilter = getSelectDimension();
        List<String> dims = Arrays.asList(getSelectRowAxisDm(getSelectDimension()));
        int count = field.isNode() ? 1 : ((XMLAListField) field).getJoinFieldCount();
        for (int i = 0; i < count; i++) {
            XMLATreeNodeField node = field.isNode() ? field : ((XMLAListField) field).getJoinField(i).getField();
            if (!isNotValidFilterState(node) && dims.contains(dealDimensionMember(node.getFirstEditValue().toString()))) {
                dealSelectRowDm(node, dims);
            } else {
                dealSlice(node);
            }
        }
    }

    /**
     * @return whether the condition names no field, no compare or no value
     */
    protected boolean isNotValidFilterState(XMLATreeNodeField field) {
        return field == null || field.getFirstEditValue() == null || field.getFirstCompare() == null
                || field.getEditValues().length == 0 || field.getEditValues()[0] == null;
    }

    /**
     * @return the value of a formula (its parameters the data set's, as the model's calculator gives them), any
     * other value as it is
     */
    protected Object dealWithCompareValue(Object value) {
        if (value instanceof FormulaProvider) {
            try {
                Calculator cal = Calculator.createCalculator();
                cal.pushNameSpace(ParameterMapNameSpace.create(processParameters(calculator)));
                return cal.evalValue((FormulaProvider) value);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * @return the hierarchy of the level, [Dimension].[Hierarchy] of [Dimension].[Hierarchy].[Level]
     */
    protected String getHierarchyFromLevel(String level) {
        int index = level.lastIndexOf(".[");
        return index < 0 ? level : level.substring(0, index);
    }

    /**
     * @return the members of the level that the comma separated names name, for a slice (separated by ;)
     */
    protected String dealWithSliceDmConditionIn(String names, String level) {
        return members(names, level, ";");
    }

    /**
     * @return the members of the level that the comma separated names name, for a set
     */
    protected String dealWithDmConditionIn(String names, String level) {
        return members(names, level, ",");
    }

    /**
     * @return the level less the members that the comma separated names name
     */
    protected String dealWithDmConditionNotIn(String names, String level) {
        return level + "-" + members(names, level, "-");
    }

    private static String members(String names, String level, String separator) {
        String[] parts = names.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = level + ".[" + parts[i].trim().replace("]", "]]") + "]";
        }
        return StableUtils.join(parts, separator);
    }

    /**
     * @return the MDX with its ${formula} places filled, the parameters known by name
     */
    protected String dealParameter(String mdx, ParameterProvider[] parameters) {
        return ParameterHelper.analyze4Templatee(mdx, parameters);
    }

    protected abstract void dealSlice(XMLATreeNodeField field);

    protected abstract void dealSelectRowDm(XMLATreeNodeField field, List<String> dims);

    /**
     * @return the level that the field of a condition or of the row axis names
     */
    protected abstract String dealDimensionMember(String dimension);

    /**
     * @return the levels of the row axis
     */
    protected abstract String[] getSelectRowAxisDm(String selectDimension);

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("XMLAAttr".equals(tagName)) {
                connectionName = reader.getAttrAsString("connection", null);
                cube = reader.getAttrAsString("cube", null);
                selectMeasure = reader.getAttrAsString("measure", null);
                selectDimension = reader.getAttrAsString("dimension", null);
            } else if ("MDX".equals(tagName)) {
                userDefinedMdx = reader.getElementValue();
            } else if (XMLATreeNodeField.XML_TAG.equals(tagName)) {
                filterStatement = (XMLATreeNodeField) reader.readXMLObject(new XMLATreeNodeField());
            } else if (XMLAListField.XML_TAG.equals(tagName)) {
                filterStatement = (XMLATreeNodeField) reader.readXMLObject(new XMLAListField());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("XMLAAttr").attr("connection", connectionName).attr("cube", cube)
                .attr("measure", selectMeasure).attr("dimension", selectDimension).end();
        if (userDefinedMdx != null) {
            writer.startTAG("MDX").textNode(userDefinedMdx).end();
        }
        if (filterStatement != null) {
            filterStatement.writeXML(writer);
        }
    }
}
