package com.fr.base.headerfooter;

/**
 * The number of the page, in a header or footer.
 */
public class PageNumberHFElement {
}
