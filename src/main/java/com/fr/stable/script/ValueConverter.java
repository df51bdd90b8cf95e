package com.fr.stable.script;

/**
 * Turns what a formula evaluates to into the value it stands for.
 */
public interface ValueConverter {

    Object result2Value(Object result);
}
