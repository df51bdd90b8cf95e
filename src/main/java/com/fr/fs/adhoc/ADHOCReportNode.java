package com.fr.fs.adhoc;

import com.fr.data.dao.DAOBean;

/**
 * An ad-hoc report a user saved.
 */
public class ADHOCReportNode extends DAOBean {

    private long userId;
    private String path;
    private String reportName;
    private String description;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
