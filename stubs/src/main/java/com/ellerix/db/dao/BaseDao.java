package com.ellerix.db.dao;

/**
 * Stand-in for the platform's older DAO base, whose statements come from the mapper XML of each DAO.
 */
public interface BaseDao<T> {

    int insert(T entity);

    int update(T entity);
}
