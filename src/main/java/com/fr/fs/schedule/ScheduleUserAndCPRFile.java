package com.fr.fs.schedule;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The report file of each user of a run (usercpr.xml of its folder).
 */
public class ScheduleUserAndCPRFile implements XMLable {

    private final Map<String, String> paths = new LinkedHashMap<String, String>();

    public boolean hasUser(String userName) {
        return paths.containsKey(userName);
    }

    public void addPath(String userName, String path) {
        paths.put(userName, path);
    }

    public boolean isEmpty() {
        return paths.isEmpty();
    }

    /**
     * It is only written, for those who look at the folder.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ScheduleUserAndCPRFile");
        for (Iterator<Map.Entry<String, String>> it = paths.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            writer.startTAG("User").attr("name", entry.getKey()).attr("path", entry.getValue()).end();
        }
        writer.end();
    }
}
