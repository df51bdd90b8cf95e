package com.fr.data.dao;

/**
 * Turns the value of a field into the value its column keeps, and back.
 */
public interface FCValueMapper {

    /**
     * @return the field's value for the column's value
     */
    Object value2Field(Object value);

    /**
     * @return the column's value for the field's value
     */
    Object field2Value(Object fieldValue);
}
