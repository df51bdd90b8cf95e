package com.fr.stable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodings of texts.
 */
public class CodeUtils {

    private static final String PASSWORD_PREFIX = "___";

    private CodeUtils() {
    }

    /**
     * Escapes a text for an HTML page.
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes a text as a tag writes it into an attribute's value.
     */
    public static String attributeHtmlEncode(String text) {
        return htmlEncode(text);
    }

    /**
     * @return the text of an attribute's value: its entities (named as htmlEncode writes them, or by number) decoded
     */
    public static String attributeHtmlDecode(String text) {
        Matcher m = Pattern.compile("&(#x?)?(\\w+);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(2);
            String c = m.group(1) != null ? numericEntity(m.group(), name, m.group(1).length() == 2 ? 16 : 10)
                    : "lt".equals(name) ? "<" : "gt".equals(name) ? ">" : "quot".equals(name) ? "\"" : "amp".equals(name) ? "&" : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * @return the character(s) of a numeric entity, or the entity itself when its digits do not name a code point
     */
    private static String numericEntity(String entity, String digits, int radix) {
        try {
            return new String(Character.toChars(Integer.parseInt(digits, radix)));
        } catch (IllegalArgumentException e) {
            return entity;
        }
    }

    /**
     * Percent-encodes the characters outside ASCII (as UTF-8), so that the text can go into a URL.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                sb.append(c);
                continue;
            }
            int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
            byte[] bytes = text.substring(i, end).getBytes(StandardCharsets.UTF_8);
            for (int j = 0; j < bytes.length; j++) {
                sb.append('%').append(Integer.toHexString((bytes[j] & 0xff) | 0x100).substring(1).toUpperCase());
            }
            i = end - 1;
        }
        return sb.toString();
    }

    /**
     * Undoes cjkEncode: the percent-encoded UTF-8 bytes become their characters again.
     */
    public static String cjkDecode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
                continue;
            }
            sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).append(c);
            bytes.reset();
        }
        return sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).toString();
    }

    /**
     * Encodes a password for a configuration file: the prefix ___ and the Base64 of its UTF-8 bytes.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        return PASSWORD_PREFIX + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the password that passwordEncode wrote; a text without its prefix is a password written plain
     */
    public static String passwordDecode(String text) {
        if (text == null || !text.startsWith(PASSWORD_PREFIX)) {
            return text;
        }
        return new String(Base64.getDecoder().decode(text.substring(PASSWORD_PREFIX.length())), StandardCharsets.UTF_8);
    }
}
