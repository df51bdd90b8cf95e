package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_print: the prints of report sessions and their settings.
 */
public class PrintService implements Service {

    private static ActionCMD[] ACTIONS = new ActionCMD[]{
            new FlashPrintAction(),
            new FlashPrintSettingCMD(),
            new FitFsPaperCMD(),
            new PtCheckAction(),
            new PrintOffsetCMD(),
            new SubmitPrintServerDialogCMD()
    };

    public String actionOP() {
        return "fr_print";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
