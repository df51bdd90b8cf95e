package com.fr.stable.xml;

import java.io.Serializable;

/**
 * A file kept as a cell value: its type (image, …), name and bytes.
 */
public class FRFile implements Serializable {

    private final String type;
    private final String fileName;
    private final byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
