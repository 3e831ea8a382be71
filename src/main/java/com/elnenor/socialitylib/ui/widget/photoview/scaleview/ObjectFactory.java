/*
 * Declares a generic no-argument create call whose checked exceptions match those of reflective
 * construction.
 */
package com.elnenor.socialitylib.ui.widget.photoview.scaleview;

import java.lang.reflect.InvocationTargetException;

public interface ObjectFactory<T> {
	public T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
