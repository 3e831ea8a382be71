/*
 * Page type with a string key and an int value; getType is the key used in the local resource data
 * map.
 */
package com.elnenor.config;

public interface PageType {
    String getType();

    int getValue();
}
