package com.fr.fs.web.platform.entry;

import com.fr.json.JSONObject;

/**
 * An item of the platform's directory: a folder, a report, a file, a link...
 */
public interface Entry {

    /**
     * @return 0 folder, 1 file, 2 reportlet, 3 url, 4 analysis, 5 process, 6 fast query, 7 BI report, 8 report process
     */
    int getEntryType();

    long getId();

    long getParentId();

    String getDisplayName();

    int getSortindex();

    void setSortindex(int sortindex);

    JSONObject createJSONConfig();
}
