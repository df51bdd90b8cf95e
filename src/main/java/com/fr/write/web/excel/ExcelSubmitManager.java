package com.fr.write.web.excel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Excel submits of the server by their process id, which is the id of their task.
 */
public class ExcelSubmitManager {

    private static final Map<String, SubmitProcess> PROCESSES = new ConcurrentHashMap<String, SubmitProcess>();

    private ExcelSubmitManager() {
    }

    /**
     * @return the submit of the id, begun when there is none yet
     */
    public static synchronized SubmitProcess getSubmitProcess(String processId) {
        SubmitProcess process = PROCESSES.get(processId);
        if (process == null) {
            process = new SubmitProcess(Long.parseLong(processId));
            PROCESSES.put(processId, process);
        }
        return process;
    }

    /**
     * Forgets the submits of the server, which stops.
     */
    public static void stop() {
        PROCESSES.clear();
    }
}
