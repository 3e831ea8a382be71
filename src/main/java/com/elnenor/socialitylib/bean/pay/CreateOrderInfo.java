/*
 * Holds a created order's number, which may be null and must be checked.
 */
package com.elnenor.socialitylib.bean.pay;

import androidx.annotation.Nullable;

public class CreateOrderInfo {
    @Nullable
    public String order_no;
}
