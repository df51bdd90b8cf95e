package com.fr.base;

import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * A configuration kept in a file of the environment's resources.
 */
public abstract class XMLFileManager implements XMLable {

    public abstract String fileName();

    /**
     * Reads the configuration from its file, when the file exists.
     */
    public boolean readXMLFile() {
        try {
            InputStream in = FRContext.getCurrentEnv() == null ? null : FRContext.getCurrentEnv().readResource(fileName());
            if (in == null) {
                return false;
            }
            try {
                XMLableReader.createXMLableReader(in).readXMLObject(this);
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
