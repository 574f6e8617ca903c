/*
 * Pairs a task's content with a flag marking it a normal or an error outcome; the private
 * constructor leaves the two static factories as the only way to build one, so the flag never
 * changes.
 */
package sh.android.wifi.connection;

/**
 * A task's content marked as a normal or an error outcome.
 */
public class AsyncTaskResult<T> {
    private final T content;
    private final boolean error;

    private AsyncTaskResult(T content, boolean error) {
        this.content = content;
        this.error = error;
    }

    public static <T> AsyncTaskResult<T> createNormalResult(T content) {
        return new AsyncTaskResult<T>(content, false);
    }

    public static <T> AsyncTaskResult<T> createErrorResult(T content) {
        return new AsyncTaskResult<T>(content, true);
    }

    public boolean isError() {
        return error;
    }

    public T getContent() {
        return content;
    }
}
