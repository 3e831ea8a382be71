package com.elnenor.vlog.widget;

/**
 *
 * 加载模式.
 */

public enum LoadMode {
	/**
	 * Declaration order fixes each constant's ordinal(), so append new modes at the end.
	 */
	clip,//裁剪
	resize,//压缩
	music_start,
	music,
	process
}
