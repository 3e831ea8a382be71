package app.cache;

public interface ResultCallback {
}
