package com.fr.write;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * The offline package of write templates, as other modules reach it ("WriterHTMLExporter").
 */
public interface WriteHTMLExporterProvider {

    /**
     * Writes the zip of the template for the user's task of the workflow (taskId the task's node, -1 for none).
     */
    void export(OutputStream outputStream, HttpServletRequest request, String reportPath, long taskId, long userId) throws Exception;
}
