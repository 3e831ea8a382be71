/*
 * Wraps a list of ThemeLocalResDetial entries, exposed through getList.
 */
package com.elnenor.resource.gson;

import java.util.List;

public class ThemeLocalResDetialList {

    public List<ThemeLocalResDetial> list;

    public List<ThemeLocalResDetial> getList() {
        return list;
    }
}
