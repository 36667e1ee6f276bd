package unnamed;

/**
 * A failed call to the meeting API. Status code 0 means no HTTP answer was read: a network
 * failure or an answer that could not be understood.
 */
public final class HttpException extends Exception {
    public final int statusCode;

    public HttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /** Network failures, timeouts, rate limits and server errors may pass on a later try. */
    public final boolean isRetryable() {
        return statusCode == 0 || statusCode == 408 || statusCode == 429 || statusCode >= 500;
    }

    /** Any other 4xx: the request itself was refused, so sending it again cannot help. */
    public final boolean isClientError() {
        return statusCode >= 400 && statusCode < 500 && !isRetryable();
    }
}
