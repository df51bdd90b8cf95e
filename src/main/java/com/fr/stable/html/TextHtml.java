package com.fr.stable.html;

/**
 * HTML text, written as it is: the caller encodes what must be encoded.
 */
public class TextHtml implements Html {

    private final String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public String toHtml() {
        return text == null ? "" : text;
    }

    public String toString() {
        return toHtml();
    }
}
