package com.elnenor.camera.util;

/**
 * The kind of a beauty adjustment that BeautifyResMgr.AdjustData pairs with its value.
 */
public enum BeautyAdjustType
{
}
