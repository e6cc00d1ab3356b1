/*
 * Shows the whole log text from LogTxtUtil.getAllLog, read once in onCreate. On download, it
 * writes that snapshot to minovex_ad_log.txt in the app's external files directory on an IO
 * thread, then shows the path or the error on the main thread. The isDownload flag blocks a second
 * write while one is running.
 */
package com.minovex.adsdk.debug;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.adsdk.R;
import com.minovex.adsdk.common.util.LogTxtUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AdLogActivity extends AppCompatActivity {

    private static final String LOG_FILE_PATH = "/minovex_ad_log.txt";
    private TextView mLogFileTv;
    private String mAllLog;
    private boolean isDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_log);
        mLogFileTv = findViewById(R.id.log_file_tv);


        // This is a snapshot; log lines added later appear neither on screen nor in the download
        // until the activity is recreated.
        mAllLog = LogTxtUtil.getAllLog();
        findViewById(R.id.back_tv).setOnClickListener(v -> AdLogActivity.this.finish());
        ((TextView)findViewById(R.id.log_tv)).setText(mAllLog);
        findViewById(R.id.download_tv).setOnClickListener(v -> downloadLog());
    }

    @SuppressLint("CheckResult")
    private void downloadLog() {
        // An empty log writes nothing and gives no message.
        if (TextUtils.isEmpty(mAllLog)) {
            return;
        }
        if (isDownload) {
            Toast.makeText(this, "下载中，请稍后. . .", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set on the main thread before subscribing, and cleared in both the success and error
        // callbacks, which also run on the main thread.
        isDownload = true;

        Observable.<File>create(emitter -> {
            // Each download overwrites the same file. An exception thrown inside this block,
            // including an I/O failure, reaches the error callback.
            File file = new File(getExternalFilesDir("").getPath() + LOG_FILE_PATH);
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                // getBytes uses the platform default charset.
                bos.write(mAllLog.getBytes());
                bos.flush();
            }
            emitter.onNext(file);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    isDownload = false;
                    mLogFileTv.setText("已下载，文件位置为：" + file.getAbsolutePath());
                }, throwable -> {
                    Toast.makeText(this, "下载失败：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    isDownload = false;
                });
    }
}
