/*
 * Abstract class implementing ResultCallback without methods; subclasses supply both callbacks.
 */
package com.elnenor.net;

public abstract class AbstractResultCallback<T> implements ResultCallback<T> {
}
