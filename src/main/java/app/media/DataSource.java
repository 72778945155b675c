package app.media;

/**
 * Records where a loaded item came from: the network, the disk cache or the memory cache.
 */
public enum DataSource {
    // network 
    NETWORK ,
    // disk cache
    DISC_CACHE ,
    // memory cache
    MEMORY_CACHE,
}
