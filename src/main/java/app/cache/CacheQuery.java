package app.cache;

public class CacheQuery {
}
