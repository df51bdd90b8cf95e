package com.fr.base;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A painter kept in templates.
 */
public abstract class AbstractPainter implements Painter, XMLable, Serializable, Cloneable {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
