/*
 * When a notification is cleared, logs the id that e_2.a returns for the intent and does nothing
 * else.
 */
package com.minovex.push.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.util.c_2;
import com.minovex.push.util.e_2;

/**
 * 当通知被滑动清除或者侧滑清除的时候触发的广播接收器
 *
 */
public class MinovexPushDeleteReceive extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        c_2.a("notification delete hmsId:" + e_2.a(intent));
    }

}
