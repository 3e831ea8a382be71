/*
 * Mutable result holder; code and type start at -1, strings at null.
 */
package com.elnenor.net;

public class ApiResult {
    public int code = -1;
    public String content;
    public String msg;
    public int type = -1;
}
