package app.cache;

public class StoreCache {
}
