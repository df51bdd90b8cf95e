package com.fr.web.core.actions;

import com.fr.web.core.ReportSessionIDInfor;

/**
 * The offset (x, y in millimetres) by which a report's print is shifted on the client's printer.
 */
public class PrintOffsetCalculator {

    /**
     * @return the offset of the session's template for the client's address, else the client's, else none
     */
    public float[] calculateOffset(ReportSessionIDInfor sid) {
        return PrintOffsetCMD.getOffsetsOrDefault(sid.getRemoteAddress(), sid.getWebTitle(), new OffsetQuery());
    }
}
