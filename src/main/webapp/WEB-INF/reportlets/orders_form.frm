<?xml version="1.0" encoding="UTF-8"?>
<Form>
<TableDataMap>
<NamedTableData name="ds1"><TableData class="com.fr.data.impl.DBTableData">
<Parameters><Parameter name="region" value="East"/></Parameters>
<Connection class="com.fr.data.impl.NameDatabaseConnection"><DatabaseName>Sample</DatabaseName></Connection>
<Query>SELECT * FROM ORDERS WHERE REGION = '${region}' ORDER BY ID</Query>
</TableData></NamedTableData>
</TableDataMap>
<Parameters><Parameter name="region"><O>East</O></Parameter></Parameters>
<Widget class="com.fr.form.ui.ElementCaseEditor" widgetName="report0">
<FormElementCase>
<ColumnWidth>2743200,1828800,2194560</ColumnWidth>
<CellElementList>
<C c="0" r="0" cs="3"><O t="Formula">="Orders of " &amp; $region</O></C>
<C c="0" r="1"><O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn"><Attributes dsName="ds1" columnName="PRODUCT"/><RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper"><Attr divideMode="1"/></RG></O><Expand dir="0"/></C>
<C c="1" r="1"><O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn"><Attributes dsName="ds1" columnName="QUANTITY"/><RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper"><Attr divideMode="1"/></RG></O><Expand dir="0"/></C>
<C c="2" r="1"><O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn"><Attributes dsName="ds1" columnName="AMOUNT"/><RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper"><Attr divideMode="1"/></RG></O><Expand dir="0"/></C>
<C c="0" r="2"><O>Total</O></C>
<C c="2" r="2"><O t="Formula">=SUM(C2)</O></C>
</CellElementList>
</FormElementCase>
</Widget>
<Widget class="com.fr.form.ui.TreeEditor" widgetName="products">
<TreeAttr ajax="true"/>
<TreeNodeAttr><Dictionary class="com.fr.data.impl.TableDataDictionary"><TableDataDictAttr keyColumnIndex="1" valueColumnIndex="1">
<TableData class="com.fr.data.impl.DBTableData"><Connection class="com.fr.data.impl.NameDatabaseConnection"><DatabaseName>Sample</DatabaseName></Connection>
<Query>SELECT DISTINCT CATEGORY FROM PRODUCTS ORDER BY CATEGORY</Query></TableData>
</TableDataDictAttr></Dictionary></TreeNodeAttr>
<TreeNodeAttr><Dictionary class="com.fr.data.impl.TableDataDictionary"><TableDataDictAttr keyColumnIndex="1" valueColumnIndex="2">
<TableData class="com.fr.data.impl.DBTableData"><Connection class="com.fr.data.impl.NameDatabaseConnection"><DatabaseName>Sample</DatabaseName></Connection>
<Query>SELECT ID, NAME FROM PRODUCTS WHERE CATEGORY = '${LAYER1}' ORDER BY ID</Query></TableData>
</TableDataDictAttr></Dictionary></TreeNodeAttr>
</Widget>
</Form>
