package com.fr.stable.fun;

/**
 * Rewrites a client script before it is served.
 */
public interface JavaScriptChanger {

    String getChangedScript(String script);
}
