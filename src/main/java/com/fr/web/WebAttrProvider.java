package com.fr.web;

/**
 * How the server's pages look: the style sheets and scripts each page imports.
 */
public interface WebAttrProvider {

    int getCSSImportCount();

    String getCSSImport(int index);

    int getJSImportCount();

    String getJSImport(int index);
}
