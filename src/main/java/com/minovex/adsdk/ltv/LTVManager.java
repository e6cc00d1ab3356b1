/*
 * Singleton entry point for LTV tracking, registered for app and activity lifecycle events. It
 * keeps the unsaved LTV in memory, and every read or change of it runs on the LTVWorker thread.
 * increaseLTV scales and adds each value and rechecks tasks. onActivityPaused adds the memory
 * amount to storage and clears it. getLtv posts stored plus memory LTV to the main thread.
 */
package com.minovex.adsdk.ltv;

import android.app.Activity;
import android.util.Log;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.utils.Utils;

public class LTVManager implements AppStatus.AppStatusListener {
	private final static String TAG = "ADSDK.LTVManager";

	private static class InstanceHolder {
		public static LTVManager INSTANCE = new LTVManager();
	}

	public static LTVManager get() {
		return InstanceHolder.INSTANCE;
	}

	private final LTVFacade mLTVFacade = new LTVFacade();

	/**
	 * This is LTV earned since the last save. It is touched only inside LTVWorker tasks, which run
	 * one at a time.
	 */
	private double mMemoryLtv;

	private LTVManager() {
		// Registration happens on the first get(), when the holder class creates the instance.
		AppStatus.getInstance().addAppStatusListener(this);
	}

	public void getLtv(LtvListener listener) {
		if (listener == null) {return;}
		LTVWorker.run(() -> {
			double ltv = mLTVFacade.getLtvFromSp() + mMemoryLtv;
			// The total is computed on the worker thread, and the listener is called on the main
			// thread.
			Utils.getMainHandler().post(() -> listener.getCurrentLtv(ltv));
		});
	}

	public void increaseLTV(double value) {
		Log.d(TAG, "increaseLTV : " + value / 1000);
		if (value == 0) {
			return;
		}
		LTVWorker.run(() -> {
			// Each value is divided by 1000, so 2500 adds 2.5. The facade receives the whole
			// unsaved sum, not just this increment.
			mMemoryLtv += value / 1000d;
			mLTVFacade.increaseLTV(mMemoryLtv);
		});
	}

	public void initTasks(AdUac adUac) {
		LTVWorker.run(() -> mLTVFacade.initTask(adUac));
	}

	public void migration() {
		LTVWorker.run(LTVMigrationUtils::migration);
	}

	@Override
	public void onBackToForeground() {
	}

	@Override
	public void onBackground() {
	}

	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		//save ltv;
		LTVWorker.run(() -> {
			// With nothing unsaved, storage is left untouched.
			if (mMemoryLtv == 0) {
				return;
			}
			mLTVFacade.saveLtv(mMemoryLtv);
			// The reset follows the save so that later checks do not add this amount twice.
			mMemoryLtv = 0;
		});
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	public interface LtvListener {
		void getCurrentLtv(double ltv);
	}
}
