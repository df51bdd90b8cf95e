package com.fr.base.headerfooter;

/**
 * The number of pages of the report, in a header or footer.
 */
public class NumberOfPageHFElement {
}
