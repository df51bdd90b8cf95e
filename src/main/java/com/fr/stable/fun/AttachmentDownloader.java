package com.fr.stable.fun;

/**
 * Makes the script that downloads an attachment.
 */
public interface AttachmentDownloader {

    String createDownloadScript(String url);
}
