// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small in-process IM service that stores and delivers messages.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
