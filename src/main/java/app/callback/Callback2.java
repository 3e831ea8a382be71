package app.callback;

public interface Callback2 {
}
