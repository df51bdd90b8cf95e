/*
 * Answers command "re_cluster_test" with the fixed text "OK" and needs no session, so a caller can
 * check that a node handles requests.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterTestCMD extends ActionNoSessionCMD {
    public static final String CLUSTER_TEST_CMD = "re_cluster_test";


    public ClusterTestCMD() {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Nothing from the request is read, so the reply never varies.
        res.getWriter().print("OK");
    }

    /**
     * 获取CMD
     *
     * @return 获得CMD
     */
    public String getCMD() {
        return CLUSTER_TEST_CMD;
    }
}
