/*
 * A one-method contract that maps one URL string to another.
 */
package app.media;

public abstract interface UrlTransform  {
    String transform(String url);
}
