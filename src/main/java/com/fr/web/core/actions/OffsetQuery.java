package com.fr.web.core.actions;

import com.fr.general.ComparatorUtils;

/**
 * A look-up of printer offsets: the address whose offsets were found ("" for none) and the kind of offset in
 * force ("0" none, "1" the address's, "2" the template's).
 */
public class OffsetQuery {

    private String ip = "";
    private String type;

    public OffsetQuery() {
    }

    public OffsetQuery(String type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean matchesIp(String ip) {
        return ComparatorUtils.equals(this.ip, ip);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
