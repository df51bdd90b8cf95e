package com.fr.fs.schedule;

import com.fr.base.Parameter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a run of a schedule task saved (info.xml of its folder): how it is shown, the parameters whose values
 * were arrays, and the files of each set of parameters.
 */
public class ViewScheduleSavedInfo implements XMLable {

    private int showType;
    private Parameter[] fArrayParameters = new Parameter[0];
    private final Map<Map, List<String>> fileNames = new LinkedHashMap<Map, List<String>>();

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setFArrayParameters(Parameter[] fArrayParameters) {
        this.fArrayParameters = fArrayParameters;
    }

    public void addMapTemplateFileName(Map parameters, String fileName) {
        Map key = new HashMap(parameters);
        if (!fileNames.containsKey(key)) {
            fileNames.put(key, new ArrayList<String>());
        }
        fileNames.get(key).add(fileName);
    }

    /**
     * It is only written, for those who look at the folder.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ViewScheduleSavedInfo").attr("showType", showType);
        for (int i = 0; i < fArrayParameters.length; i++) {
            fArrayParameters[i].writeXML(writer);
        }
        for (Iterator<Map.Entry<Map, List<String>>> it = fileNames.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Map, List<String>> entry = it.next();
            writer.startTAG("Files");
            for (Iterator names = entry.getKey().entrySet().iterator(); names.hasNext(); ) {
                Map.Entry parameter = (Map.Entry) names.next();
                writer.startTAG("Parameter").attr("name", String.valueOf(parameter.getKey()));
                GeneralXMLTools.writeObject(writer, parameter.getValue());
                writer.end();
            }
            for (int i = 0; i < entry.getValue().size(); i++) {
                writer.startTAG("File").attr("name", entry.getValue().get(i)).end();
            }
            writer.end();
        }
        writer.end();
    }
}
