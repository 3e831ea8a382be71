/*
 * Creates instances of one fixed class by reflection, choosing the constructor by whether a
 * Bitmap.Config was given. With no config, create calls the no-argument constructor. With one, it
 * looks up the public constructor that takes a Bitmap.Config and passes the config in, throwing
 * NoSuchMethodException if there is no such constructor.
 */
package com.elnenor.socialitylib.ui.widget.photoview.scaleview;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

/**
 * An {@link ObjectFactory} that constructs objects using reflection.
 */
public class ReflectiveFactory<T> implements ObjectFactory<T>
{
	private final Class<? extends T> clazz;
	private final Bitmap.Config config;

	public ReflectiveFactory( @NonNull Class<? extends T> clazz ) {
		this( clazz, null );
	}

	public ReflectiveFactory( @NonNull Class<? extends T> clazz, Bitmap.Config bitmapConfig ) {
		this.clazz = clazz;
		this.config = bitmapConfig;
	}

	@Override
	public T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		if( config == null )
		{
			return clazz.newInstance();
		}
		return clazz.getConstructor( Bitmap.Config.class ).newInstance( config );
	}
}
