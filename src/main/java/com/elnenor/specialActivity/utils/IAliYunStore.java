/*
 * Adds to IPOCO a getter named getAliYunToKen, the name AliYunStore calls for its token URL.
 */
package com.elnenor.specialActivity.utils;

import cn.garmevio.pocointerfacelibs.IPOCO;

public interface IAliYunStore extends IPOCO {

    String getAliYunToKen();
}
