package com.elnenor.beauty.data;

/**
 * 可整体拷贝的数据集合
 */
public interface ArgsCollection extends CopyableArgs {
}
