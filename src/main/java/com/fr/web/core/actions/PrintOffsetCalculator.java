package com.fr.web.core.actions;

import com.fr.web.core.ReportSessionIDInfor;

/**
 * The offset (x, y in millimetres) by which a report's print is shifted on the client's printer.
 */
public class PrintOffsetCalculator {

    /**
     * @return the offset of the session's client: no offsets are stored on this server, so none
     */
    public float[] calculateOffset(ReportSessionIDInfor sid) {
        return new float[2];
    }
}
