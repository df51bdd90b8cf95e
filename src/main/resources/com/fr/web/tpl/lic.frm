<?xml version="1.0" encoding="UTF-8"?>
<Form>
<Widget class="com.fr.form.ui.ElementCaseEditor" widgetName="licence">
<FormElementCase>
<ColumnWidth>7315200</ColumnWidth>
<CellElementList>
<C c="0" r="0"><O>No licence is registered on this server.</O></C>
</CellElementList>
</FormElementCase>
</Widget>
</Form>
