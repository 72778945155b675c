package app.media;

/**
 * Log tag for raw answers of the search services.
 */
public final class ApiResponseLog {
}
