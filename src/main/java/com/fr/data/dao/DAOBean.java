package com.fr.data.dao;

/**
 * An object kept in a table row, known by its id (negative while it is not stored).
 */
public abstract class DAOBean implements Cloneable {

    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
