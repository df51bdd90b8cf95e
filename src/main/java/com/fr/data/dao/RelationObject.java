package com.fr.data.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of a relation table: the objects it joins, each given by itself or by its id.
 */
public class RelationObject {

    private long id;
    private final Map<Class, Object> values = new HashMap<Class, Object>();

    private RelationObject(long id) {
        this.id = id;
    }

    /**
     * A relation not stored yet, joining the objects.
     */
    public static RelationObject getInstance(DAOBean[] beans) {
        Class[] classes = new Class[beans.length];
        for (int i = 0; i < beans.length; i++) {
            classes[i] = beans[i].getClass();
        }
        return getInstance(-1, ClassArrayKey.getInstance(classes), beans, true);
    }

    /**
     * @param objRole true when getValue gives the objects, false when it gives their ids
     */
    public static RelationObject getInstance(long id, ClassArrayKey key, DAOBean[] beans, boolean objRole) {
        RelationObject relation = new RelationObject(id);
        Class[] classes = key.getClasses();
        for (int i = 0; i < classes.length; i++) {
            relation.values.put(classes[i], objRole ? (Object) beans[i] : Long.valueOf(beans[i].getId()));
        }
        return relation;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the object of that class in the relation, or its id
     */
    public Object getValue(Class clazz) {
        return values.get(clazz);
    }
}
