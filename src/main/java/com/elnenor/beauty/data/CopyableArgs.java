package com.elnenor.beauty.data;

/**
 * 可复制接口
 */
public interface CopyableArgs extends Cloneable {

	/**
	 * 复制一份数据
	 */
	CopyableArgs Clone();
}
