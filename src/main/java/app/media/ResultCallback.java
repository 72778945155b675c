/*
 * Declares one callback that receives an Advertisement result.
 */
package app.media;

public interface ResultCallback {
    void onResult(Advertisement advertisement);
}
