/*
 * Reports repeating LTV thresholds from the UAC config's mUacLtvRepeat list. On each check, every
 * task whose condition passes sends a report and records the current LTV under its threshold in
 * the "adsdk_ltv_repeat" table. Migration also writes to this table.
 */
package com.minovex.adsdk.ltv;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.ltv.data.RepeatEntity;

import java.util.ArrayList;
import java.util.List;

public class RepeatLTVStrategy implements ILTVStrategy {

	private static final String TAG = "ADSDK.LTV.Repeat";
	private final List<RepeatEntity> mRepeatTasks = new ArrayList<>();

	@Override
	public void checkTask(double currentLTV) {
		Application application = AppStatus.getInstance().getApplication();
		if (application == null) {
			return;
		}

		SharedPreferences.Editor editor =
			SharedProxy.getSharedProxy(application, "adsdk_ltv_repeat").getEditor();

		boolean hasStats = false;
		for (RepeatEntity task : mRepeatTasks) {
			if (task.checkCondition(currentLTV)) {
				hasStats = true;
				// The report carries the threshold and the LTV gained since that task's last
				// reported LTV.
				Stats.statsUACRepeatReport(task.getRepeatLtv(),
					currentLTV - task.getLastReportLtv());
				editor.putString(String.valueOf(task.getRepeatLtv()),
					String.valueOf(currentLTV));
			}
		}
		// Preferences are written only when at least one task reported.
		if (hasStats) {//把新的存起来
			editor.apply();
		}
	}

	@Override
	public void initTask(AdUac adUac) {
		// The list is rebuilt on each initTask. Until that first call, checkTask finds no tasks
		// and reports nothing.
		mRepeatTasks.clear();
		for (Double d : adUac.mUacLtvRepeat) {//刷新任务
			Log.d(TAG, "initTask : " + d);
			RepeatEntity entity = new RepeatEntity();
			entity.setRepeatLtv(d);
			mRepeatTasks.add(entity);
		}
	}
}
