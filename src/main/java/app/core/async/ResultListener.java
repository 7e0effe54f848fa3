package app.core.async;

/**
 * Callback for an asynchronous request: either onSuccess with the result, or onFailed with the
 * status code (0 when there was no answer), a message and the raw answer.
 */
public interface ResultListener {
	void onSuccess(Object object);

	void onFailed(int code, String message, Object object);
}
