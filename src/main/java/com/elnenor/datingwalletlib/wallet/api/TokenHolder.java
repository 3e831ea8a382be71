/*
 * Wraps a single token string that is set once when the object is constructed.
 */
package com.elnenor.datingwalletlib.wallet.api;

public class TokenHolder {
    private String token;

    public TokenHolder(String token) {
        this.token = token;
    }
}
