package com.fr.file;

import com.fr.base.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The settings of the login page, resources/loginboard.xml: {@code <Loginboard><Attr name=".." value=".."/>
 * </Loginboard>}; the login form gets them as its parameters.
 */
public class LoginboardManager extends XMLFileManager {

    private static LoginboardManager instance;

    private final Map<String, String> loginboardMap = new LinkedHashMap<String, String>();

    public static synchronized LoginboardManager getInstance() {
        if (instance == null) {
            instance = new LoginboardManager();
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "loginboard.xml";
    }

    /**
     * @return a copy of the settings, by name
     */
    public Map getLoginboardMap() {
        return new HashMap(loginboardMap);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            loginboardMap.put(reader.getAttrAsString("name", ""), reader.getAttrAsString("value", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Loginboard");
        for (Iterator<Map.Entry<String, String>> it = loginboardMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            writer.startTAG("Attr").attr("name", entry.getKey()).attr("value", entry.getValue()).end();
        }
        writer.end();
    }
}
