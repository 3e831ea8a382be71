package com.elnenor.socialitylib.publishVoicePicker.d;

/**
 * 描述: 该 interface 代表可选择的对象接口
 */
public interface Selectable {
    /**
     * @return 返回该对象是否被选择的状态
     */
    boolean isSelectable();
}
