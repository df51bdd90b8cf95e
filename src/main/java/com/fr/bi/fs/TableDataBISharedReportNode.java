package com.fr.bi.fs;

/**
 * A BI report shared with a user, kept with the users of a data set.
 */
public class TableDataBISharedReportNode {

    private final long id;
    private long templateId;
    private long userId;

    public TableDataBISharedReportNode(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId.longValue();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId.longValue();
    }
}
