/*
 * Copies LTV data from the older statistics file into the current storage, and runs on the worker
 * thread. It skips when a positive total is already stored. From the old JSON it takes the total,
 * today's completed daily tasks and the repeat-task values. Any parse or read failure stops
 * migration without rethrowing.
 */
package com.minovex.adsdk.ltv;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.WorkerThread;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.DateUtils;
import com.minovex.adsdk.utils.FileUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class LTVMigrationUtils {

	private static final String TAG = "ADSDK.LTV.Migration";
	private static final String ADSDK_STATISTIC_LTV_FILE_NAME = "adsdk_statistic_ltv";//旧版统计ltv的文件名


	@WorkerThread
	//数据迁移,在工作线程调用
	public static void migration() {
		try {
			Application application = AppStatus.getInstance().getApplication();
			if (application == null) {return;}
			// A stored total that cannot be parsed throws here and is caught below, so migration
			// is skipped.
			if (Double.parseDouble(ConfigUtils.getTotalLTV(application)) > 0) {
				return;//之前有存ltv数据
			}
			Object obj = FileUtils.read(ADSDK_STATISTIC_LTV_FILE_NAME);
			if (!(obj instanceof String)) {//有异常,或读取不到
				return;
			}
			String data = (String) obj;
			JSONObject jsonObject = new JSONObject(data);
			//数据迁移
			double totalLtv = jsonObject.optDouble("ltv", 0d);//获得原本的ltv
			ConfigUtils.setTotalLTV(AppStatus.getInstance().getApplication(), totalLtv);
			migrationDailyTask(application, jsonObject);
			migrationRepeatTask(application, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void migrationDailyTask(Application application, JSONObject jsonObject) {
		try {
			JSONObject task = jsonObject.optJSONObject("ltv_days_report");
			if (task == null || task.length() == 0) {
				return;
			}
			// Only entries for this install day are copied, into that day's table.
			int currentDay = DateUtils.calculateInstallDay(DataRepository.get().getFirstOpenTime());
			SharedPreferences.Editor editor =
				SharedProxy.getSharedProxy(application, "adsdk_ltv_daily_" + currentDay).getEditor();
			Iterator<String> iterator = task.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				JSONObject dayObject = task.optJSONObject(key);
				Iterator<String> dayIterator = dayObject.keys();
				while (dayIterator.hasNext()) {
					String day = dayIterator.next();
					String value = dayObject.optString(day, "");
					if (currentDay == Integer.parseInt(day)) {//只处理当天的数据
						// Only the part after the underscore is used. A value like "x_1" writes
						// "1" under the task key, while "x_0" or a value without exactly one
						// underscore writes nothing.
						String[] values = value.split("_");
						if (values == null || values.length != 2) {
							continue;
						}
						int isCompleted = Integer.parseInt(values[1]);
						if (isCompleted == 1) {
							//已经完成
							editor.putString(key, String.valueOf(1));
						}
					}
				}
			}
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void migrationRepeatTask(Application application, JSONObject jsonObject) {
		try {
			JSONObject task = jsonObject.optJSONObject("ltv_repeat");
			if (task == null || task.length() == 0) {
				return;
			}
			SharedPreferences.Editor editor =
				SharedProxy.getSharedProxy(application, "adsdk_ltv_repeat").getEditor();
			Iterator<String> iterator = task.keys();
			while (iterator.hasNext()) {
				// Each key gets its own try, so one bad entry does not stop the others.
				try {
					String key = iterator.next();
					// A non-numeric value becomes 0.0. Values are stored as double strings, so 3
					// is saved as "3.0".
					double value = task.optDouble(key, 0d);
					editor.putString(key, String.valueOf(value));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
