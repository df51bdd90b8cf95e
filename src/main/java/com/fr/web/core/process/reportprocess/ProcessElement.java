package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A process or a task of the workflow, as the lists show it.
 */
public interface ProcessElement {

    long getId();

    String getName();

    long getCreatorId();

    JSONObject createJSONObject() throws JSONException;
}
