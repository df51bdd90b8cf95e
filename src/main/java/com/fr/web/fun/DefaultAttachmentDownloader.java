package com.fr.web.fun;

import com.fr.stable.fun.AttachmentDownloader;

/**
 * Downloads an attachment by opening its address.
 */
public class DefaultAttachmentDownloader implements AttachmentDownloader {

    private static final DefaultAttachmentDownloader INSTANCE = new DefaultAttachmentDownloader();

    private DefaultAttachmentDownloader() {
    }

    public static DefaultAttachmentDownloader getInstance() {
        return INSTANCE;
    }

    public String createDownloadScript(String url) {
        return "window.open('" + url.replace("\\", "\\\\").replace("'", "\\'") + "')";
    }
}
