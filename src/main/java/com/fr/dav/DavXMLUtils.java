package com.fr.dav;

import com.fr.base.Parameter;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XML a designer and the server send each other.
 */
public class DavXMLUtils {

    private DavXMLUtils() {
    }

    /**
     * @return the stored procedure of the XML ({@code <StoreProcedure>} with its connection, query and parameters)
     */
    public static StoreProcedure readXMLStoreProcedure(InputStream in) throws Exception {
        StoreProcedure sp = new StoreProcedure();
        XMLableReader.createXMLableReader(in).readXMLObject(sp);
        return sp;
    }

    /**
     * Writes {@code <Parameters><Parameter name="..."><O>value</O></Parameter>...</Parameters>}.
     */
    public static void writeXMLFileParameters(ParameterProvider[] parameters, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Parameters");
        Parameter[] array = Parameter.providers2Parameter(parameters);
        for (int i = 0; i < array.length; i++) {
            array[i].writeXML(writer);
        }
        writer.end();
        writer.flush();
    }

    /**
     * Writes {@code <TableDataArray><TableData class="...">...</TableData>...</TableDataArray>}.
     */
    public static void writeXMLFileTableDataArray(EmbeddedTableData[] tableDatas, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("TableDataArray");
        for (int i = 0; i < tableDatas.length; i++) {
            DataCoreXmlUtils.writeXMLTableData(writer, tableDatas[i]);
        }
        writer.end();
        writer.flush();
    }
}
