package com.fr.plugin;

import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.stable.fun.Pretreatment;

/**
 * Holds the classes that plug-ins add to the server. This program loads no plug-ins.
 */
public class ExtraClassManager {

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    private ExtraClassManager() {
    }

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param fileName the script file
     * @return the plug-in's changer of that script, null when none is loaded
     */
    public JavaScriptChanger getJSChanger(String fileName) {
        return null;
    }

    /**
     * @return the plug-in's page for requests that must log in first, null when none is loaded
     */
    public NoPrivilegeDirector getNoPrivilegeDirector() {
        return null;
    }

    /**
     * @return the plug-in's downloader of attachments, null when none is loaded
     */
    public AttachmentDownloader getAttachmentDownLoader() {
        return null;
    }

    /**
     * @return the plug-in's pretreatment of report sessions, null when none is loaded
     */
    public Pretreatment getPretreatment() {
        return null;
    }
}
