package app.dialog;

public class ToastUtils {
}
