package com.fr.data.dao;

import java.util.Arrays;

/**
 * The classes of the objects a relation joins, usable as a map key.
 */
public class ClassArrayKey {

    private final Class[] classes;

    private ClassArrayKey(Class[] classes) {
        this.classes = classes;
    }

    public static ClassArrayKey getInstance(Class[] classes) {
        return new ClassArrayKey(classes.clone());
    }

    public Class[] getClasses() {
        return classes.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) obj).classes);
    }

    public int hashCode() {
        return Arrays.hashCode(classes);
    }
}
