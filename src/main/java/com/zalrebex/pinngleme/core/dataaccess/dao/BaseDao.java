/*
 * Declares the generic contract for a data-access object that stores, updates, removes and looks
 * up one entity type by numeric id.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

public abstract class BaseDao<T> {

	public abstract void insert(T obj);
	public abstract void update(T obj, boolean exFields);
	public abstract void delete(T obj);
	public abstract T getById(long id);
}
