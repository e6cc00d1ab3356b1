/*
 * Debug screen where a tester flips a saved flag under "key_analyze_debug_time" between "1" and
 * "0" and can crash the app on purpose. The label under the switch shows the saved value, not the
 * switch state. onCreate binds the three views and then calls initView, which needs all three to
 * be set.
 */
package com.drarania.unity.analytics.inner.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarania.unity.analytics.R;
import com.drarania.unity.analytics.util.SharedUtil;

public class InnerEventDebugActivity extends AppCompatActivity {

    private Button crashBtn;
    private TextView timeTv;
    private Switch timeSw;

    private void initView() {
        findViewById(R.id.back_tv).setOnClickListener(view -> {
            finish();
        });

        String debugTime = SharedUtil.getString(this, "key_analyze_debug_time", "");
        // The switch starts checked only when the saved value is exactly "1"; a missing key reads
        // as "" and leaves it unchecked.
        timeSw.setChecked(!TextUtils.isEmpty(debugTime) && TextUtils.equals("1", debugTime));
        // Deliberately crashes the app to test crash reporting
        crashBtn.setOnClickListener(view -> {
            int i = 1 / 0;
        });

        resetTextAndSw();
        timeSw.setOnClickListener(view -> {
            // The new state is saved before the label is refreshed, because resetTextAndSw reads
            // the saved value, not the switch.
            SharedUtil.putString(InnerEventDebugActivity.this, "key_analyze_debug_time", timeSw.isChecked() ? "1" : "0");
            resetTextAndSw();
        });
    }

    /**
     * Any saved value other than "1", including "0" or a missing key, shows the second, default
     * text.
     */
    private void resetTextAndSw() {
        if (TextUtils.equals(SharedUtil.getString(InnerEventDebugActivity.this, "key_analyze_debug_time", ""), "1")) {
            timeTv.setText("时间已重置为1min");
        } else {
            timeTv.setText("当前未设置，默认时间为30min");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_event_debug);
        crashBtn = findViewById(R.id.crash_btn);
        timeTv = findViewById(R.id.time_setting_tv);
        timeSw = findViewById(R.id.time_sw);

        initView();
    }
}
