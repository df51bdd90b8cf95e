package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.data.impl.Connection;
import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.DMLConfig;

/**
 * Writes the records of a filled report through a DML configuration, in a transaction on the connection of the
 * name, keeping what it wrote. Written as {@code <.. dsName=".."><DMLConfig class="..">..</DMLConfig></..>}.
 */
public class DMLConfigJob implements SubmitJob {

    private String dsName;
    private DMLConfig dmlConfig;
    private DBFeedback feedback;

    public DBFeedback getFeedback() {
        return feedback;
    }

    public void doJob(Calculator calculator) throws Exception {
        Connection connection = DatasourceManager.getInstance().getConnection(dsName);
        if (connection == null) {
            throw new IllegalStateException("No connection named " + dsName);
        }
        java.sql.Connection conn = connection.createConnection();
        try {
            conn.setAutoCommit(false);
            feedback = dmlConfig.executeAndFeedback(conn, calculator);
            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            dsName = reader.getAttrAsString("dsName", null);
        } else if (DMLConfig.XML_TAG.equals(reader.getTagName())) {
            dmlConfig = (DMLConfig) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("dsName", dsName);
        GeneralXMLTools.writeXMLable(writer, dmlConfig, DMLConfig.XML_TAG);
    }
}
