package com.fr.data.core.db.handler;

import java.io.Serializable;
import java.sql.Blob;

/**
 * The bytes of a database blob, read while its connection was open.
 */
public class BlobDelegate implements Serializable {

    private final byte[] bytes;

    public BlobDelegate(Blob blob, byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
