/*
 * Pairs one resource type with a typed list of items.
 */
package com.elnenor.resourceShop;

import com.elnenor.resource.ResType;

import java.util.ArrayList;

public class ResGroup<T> {
    public ResType type;
    public ArrayList<T> items;
}
