package com.fr.adhoc.report.core;

/**
 * A column an ad-hoc report groups its rows by.
 */
public class ADHOCColumn extends SimpleADHOCColumn {
}
