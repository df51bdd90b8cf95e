package com.fr.stable.script;

/**
 * The base of the namespaces.
 */
public abstract class AbstractNameSpace implements NameSpace {
}
