/*
 * Callback contract: onSuccess receives the typed data, onFailure carries no details.
 */
package com.elnenor.net;

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailure();
}
