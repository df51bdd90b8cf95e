package com.fr.form.ui;

import com.fr.base.XMLFileManager;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's named controls, resources/widget.xml: {@code <WidgetManager><Widget name=".." class="..">..
 * </Widget></WidgetManager>}. The server keeps the file as a designer saves it.
 */
public class WidgetManager extends XMLFileManager {

    private static WidgetManager instance;

    private final Map<String, WidgetConfig> configs = new LinkedHashMap<String, WidgetConfig>();

    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
            instance.readXMLFile();
        }
        return instance;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to its file.
     */
    public static void readInputStream(InputStream in) throws Exception {
        getInstance().configs.clear();
        getInstance().replaceXMLFile(in);
    }

    public String fileName() {
        return "widget.xml";
    }

    /**
     * @return the control of the name, null for none
     */
    public WidgetConfig getWidgetConfig(String name) {
        return configs.get(name);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            Widget widget = (Widget) GeneralXMLTools.readXMLable(reader);
            if (name != null && widget != null) {
                configs.put(name, new WidgetConfig(widget));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WidgetManager");
        for (Iterator it = configs.values().iterator(); it.hasNext(); ) {
            GeneralXMLTools.writeXMLable(writer, ((WidgetConfig) it.next()).widget, "Widget");
        }
        writer.end();
    }

    /**
     * A named control of the server.
     */
    public static class WidgetConfig {

        private final Widget widget;

        private WidgetConfig(Widget widget) {
            this.widget = widget;
        }

        public Widget toWidget() {
            return widget;
        }
    }
}
