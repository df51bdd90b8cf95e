package com.fr.fs.control.dao;

import com.fr.fs.base.entity.FavoriteNode;

import java.util.List;

/**
 * The users' favourite entries.
 */
public interface FavoriteNodeDAO {

    List findByUserID(long userId) throws Exception;

    void save(FavoriteNode node) throws Exception;

    boolean deleteByID(long id) throws Exception;
}
