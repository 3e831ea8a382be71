package app.cache;

/** What a cache is asked for: a query object the cache reads (may be null). */
public class CacheQuery {

    protected Object param;

    public CacheQuery(Object param) {
        this.param = param;
    }

    public Object getParam() {
        return param;
    }
}
