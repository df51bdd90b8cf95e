package com.fr.report.stable;

import java.io.Serializable;

/**
 * The attributes of a block of a report made of several blocks.
 */
public class PolyBlockAttr implements Serializable {
}
