/*
 * Combines the persisted total LTV with the daily and repeat strategies. Callers pass the
 * in-memory LTV that has not yet been saved.
 */
package com.minovex.adsdk.ltv;

import androidx.annotation.WorkerThread;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.utils.ConfigUtils;

public class LTVFacade {

	private final static String TAG = "ADSDK.LTV.Facede";

	private final ILTVStrategy mDailyLTVStrategy = new DailyLTVStrategy();
	private final ILTVStrategy mRepeatLTVStrategy = new RepeatLTVStrategy();

	@WorkerThread
	public double getLtvFromSp() {
		try {
			return Double.parseDouble(ConfigUtils.getTotalLTV(AppStatus.getInstance().getApplication()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@WorkerThread
	public void increaseLTV(double memoryLTV) {
		// Each strategy gets the stored total plus the unsaved amount. For example, 4.0 stored and
		// 0.5 in memory gives 4.5.
		mDailyLTVStrategy.checkTask(getLtvFromSp() + memoryLTV);
		mRepeatLTVStrategy.checkTask(getLtvFromSp() + memoryLTV);
	}

	@WorkerThread
	public void initTask(AdUac adUac) {
		// The value read here is not used.
		getLtvFromSp();
		mDailyLTVStrategy.initTask(adUac);
		mRepeatLTVStrategy.initTask(adUac);
	}

	@WorkerThread
	public void saveLtv(double memoryLtv) {
		if (LogUtil.isShowLog()) {
			LogUtil.i(TAG, "saveLtv memoryLtv :" + memoryLtv + " getLtvFromSp :" + getLtvFromSp());
		}
		// This adds to the stored total, so the caller must then zero its memory amount, or the
		// same LTV would be counted twice.
		ConfigUtils.setTotalLTV(AppStatus.getInstance().getApplication(), getLtvFromSp() + memoryLtv);
	}
}
