package analytics;

import java.util.Collections;
import java.util.Map;

import logging.Logger;

/**
 * App analytics. No analytics service is reachable, so each event is logged with its parameters.
 */
public final class Analytics {
	// companion instance
	public static final Companion Companion = new Companion();

	// singleton instance
	public static final Analytics instance = new Analytics();

	public static final Analytics getInstance() {
		return instance;
	}

	public final void start() {
		Logger.debug("Analytics started"); //No i18n
	}

	public final void track(String name) {
		logEvent(name);
	}

	public final void logEvent(String name) {
		logEvent(name, Collections.<String, Object>emptyMap());
	}

	public final void logEvent(String name, Map<String, ?> params) {
		Logger.debug("Event %s %s", name, params); //No i18n
	}

	public final void logEventWithParams(String name, Map<String, ?> params) {
		logEvent(name, params);
	}

	public static final class Companion {
		public Companion() {
		}

		public final Analytics getInstance() {
			return Analytics.getInstance();
		}
	}
}
