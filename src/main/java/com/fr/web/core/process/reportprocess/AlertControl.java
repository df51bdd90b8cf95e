package com.fr.web.core.process.reportprocess;

import com.fr.general.Inter;
import com.fr.json.JSONObject;

/**
 * When the operators of a node are alerted that a task waits for them: {time, unit: "m", "h" or "d" (minutes,
 * hours, days after it came to them), way: "email", "toast" or "all"}.
 */
public class AlertControl {

    private final int time;
    private final String unit;
    private final String way;

    public AlertControl(String control) {
        JSONObject jo = new JSONObject(control);
        this.time = jo.optInt("time", 0);
        this.unit = jo.optString("unit", "h");
        this.way = jo.optString("way", "all");
    }

    public boolean isValid() {
        return time > 0 && getUnitMil() > 0;
    }

    public long getTimeMil() {
        return time * getUnitMil();
    }

    private long getUnitMil() {
        return "m".equals(unit) ? 60000L : "h".equals(unit) ? 3600000L : "d".equals(unit) ? 86400000L : 0;
    }

    /**
     * @return the time, as the alert tells it
     */
    public String getTimeString() {
        return time + " " + Inter.getLocText("m".equals(unit) ? "Minute" : "h".equals(unit) ? "Hour" : "Day");
    }

    public boolean isEmail() {
        return "email".equals(way);
    }

    public boolean isToast() {
        return "toast".equals(way);
    }

    public boolean isAll() {
        return "all".equals(way);
    }
}
