package com.fr.base;

import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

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

    /**
     * Writes the configuration to its file.
     */
    public void writeXMLFile() throws Exception {
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), Env.RESOURCES, fileName()));
        StableUtils.mkdirs(file.getParentFile());
        OutputStream out = new FileOutputStream(file);
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            writeXML(writer);
            writer.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Replaces the configuration file with the XML of the stream, then reads the configuration from it; XML that
     * does not parse is refused (the exception of the parser) and the file kept.
     */
    protected boolean replaceXMLFile(InputStream in) throws Exception {
        byte[] xml = Utils.inputStream2Bytes(in);
        XMLableReader.createXMLableReader(new ByteArrayInputStream(xml));
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), Env.RESOURCES, fileName()));
        StableUtils.mkdirs(file.getParentFile());
        Files.write(file.toPath(), xml);
        return readXMLFile();
    }
}
