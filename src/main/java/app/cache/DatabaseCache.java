package app.cache;

public class DatabaseCache {
}
