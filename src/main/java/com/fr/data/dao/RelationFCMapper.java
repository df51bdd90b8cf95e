package com.fr.data.dao;

/**
 * Maps the objects a relation table joins to its columns. The plates of this server keep no relation tables
 * of their own, so none is written.
 */
public interface RelationFCMapper {
}
