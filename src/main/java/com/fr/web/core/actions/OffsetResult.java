package com.fr.web.core.actions;

/**
 * The texts of the printer offset dialog: the offset in force and the offsets of the addresses.
 */
class OffsetResult {

    String offset;
    String ipList;

    void reset() {
        offset = null;
        ipList = null;
    }
}
