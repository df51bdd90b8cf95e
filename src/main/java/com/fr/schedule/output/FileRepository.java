package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

/**
 * Where the files of the schedule are kept: the schedule folder of the environment.
 */
public class FileRepository implements XMLable, Cloneable {

    public File getFolder() {
        return new File(FRContext.getCurrentEnv().getPath(), "schedule");
    }

    /**
     * It has no attributes to read.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FileRepository").end();
    }

    public boolean equals(Object obj) {
        return obj instanceof FileRepository;
    }

    public int hashCode() {
        return FileRepository.class.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
