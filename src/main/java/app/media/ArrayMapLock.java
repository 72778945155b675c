package app.media;

/**
 * The class ArrayMap locks on while it takes from or adds to its shared array pools.
 */
final class ArrayMapLock {
}
