package com.fr.stable;

/**
 * An object that can be cloned.
 */
public interface FCloneable extends Cloneable {

    Object clone() throws CloneNotSupportedException;
}
