package mbjd.ramm.storagecleaner.utility;

import android.app.Application;

/**
 * The application; A.app() gives it to code that has no Context of its own.
 */
public class A extends Application {
	/**
	 * Null until onCreate has run; set once per process.
	 */
	private static A app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static A app() {
		return app;
	}
}
