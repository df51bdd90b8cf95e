package com.fr.parser;

import com.fr.stable.script.Atom;

/**
 * A cell or a range taken on the current page only, not on the whole result sheet; the namespace of a
 * page answers it.
 */
public class ColumnRowRangeInPage extends Atom {

    private final Atom atom;

    public ColumnRowRangeInPage(Atom atom) {
        this.atom = atom;
    }

    public Atom getAtom() {
        return atom;
    }
}
