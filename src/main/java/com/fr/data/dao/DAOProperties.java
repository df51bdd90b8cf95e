package com.fr.data.dao;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A database of mapped objects: its table mappers and how to connect to it.
 */
public abstract class DAOProperties {

    private final Map<Class, ObjectTableMapper> mappers = new LinkedHashMap<Class, ObjectTableMapper>();

    public void addTableMapper(ObjectTableMapper mapper) {
        mappers.put(mapper.getClazz(), mapper);
    }

    /**
     * @return the mapper of the class or of its nearest mapped super class
     */
    public ObjectTableMapper getObjTableMapper(Class clazz) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            if (mappers.containsKey(c)) {
                return mappers.get(c);
            }
        }
        throw new IllegalArgumentException("No table for " + clazz.getName());
    }

    public ObjectTableMapper[] getAllObjTableMappers() {
        return mappers.values().toArray(new ObjectTableMapper[mappers.size()]);
    }

    public abstract Connection createConnection() throws Exception;
}
