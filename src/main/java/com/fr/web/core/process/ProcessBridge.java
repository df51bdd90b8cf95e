package com.fr.web.core.process;

import com.fr.write.ProcessProvider;

/**
 * The report workflow as the platform starts it ("processBridge"). The workflow (its ProcessManager) is not
 * in the build yet, so there is nothing to resume.
 */
public class ProcessBridge implements ProcessProvider {

    public void init() {
    }
}
