package com.fr.cache;

import java.io.Serializable;

/**
 * A file a cell holds: its id in the session, type, name and bytes.
 */
public class Attachment implements Serializable {

    private final String id;
    private final String type;
    private final String filename;
    private final byte[] bytes;

    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
