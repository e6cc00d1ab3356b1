/*
 * Schedules, reschedules and cancels alarm notifications through AlarmManager, keeping each
 * alarm's data in DataSource under the same integer id that keys the system alarm. init must run
 * first, because it stores the receiver class that every alarm intent targets. Setting an alarm
 * saves the record and then registers it; cancelling deletes the record, then the system alarm and
 * any shown notification. The object also holds process-wide flags: a paused state, and which
 * notification, if any, launched the app.
 */
package com.minovex.unity.notification

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat

object MinovexNotification {
    private var isDebug = false

    @JvmStatic
    var fromNotification = false
        private set

    @JvmStatic
    var notificationId = ""
        private set

    @JvmStatic
    var notificationTxtKey = ""
        private set

    private var isGaming = false

    /**
     * Thirty minutes in milliseconds (1,800,000); resetAllAlarm treats alarms overdue by more than
     * this as lost.
     */
    private var maxDelayTime:Long = 30 * 60 * 1000
    fun init(application: Application, isDebug:Boolean,receiverCls:Class<*>,activityCls:Class<*>,listener:IAnalyzeListener){
        this.isDebug = isDebug
        this.receiverCls = receiverCls
        this.activityCls = activityCls
        AnalyzeUtils.setListener(listener)
        application.registerActivityLifecycleCallbacks(AlarmActivityLifecycleCallbacks)
    }

    fun isDebug():Boolean{
        return isDebug
    }

    private var receiverCls: Class<*>? = null

    var activityCls: Class<*>? = null
        private set

    fun registAlarm(context: Context, entity: AlarmEntity) {
        val intent = getIntent(context)
        intent.putExtra("id", entity.id)
        registAlarm(context, entity.id, intent, entity.time,entity.txtKey)
    }

    private fun getIntent(context: Context):Intent{
        val intent = Intent()
        intent.action = "android.intent.action.minovex.notification"
        // receiverCls is set only by init, so building an intent before init throws.
        intent.setClass(context, receiverCls!!)
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        return intent
    }


    /**
     * Re-registers every stored alarm whose time has passed. With the 30 minute limit, an alarm 45
     * minutes overdue gives lossTime 45, goes through delay from now minus 30 minutes and sends a
     * Lose event; an alarm 10 minutes overdue goes through delaySave instead. Alarms that isDead
     * reports are cancelled, and the rest are rescheduled and collected.
     */
    fun resetAllAlarm(context: Context) {
        val currentTime = System.currentTimeMillis()
        var hasOutOfTime = false
        val list = ArrayList<AlarmEntity>()
        DataSource.getAllEntity(context).forEach {
            if(it.time<=currentTime){
                val lastTime = it.time
                // Whole minutes overdue, truncated by integer division.
                val lossTime = (currentTime - it.time )/(60 * 1000)
                if(it.time<=currentTime-maxDelayTime){
                    it.delay(currentTime-maxDelayTime)
                    sendDelayEvents(context,it,lossTime,AnalyzeType.Lose)
                }else{
                    it.delaySave(lastTime)
                }
                if(it.isDead()){
                    cancelAlarm(context,it.id)
                }else{
                    val intent = getIntent(context)
                    intent.putExtra("id", it.id)
                    registAlarm(context, it.id, intent, it.time,it.txtKey)
                    list.add(it)
                    hasOutOfTime = true
                }
            }
        }
        // Only when at least one alarm was rescheduled are the collected alarms saved in one batch
        // and a single Set event sent.
        if(hasOutOfTime){
            DataSource.saveAlarms(context,list)
            val paramsSetMap = hashMapOf<String, String>().apply {
                put("txt_key", "void")
                put("push_id", "void")
            }
            AnalyzeUtils.sendEvent(context, AnalyzeType.Set,paramsSetMap)
        }
    }

    private fun sendDelayEvents(context: Context?,entity: AlarmEntity,lossTime:Long,analyzeType: AnalyzeType){
        val paramsSetMap = hashMapOf<String, String>().apply {
            put("txt_key", entity.txtKey)
            // Integer division drops the last digit; for example, id 1234 gives "123".
            put("push_id", (entity.id / 10).toString())
            put("delay",lossTime.toString())
        }
        AnalyzeUtils.sendEvent(context!!, analyzeType,paramsSetMap)
    }

    @JvmStatic
    fun cancelAlarm(context: Context, id: Int) {
        DataSource.deleteEntity(context, id)
        unregistAlarm(context, id)
    }

    fun setAlarm(context: Context, entity: AlarmEntity) {
        DataSource.saveAlarm(context, entity)
        val intent = getIntent(context)
        intent.putExtra("id", entity.id)
        registAlarm(context, entity.id, intent, entity.time,entity.txtKey)
    }

    @JvmStatic
    fun setAlarm(
        context: Context,
        id: Int,
        time: Long,
        title: String,
        content: String,
        txtKey: String,
        loopType: Int,
        deadline: Long
    ) {
        val entity = AlarmEntity(
            id,
            title,
            content,
            time,
            txtKey,
            loopType,
            deadline,
            0,
            version = AlarmSetting.LOCAL_NOTI_VERSION,
        )
        setAlarm(context, entity)
    }

    /**
     * Rebuilds an intent like the one registAlarm uses and asks AlarmUtils for a PendingIntent
     * with the same id, so that AlarmManager.cancel can match the registered alarm. Does nothing
     * if no AlarmManager is available.
     */
    private fun unregistAlarm(context: Context, id: Int) {
        (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.also { alarmManager ->
            val intent = getIntent(context)
            intent.putExtra("id", id)
            val pendingIntent =
                AlarmUtils.getImmutableBroadcastIntent(
                    context,
                    id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            alarmManager.cancel(pendingIntent)
            // 移除通知
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
        }
    }



    private fun registAlarm(
        context: Context,
        id: Int,
        intent: Intent,
        time: Long,
        txtKey: String
    ) {
        // AlarmManager replaces an alarm whose PendingIntent is equal, so registering the same id
        // again moves its alarm rather than adding a second one.
        val pendingIntent = AlarmUtils.getImmutableBroadcastIntent(
            context,
            id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.also { alarmManager ->
            try {
                // From API 31, exact alarms need permission; without it the alarm falls back to an
                // inexact one that may fire later. Any scheduling exception is printed and
                // swallowed, and the stored record stays in place.
                if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
                    AlarmManagerCompat.setAndAllowWhileIdle(
                        alarmManager,
                        AlarmManager.RTC_WAKEUP,
                        time,
                        pendingIntent
                    )
                } else {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        time,
                        pendingIntent
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    @JvmStatic
    fun pause(context: Context) {
        // Only sets the flag that isGaming returns; the context is not used.
        isGaming = true
    }

    @JvmStatic
    fun resume(context: Context) {
        isGaming = false
    }

    @JvmStatic
    fun resetLaunchFromNotification(){
        // Clears only the flag; notificationId and notificationTxtKey keep their last values.
        fromNotification = false
    }


    fun launchFromNotification(txtKey:String,id:String) {
            fromNotification = true
            notificationId = id
            notificationTxtKey = txtKey
    }

    /**
     * A missing serialNumber defaults to -1, and -1 / 10 is 0 in Kotlin, so the id becomes "0".
     */
    fun onActivityCreate(context: Context, intent: Intent) {
        intent.let {
            val fromNotification = it.getBooleanExtra("isFromNotification", false)
            if (fromNotification) {
                val serialNumber = it.getIntExtra("serialNumber", -1)
                val txtKey = it.getStringExtra("txtKey")
                launchFromNotification(txtKey ?: "",(serialNumber / 10).toString())
            }
        }
    }

    /**
     * Same extraction as onActivityCreate, for an intent delivered to an activity that is already
     * running; a null intent is ignored.
     */
    fun onNewIntent(intent: Intent?) {
        intent ?: return
        val fromNotification = intent.getBooleanExtra("isFromNotification", false)
        if (fromNotification) {
            val serialNumber = intent.getIntExtra("serialNumber", -1)
            val txtKey = intent.getStringExtra("txtKey")
            launchFromNotification(txtKey ?: "",(serialNumber / 10).toString())
        }
    }

    fun onReceiveAlarm(context: Context?, intent: Intent?) {

        AlarmReceiver.onReceive(context, intent)
    }

    /**
     * Milliseconds, subtracted from the current time in resetAllAlarm.
     */
    fun setMaxDelayTime(delayTime:Long){
        this.maxDelayTime = delayTime
    }

    fun isGaming():Boolean{
        return isGaming
    }
}
