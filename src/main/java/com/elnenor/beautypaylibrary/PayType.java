/*
 * The payment channels a payment can go through.
 */
package com.elnenor.beautypaylibrary;

public enum PayType {
    ALIPAY, WEICAHT, YIWANGTONG
}
