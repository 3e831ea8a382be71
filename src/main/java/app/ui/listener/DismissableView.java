package app.ui.listener;

/**
 * 支持 Dismiss 需要在 dismiss 时做特殊事件的 view
 */
public interface DismissableView {

    void setOnViewActionCallBack(DismissListener listener);

}
