<?xml version="1.0" encoding="UTF-8"?>
<Form>
<Parameters><Parameter name="op"><O>auth_login</O></Parameter><Parameter name="cmd"><O>ah_login</O></Parameter></Parameters>
<Widget class="com.fr.form.ui.TextEditor" widgetName="fr_username"/>
<Widget class="com.fr.form.ui.TextEditor" widgetName="fr_password"/>
</Form>
