package com.fr.general;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * What a password control sends for its cell: the password typed, and the one the cell held. Written as
 * {@code <O t="XMLable" class=".." originalPassword=".." pwd=".."/>}.
 */
public class Decrypt implements XMLable {

    private String originalPassword;
    private String pwd;

    public String getOriginalPassword() {
        return originalPassword;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * @return the password typed, the cell's former one when none was typed
     */
    public static String decrypt(String originalPassword, String pwd) {
        return StringUtils.isEmpty(pwd) ? originalPassword : pwd;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            originalPassword = reader.getAttrAsString("originalPassword", null);
            pwd = reader.getAttrAsString("pwd", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("originalPassword", originalPassword).attr("pwd", pwd);
    }
}
