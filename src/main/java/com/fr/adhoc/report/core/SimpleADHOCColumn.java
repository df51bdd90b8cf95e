package com.fr.adhoc.report.core;

/**
 * A column a simple ad-hoc report shows.
 */
public class SimpleADHOCColumn extends ADHOCColumn {
}
