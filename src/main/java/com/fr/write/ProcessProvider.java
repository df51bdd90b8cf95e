package com.fr.write;

/**
 * The report workflow, as the platform starts it.
 */
public interface ProcessProvider {

    void init();
}
