package com.fr.web.core.process;

import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.write.ProcessProvider;

/**
 * The report workflow as the platform starts it ("processBridge"): the tasks still running and the issues still
 * to come are taken up again, with their timers.
 */
public class ProcessBridge implements ProcessProvider {

    public void init() {
        ProcessManager.init();
    }
}
