package app.ui.listener;

/**
 * des: pop dismiss 的监听
 */
public interface DismissListener {

    void onDismiss();
}
