/*
 * Debug screen that shows and edits the preference overrides that AdDebugUtil reads. Each switch
 * writes its preference when clicked and refreshes its label. A label shows the in-code default
 * recorded by AdDebugUtil when nothing is stored, or the stored override otherwise. The delete
 * button clears all four keys to empty, so AdDebugUtil falls back to code defaults, and then
 * redraws everything. The log button is visible only while logging to text is on, and opens
 * AdLogActivity.
 */
package com.minovex.adsdk.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.adsdk.AdDebugUtil;
import com.minovex.adsdk.R;
import com.minovex.adsdk.common.SharedPreferencesUtils;

public class AdDebugActivity extends AppCompatActivity {

    /**
     * These codes pick the preference key used by getSwitchText, isChecked and setChecked;
     * TEST_TYPE_LOG has no label text.
     */
    private static final int TEST_TYPE_DEBUG = 1;
    private static final int TEST_TYPE_RELEASE = 2;
    private static final int TEST_TYPE_ONLINE = 3;
    private static final int TEST_TYPE_LOG = 4;

    private TextView debugTv, releaseTv, onlineTv;
    private Switch debugSw, releaseSw, onlineSw, logSw;
    private Button deleteBtn, logBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_debug);
        initView();
        // Must follow initView, because it uses the views assigned there.
        resetStatus();
    }

    private void initView() {
        findViewById(R.id.back_tv).setOnClickListener(v -> AdDebugActivity.this.finish());
        debugTv = findViewById(R.id.debug_setting_tv);
        releaseTv = findViewById(R.id.release_setting_tv);
        onlineTv = findViewById(R.id.online_setting_tv);

        logSw = findViewById(R.id.log_sw);
        debugSw = findViewById(R.id.debug_sw);
        releaseSw = findViewById(R.id.release_sw);
        onlineSw = findViewById(R.id.onlone_sw);
        deleteBtn = findViewById(R.id.delete_btn);
        logBtn = findViewById(R.id.log_btn);

        // Listeners react to clicks, not to check changes, so the setChecked calls in resetStatus
        // do not write preferences back.
        logSw.setOnClickListener(v -> {
            setChecked(TEST_TYPE_LOG, logSw.isChecked());
            // Visibility is read back from the preference that was just written.
            logBtn.setVisibility(AdDebugUtil.isLogToTxt(this) ? View.VISIBLE : View.INVISIBLE);
        });
        debugSw.setOnClickListener(v -> {
            setChecked(TEST_TYPE_DEBUG, debugSw.isChecked());
            debugTv.setText(getSwitchText(TEST_TYPE_DEBUG));
        });

        releaseSw.setOnClickListener(v -> {
            setChecked(TEST_TYPE_RELEASE, releaseSw.isChecked());
            releaseTv.setText(getSwitchText(TEST_TYPE_RELEASE));
        });

        onlineSw.setOnClickListener(v -> {
            setChecked(TEST_TYPE_ONLINE, onlineSw.isChecked());
            onlineTv.setText(getSwitchText(TEST_TYPE_ONLINE));
        });

        deleteBtn.setOnClickListener(v -> {
            // An empty value means "not overridden", which differs from "0": a switch turned off
            // stores "0" and forces false.
            SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_DEBUG_KEY, "");
            SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_SHOW_LOG_KEY, "");
            SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_AD_TEST_MODE_KEY, "");
            SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY, "");
            resetStatus();
        });

        logBtn.setOnClickListener(v -> startActivity(new Intent(this, AdLogActivity.class)));
    }

    private void resetStatus() {
        debugTv.setText(getSwitchText(TEST_TYPE_DEBUG));
        releaseTv.setText(getSwitchText(TEST_TYPE_RELEASE));
        onlineTv.setText(getSwitchText(TEST_TYPE_ONLINE));

        debugSw.setChecked(isChecked(TEST_TYPE_DEBUG));
        releaseSw.setChecked(isChecked(TEST_TYPE_RELEASE));
        onlineSw.setChecked(isChecked(TEST_TYPE_ONLINE));
        logSw.setChecked(isChecked(TEST_TYPE_LOG));

        logBtn.setVisibility(AdDebugUtil.isLogToTxt(this) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Three outcomes, matching AdDebugUtil: an empty value shows the in-code default, "1" shows
     * true, and anything else shows false.
     */
    private String getSwitchText(int type) {
        switch (type) {
            case TEST_TYPE_DEBUG:
                String isDebugStr = SharedPreferencesUtils.getString(this, AdDebugUtil.TEST_DEBUG_KEY, "");
                if (TextUtils.isEmpty(isDebugStr)) {
                    return "当前未更改，代码中 isDebug：" + AdDebugUtil.isDebugInCode;
                } else if (TextUtils.equals("1", isDebugStr)) {
                    return "更改后 isDebug：true";
                } else {
                    return "更改后 isDebug：false";
                }

            case TEST_TYPE_RELEASE:
                String isShowLog = SharedPreferencesUtils.getString(this, AdDebugUtil.TEST_SHOW_LOG_KEY, "");
                if (TextUtils.isEmpty(isShowLog)) {
                    // The release label shows isShowLogInCode, which AdDebugUtil sets from the
                    // isRelease default.
                    return "当前未更改，代码中 isRelease：" + AdDebugUtil.isShowLogInCode;
                } else if (TextUtils.equals("1", isShowLog)) {
                    return "更改后 isRelease：true";
                } else {
                    return "更改后 isRelease：false";
                }

            case TEST_TYPE_ONLINE:
                String isOnlineStr = SharedPreferencesUtils.getString(this, AdDebugUtil.TEST_AD_TEST_MODE_KEY, "");
                if (TextUtils.isEmpty(isOnlineStr)) {
                    // The online label shows isTestModeInCode, which AdDebugUtil sets from the
                    // isOnline default.
                    return "当前未更改，代码中 isOnline：" + AdDebugUtil.isTestModeInCode;
                } else if (TextUtils.equals("1", isOnlineStr)) {
                    return "更改后 isOnline：true";
                } else {
                    return "更改后 isOnline：false";
                }
            default:
                return "当前未设置";
        }

    }

    private boolean isChecked(int type) {
        switch (type) {
            case TEST_TYPE_DEBUG:
                String isDebugStr = SharedPreferencesUtils.getString(this, AdDebugUtil.TEST_DEBUG_KEY, "");
                // A switch is on only for a stored "1". A key that is not overridden shows off
                // even when the in-code default is true; the label shows the actual state.
                return !TextUtils.isEmpty(isDebugStr) && TextUtils.equals("1", isDebugStr);

            case TEST_TYPE_RELEASE:
                String isShowLog = SharedPreferencesUtils.getString(this, AdDebugUtil.TEST_SHOW_LOG_KEY, "");
                return !TextUtils.isEmpty(isShowLog) && TextUtils.equals("1", isShowLog);

            case TEST_TYPE_ONLINE:
                String isOnlineStr = SharedPreferencesUtils.getString(this, AdDebugUtil.TEST_AD_TEST_MODE_KEY, "");
                return !TextUtils.isEmpty(isOnlineStr) && TextUtils.equals("1", isOnlineStr);
            case TEST_TYPE_LOG:
                String isLogStr = SharedPreferencesUtils.getString(this, AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY, "");
                return !TextUtils.isEmpty(isLogStr) && TextUtils.equals("1", isLogStr);
            default:
                return false;
        }
    }

    private void setChecked(int type, boolean isChecked) {
        switch (type) {
            case TEST_TYPE_DEBUG:
                // Turning a switch off stores "0", forcing false instead of clearing the override.
                SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_DEBUG_KEY, isChecked ? "1" : "0");
                break;
            case TEST_TYPE_RELEASE:
                SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_SHOW_LOG_KEY, isChecked ? "1" : "0");
                break;
            case TEST_TYPE_ONLINE:
                SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_AD_TEST_MODE_KEY, isChecked ? "1" : "0");
                break;
            case TEST_TYPE_LOG:
                // Off stores an empty string, because isLogToTxt treats any non-empty value, "0"
                // included, as enabled.
                SharedPreferencesUtils.setString(this, AdDebugUtil.TEST_AD_LOG_TO_TXT_KEY, isChecked ? "1" : "");
                break;
        }
    }
}
