package com.fr.schedule.web;

import com.fr.fs.web.service.ActionsService;
import com.fr.web.core.ActionCMD;

/**
 * op=fr_timer: the timers of the schedule. No action of the code is its own.
 */
public class TimerService extends ActionsService {

    public TimerService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fr_timer";
    }
}
