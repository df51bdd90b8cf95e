package com.fr.web.factory;

import com.fr.stable.web.Weblet;
import com.fr.web.core.Formlet;

import java.util.Map;

/**
 * Makes the weblets of the forms the server holds on its class path.
 */
public class WebletFactory {

    private WebletFactory() {
    }

    public static Weblet createEmbeddedWeblet(String path) {
        return createEmbeddedWeblet(path, null);
    }

    /**
     * @return the weblet of the form at the class path, opened with the parameters
     */
    public static Weblet createEmbeddedWeblet(String path, Map parameterMap) {
        return new Formlet(path, true, parameterMap);
    }
}
