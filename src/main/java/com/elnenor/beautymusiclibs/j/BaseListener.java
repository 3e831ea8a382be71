package com.elnenor.beautymusiclibs.j;

/**
 * 基础监听器接口
 */
public interface BaseListener {
}
