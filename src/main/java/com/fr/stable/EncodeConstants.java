package com.fr.stable;

/**
 * The charsets the server may use.
 */
public class EncodeConstants {

    public static final String[] ENCODING_ARRAY = new String[]{"UTF-8", "GBK", "GB2312", "BIG5", "ISO-8859-1", "UTF-16"};

    private EncodeConstants() {
    }
}
