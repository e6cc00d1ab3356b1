/*
 * Reports per-day LTV tasks from the UAC config's mUacLtvDays map. Only the tasks for the current
 * living day are kept in memory. The raw JSON is held so that the list can be rebuilt when the day
 * changes. On each LTV update, matching tasks are marked complete and written to a per-day
 * preferences table, and one report is sent for each.
 */
package com.minovex.adsdk.ltv;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.WorkerThread;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.ltv.data.DailyEntity;
import com.minovex.adsdk.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DailyLTVStrategy implements ILTVStrategy {

	/**
	 * Holds only the entries whose day equals the living day at build time.
	 */
	private final List<DailyEntity> mDailyTasks = new ArrayList<>();

	private JSONObject mDailyJSON;

	/**
	 * Past the largest configured day, checkTask stops early.
	 */
	private int mMaxDay;

	@WorkerThread
	private double getLtvFromSp() {
		try {
			return Double.parseDouble(ConfigUtils.getTotalLTV(AppStatus.getInstance().getApplication()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Expects {taskName: {"day": value}}. Example: on living day 3, {"a":{"1":0.5,"3":2.0}} keeps
	 * only task "a" with day "3" and value 2.0. A non-numeric day key throws. mMaxDay, the largest
	 * day of any task, only ever grows.
	 */
	private void innerInitTaskWithJSON(JSONObject jsonObject) {
		mDailyTasks.clear();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONObject object = jsonObject.optJSONObject(key);
			if (object == null) {
				continue;
			}
			Iterator<String> it = object.keys();
			// The living day is read again for each task object.
			int curLivingDay = DataRepository.get().getLivingDays();
			while (it.hasNext()) {
				String day = it.next();
				int d = Integer.parseInt(day);
				mMaxDay = Math.max(mMaxDay, d);
				if (curLivingDay == d) {
					double value = object.optDouble(day, 0d);
					DailyEntity entity = new DailyEntity();
					entity.setDay(day);
					entity.setDayValue(value);
					entity.setTaskName(key);
					mDailyTasks.add(entity);
				}
			}
		}
	}

	@Override
	public void checkTask(double currentLTV) {
		// An empty list is built again first, for a day that may have tasks; still empty, there is
		// nothing to check.
		if (mDailyTasks.isEmpty() && mDailyJSON != null) {
			innerInitTaskWithJSON(mDailyJSON);
		}
		if (mDailyTasks.isEmpty()) {
			return;
		}
		DailyEntity entity = mDailyTasks.get(0);
		int currentLivingDays = DataRepository.get().getLivingDays();
		// For example, if the config's highest day is 7, then on day 8 the method returns before
		// touching preferences.
		if (currentLivingDays > mMaxDay) {
			return;
		}
		// A list built on an earlier day is rebuilt for today. It may then be empty, and the loop
		// below does nothing.
		if (Integer.parseInt(entity.getDay()) != currentLivingDays) {
			//不是最新的天，更新
			innerInitTaskWithJSON(mDailyJSON);
		}
		boolean hasStats = false;

		// Each day has its own table, for example "adsdk_ltv_daily_3" on day 3. Migration writes
		// to the same naming scheme.
		String tableName = "adsdk_ltv_daily_" + currentLivingDays;

		Application application = AppStatus.getInstance().getApplication();
		if (application == null) {
			return;
		}
		SharedPreferences.Editor editor =
			SharedProxy.getSharedProxy(application, tableName).getEditor();

		for (DailyEntity task : mDailyTasks) {
			// A task that passes is marked complete in memory and written as "1" under its name.
			// Edits are applied once, after the loop.
			if (task.checkCondition(currentLTV)) {
				hasStats = true;
				task.setStatus(DailyEntity.STATUS_COMPLETE);
				editor.putString(task.getTaskName(), "1");
				Stats.statsUACDayReport(currentLTV, task.getTaskName(), task.getDay(),
					task.getDayValue() + "");
			}
		}

		if (hasStats) {
			editor.apply();
		}
	}

	@Override
	public void initTask(AdUac adUac) {
		mDailyJSON = adUac.mUacLtvDays;
		innerInitTaskWithJSON(mDailyJSON);
		// The first check uses only the persisted total. Unsaved in-memory LTV is not included
		// yet.
		double ltv = getLtvFromSp();
		checkTask(ltv);
	}
}
