package app.cache;

public class ResourceCache {
}
