/*
 * Single-method listener that receives one result value of type T.
 */
package com.elnenor.cameralib.callback;

public interface ResultCallback<T>{

    void onCallback(T t);
}
