package com.fr.stable.html;

/**
 * A piece of an HTML page.
 */
public interface Html {

    String toHtml();
}
