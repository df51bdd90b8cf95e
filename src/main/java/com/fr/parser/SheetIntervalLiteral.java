package com.fr.parser;

import com.fr.stable.script.Atom;

/**
 * A cell or a range of another sheet, written sheet1!A1 or sheet1!A1:B3.
 */
public class SheetIntervalLiteral extends Atom {

    private final String sheetName;
    private final Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Atom getSheetAtom() {
        return sheetAtom;
    }

    public String toString() {
        return sheetName + "!" + sheetAtom;
    }
}
