package com.fr.report.module;

/**
 * Finds the saved result of a template for its parameters (a plate's). The engine keeps those the plates
 * register; it reads no saved results, so it asks none of them.
 */
public interface TemplateWorkBookSearch {
}
