package com.fr.js;

import java.io.Serializable;

/**
 * The hyperlinks of a cell.
 */
public class NameJavaScriptGroup implements Serializable, Cloneable {

    private final NameJavaScript[] nameHyperlinks;

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        this.nameHyperlinks = nameHyperlinks;
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        return nameHyperlinks[index];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
