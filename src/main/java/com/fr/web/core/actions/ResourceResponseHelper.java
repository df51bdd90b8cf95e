package com.fr.web.core.actions;

import com.fr.base.ConfigManager;

import javax.servlet.http.HttpServletResponse;

/**
 * Sets the content type of an embedded resource from its name.
 */
class ResourceResponseHelper {

    private ResourceResponseHelper() {
    }

    static void prepareResponse(String resource, HttpServletResponse res) {
        String charset = ConfigManager.getInstance().getServerCharset();
        if (resource == null) {
            return;
        }
        if (resource.endsWith(".js")) {
            res.setContentType("text/javascript;charset=" + charset);
        } else if (resource.endsWith(".css")) {
            res.setContentType("text/css;charset=" + charset);
        }
    }
}
