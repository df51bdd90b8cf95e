package com.fr.write.web.excel;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.web.core.actions.ProgressCalculator;

/**
 * The submit of an Excel file to a task: its progress, the template of the task and the filled report.
 */
public class SubmitProcess {

    private final long taskId;
    private final ProgressCalculator processPercent = new ProgressCalculator();
    private WorkBook template;
    private WriteWorkBook book;

    public SubmitProcess(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public ProgressCalculator getProcessPercent() {
        return processPercent;
    }

    public void setTemplate(WorkBook template) {
        this.template = template;
    }

    /**
     * @return the report of the template filled from the Excel file
     */
    public WriteWorkBook getBook() {
        return book;
    }

    public void setBook(WriteWorkBook book) {
        this.book = book;
    }
}
