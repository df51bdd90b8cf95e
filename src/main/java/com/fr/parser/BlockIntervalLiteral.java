package com.fr.parser;

import com.fr.stable.script.Atom;

/**
 * A cell or a range of another block (element case) of a form.
 */
public class BlockIntervalLiteral extends Atom {

    private final String blockName;
    private final Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }
}
