package com.fr.print;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.actions.OffsetQuery;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A printer offset of the configuration resources/printoffset.xml: {@code <PrinterOffset><Offset ip="..." type="ALL"
 * cptName="" x="1.5" y="-2"/>...</PrinterOffset>}, where type ALL is an address's offset for every template and
 * SINGLE its offset for the template cptName (the template's name without folders and extension).
 */
public class PrinterOffsetAction {

    private static final String FILE_NAME = "printoffset.xml";

    private String ip;
    private String cptName = "";
    private String offset_X = "0";
    private String offset_Y = "0";

    public String getIP() {
        return ip;
    }

    public String getCptName() {
        return cptName;
    }

    public String getOffset_X() {
        return offset_X;
    }

    public String getOffset_Y() {
        return offset_Y;
    }

    /**
     * @return the offsets of the type (for the template webTitle where the type is SINGLE) of the address; where the
     * address has none, those of the first other address that has; the query takes the address found
     */
    public List getList(String remoteAddress, String webTitle, String type, OffsetQuery query) {
        List<PrinterOffsetAction> all = read(type, "ALL".equals(type) ? null : webTitle);
        String ip = all.isEmpty() ? null : all.get(0).ip;
        List<PrinterOffsetAction> found = new ArrayList<PrinterOffsetAction>();
        for (PrinterOffsetAction action : all) {
            if (ComparatorUtils.equals(remoteAddress, action.ip)) {
                ip = remoteAddress;
            }
        }
        for (PrinterOffsetAction action : all) {
            if (ComparatorUtils.equals(ip, action.ip)) {
                found.add(action);
            }
        }
        if (ip != null) {
            query.setIp(ip);
        }
        return found;
    }

    /**
     * @return the offsets of the type of the other addresses, one an address and template
     */
    public List listDistinctIP(String remoteAddress, String type) {
        List<PrinterOffsetAction> result = new ArrayList<PrinterOffsetAction>();
        Set<String> ips = new HashSet<String>();
        for (PrinterOffsetAction action : read(type, null)) {
            if (!ComparatorUtils.equals(remoteAddress, action.ip) && ips.add(action.ip + "," + action.cptName)) {
                result.add(action);
            }
        }
        return result;
    }

    private static List<PrinterOffsetAction> read(final String type, final String cptName) {
        final List<PrinterOffsetAction> list = new ArrayList<PrinterOffsetAction>();
        try {
            InputStream in = FRContext.getCurrentEnv().readResource(FILE_NAME);
            if (in == null) {
                return list;
            }
            try {
                XMLableReader.createXMLableReader(in).readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Offset".equals(reader.getTagName())) {
                            PrinterOffsetAction action = new PrinterOffsetAction();
                            action.ip = reader.getAttrAsString("ip", null);
                            String actionType = reader.getAttrAsString("type", "ALL");
                            action.cptName = reader.getAttrAsString("cptName", "");
                            action.offset_X = reader.getAttrAsString("x", "0");
                            action.offset_Y = reader.getAttrAsString("y", "0");
                            if (actionType.equals(type) && (cptName == null || action.cptName.equals(cptName))) {
                                list.add(action);
                            }
                        }
                    }
                });
            } finally {
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return list;
    }
}
