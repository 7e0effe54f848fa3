package app.utils;

import app.core.logging.Logger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Minimal event bus. post(event) calls, on each registered object, the public no-argument method
 * named "on" + the event's simple class name; objects without that method are skipped.
 */
public class PubSub {

	private static final PubSub INSTANCE = new PubSub();

	private final List<Object> subscribers = new CopyOnWriteArrayList<>();

	public static PubSub get() {
		return INSTANCE;
	}

	public void register(Object subscriber) {
		subscribers.add(subscriber);
	}

	public void post(Object event) {
		String methodName = "on" + event.getClass().getSimpleName();
		for (Object subscriber : subscribers) {
			Method method;
			try {
				method = subscriber.getClass().getMethod(methodName);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				method.invoke(subscriber);
			} catch (Exception e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				Logger.get().logError("PubSub", "Calling " + methodName + " failed: " + cause);
			}
		}
	}
}
