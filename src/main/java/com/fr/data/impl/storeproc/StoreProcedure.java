package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.data.AbstractTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stored procedure called on a database connection, as {call NAME('${p}')}: its ${formula} places are filled
 * when it is called, its parameters known by name. Each result set it gives is a data model.
 */
public class StoreProcedure extends AbstractTableData {

    private static final long serialVersionUID = 1L;
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{\\s*([^}\\s]+)\\s*\\}");

    private Connection databaseConnection;
    private String query;

    public Connection getDatabaseConnection() {
        return databaseConnection;
    }

    /**
     * @return the parameters the call names in its ${name} places, with the values the procedure gives them
     */
    public ParameterProvider[] getCallParameters() {
        Set<String> names = new LinkedHashSet<String>();
        for (Matcher matcher = PARAMETER.matcher(query == null ? "" : query); matcher.find(); ) {
            names.add(matcher.group(1));
        }
        List<Parameter> result = new ArrayList<Parameter>();
        for (String name : names) {
            Object value = "";
            for (int i = 0; i < parameters.length; i++) {
                if (name.equalsIgnoreCase(parameters[i].getName())) {
                    value = parameters[i].getValue();
                }
            }
            result.add(new Parameter(name, value));
        }
        return result.toArray(new ParameterProvider[result.size()]);
    }

    /**
     * @return the first result set of the call
     */
    public DataModel createDataModel(Calculator cal) {
        try {
            ProcedureDataModel[] models = createProcedureDataModels(cal, 0);
            return models.length == 0 ? new ProcedureDataModel() : models[0];
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Calls the procedure, its places filled for the calculator.
     *
     * @param rowCount the rows read of each result set at most, all where it is 0
     * @return a data model of each result set the call gives
     */
    public ProcedureDataModel[] createProcedureDataModels(Calculator cal, int rowCount) throws Exception {
        if (cal == null) {
            cal = Calculator.createCalculator();
        }
        ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(processParameters(cal));
        cal.pushNameSpace(nameSpace);
        String sql;
        List values = new ArrayList();
        try {
            sql = TemplateUtils.renderSql(cal, query, values);
        } finally {
            cal.removeNameSpace(nameSpace);
        }
        List<ProcedureDataModel> models = new ArrayList<ProcedureDataModel>();
        java.sql.Connection conn = databaseConnection.createConnection();
        try {
            CallableStatement stmt = conn.prepareCall(sql);
            try {
                for (int i = 0; i < values.size(); i++) {
                    stmt.setString(i + 1, (String) values.get(i));
                }
                boolean more = stmt.execute();
                for (; more || stmt.getUpdateCount() != -1; more = stmt.getMoreResults()) {
                    if (!more) {
                        continue;
                    }
                    ResultSet rs = stmt.getResultSet();
                    try {
                        models.add(new ProcedureDataModel(rs, rowCount));
                    } finally {
                        DBUtils.closeResultSet(rs);
                    }
                }
            } finally {
                DBUtils.closeStatement(stmt);
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
        return models.toArray(new ProcedureDataModel[models.size()]);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Connection".equals(reader.getTagName())) {
                databaseConnection = DataCoreXmlUtils.readXMLConnection(reader);
            } else if ("Query".equals(reader.getTagName())) {
                query = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        DataCoreXmlUtils.writeXMLConnection(writer, databaseConnection);
        writer.startTAG("Query").textNode(query).end();
    }
}
