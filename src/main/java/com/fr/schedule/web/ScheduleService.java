package com.fr.schedule.web;

import com.fr.fs.web.service.ActionsService;
import com.fr.web.core.ActionCMD;

/**
 * op=fr_schedule: the schedule's tasks. No action of the code is its own.
 */
public class ScheduleService extends ActionsService {

    public ScheduleService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fr_schedule";
    }
}
