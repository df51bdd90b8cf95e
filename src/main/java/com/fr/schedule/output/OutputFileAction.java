package com.fr.schedule.output;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

import java.io.File;
import java.io.Serializable;

/**
 * What is done with the files a schedule task writes: mailed, uploaded, printed, pushed, handed to a class.
 */
public interface OutputFileAction extends XMLable, Serializable, Cloneable {

    /**
     * @return those of the files this action deals with
     */
    File[] getFilesToDealWith(File[] files);

    void doFileAction(File[] files) throws Exception;

    JSONObject createJSONConfig() throws JSONException;

    /**
     * @return the key of this action in the JSON of the actions
     */
    String getJsonTag();

    /**
     * @return an action of this kind, as the JSON configures it
     */
    OutputFileAction analyzeJSON(JSONObject action);
}
