package com.fr.data;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the data objects of the write settings.
 */
public class DataXmlUtils {

    private DataXmlUtils() {
    }

    /**
     * @return the submit job of the class the element names, null when it names none
     */
    public static SubmitJob readSubmitJob(XMLableReader reader) {
        XMLable job = GeneralXMLTools.readXMLable(reader);
        return job instanceof SubmitJob ? (SubmitJob) job : null;
    }
}
