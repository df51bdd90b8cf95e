package com.fr.write;

/**
 * A written sheet, as the registry names it ("WB").
 */
public interface WBProvider {
}
