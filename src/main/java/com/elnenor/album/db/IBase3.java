package com.elnenor.album.db;

import java.util.List;

/**
 * Row operations every single-table DAO offers. Ids are the tables' integer ids.
 */
public interface IBase3<T>
{
	int insertValue(T t);

	int[] insertValues(List<T> list);

	int updateValue(T t);

	int[] updateValues(List<T> list);

	void deleteValue(int id);

	void deleteValues(int[] ids);

	void deleteAllValues();

	T getValue(int id);

	List<T> getAllValues();

	List<T> getValues(int[] set);
}
