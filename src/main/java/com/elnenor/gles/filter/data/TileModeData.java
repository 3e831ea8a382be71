package com.elnenor.gles.filter.data;

/**
 * 素材的平铺方式("tileMode" 节点)，由 Gson 从资源描述中读出
 */
public class TileModeData {
}
