/*
 * Runs LTV work in order on one background HandlerThread that starts on first use. run is
 * synchronized, so concurrent first calls create only one thread and one handler.
 */
package com.minovex.adsdk.ltv;

import android.os.Handler;
import android.os.HandlerThread;

public class LTVWorker {
	private static Handler handler;

	private static void init() {
		if (handler != null) {
			return;
		}
		HandlerThread thread = new HandlerThread("minovex_adsdk_ltv");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized void run(Runnable runnable) {
		if (handler == null) {
			init();
		}
		handler.post(runnable);
	}
}
