/*
 * Parses JSON sent from Unity into LocalPushModel objects and schedules each one as a local
 * notification. schedulePush first rejects a model with an empty id or no content. It then turns
 * each keyed LocalContentModel into a NotificationContentEntity, resolving drawable names to
 * resource ids through getContext. The entities and the model's timing fields are fed to a
 * builder, and the built object is handed off. The resource context is the Application stored by
 * setContext, or UnityPlayer.currentActivity while none is set.
 */
package com.drarania.unity.push.localpush;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarania.unity.push.PushUnityHelper;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r8.e;

public class LocalPushHelper {

    /**
     * One shared instance serves both parse methods and is exposed through getGson.
     */
    private static final Gson gson = new Gson();

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson builds LocalPushModel
     * elements rather than generic maps.
     */
    private static final Type localPushListType = new TypeToken<List<LocalPushModel>>() {
    }.getType();

    /**
     * Static and written only by setContext; while it is null, drawable lookups need a live Unity
     * activity.
     */
    private static Application sContext;

    public static void addMultiLocalPush(String jsonData) {
        try {
            PushUnityHelper.i("addMultiLocalPush：" + jsonData);
            // Any exception while parsing or scheduling a later element ends the loop through the
            // catch below, while elements already scheduled stay scheduled.
            List<LocalPushModel> list = getGson().fromJson(jsonData, localPushListType);
            for (LocalPushModel localPushModel : list) {
                schedulePush(localPushModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addSingleLocalPush(String jsonData) {
        try {
            PushUnityHelper.i("addSingleLocalPush：" + jsonData);
            LocalPushModel localPushModel = getGson().fromJson(jsonData, LocalPushModel.class);
            schedulePush(localPushModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Context getContext() {
        // The stored Application takes priority; an activity is used only as a fallback.
        return sContext == null ? UnityPlayer.currentActivity : sContext;
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * picPath is a drawable resource name looked up in the app's own package, not a file path.
     */
    private static int getResIdFromDrawable(String picPath) {
        ApplicationInfo appInfo = LocalPushHelper.getContext().getApplicationInfo();
        // Resources.getIdentifier returns 0 when no drawable has that name, which is why callers
        // only apply ids above zero.
        return LocalPushHelper.getContext().getResources()
                .getIdentifier(picPath, "drawable", appInfo.packageName);
    }

    public static void removeAllLocalPush() {
        e.j();
    }

    public static void removeLocalPush(String id) {
        // TextUtils.isEmpty treats both null and "" as empty, so either logs and returns without
        // removing anything.
        if (TextUtils.isEmpty(id)) {
            PushUnityHelper.i("deleteLocalPush：fail push id is empty");
            return;
        }
        e.k(id);
    }

    private static void schedulePush(LocalPushModel localPushModel) {
        // A model with no id is dropped with a log instead of throwing, so one bad entry in
        // addMultiLocalPush does not stop the rest.
        if (TextUtils.isEmpty(localPushModel.getId())) {
            PushUnityHelper.i("schedulePush：fail push id is empty");
            return;
        }
        Map<String, LocalContentModel> contentMap = localPushModel.getContentMap();
        if (contentMap == null || contentMap.isEmpty()) {
            PushUnityHelper.i("schedulePush：fail push because content is empty");
            return;
        }
        // Output keys mirror the input content map one to one, so the same keys select content
        // after scheduling.
        Map<String, NotificationContentEntity> map = new HashMap<>();
        for (Map.Entry<String, LocalContentModel> entry : contentMap.entrySet()) {
            NotificationContentEntity contentEntity = new NotificationContentEntity();

            String key = entry.getKey();
            LocalContentModel localContentModel = entry.getValue();

            contentEntity.M(key);
            contentEntity.L(localContentModel.getContent());
            contentEntity.W(localContentModel.getTitle());

            // Optional images are set only when the name is non-empty and resolves; otherwise the
            // entity keeps its default for that field.
            if (!TextUtils.isEmpty(localContentModel.getLargeIcon())) {
                int resId = getResIdFromDrawable(localContentModel.getLargeIcon());
                if (resId > 0) {
                    contentEntity.S(resId);
                }
            }

            if (!TextUtils.isEmpty(localContentModel.getContentImage())) {
                int resId = getResIdFromDrawable(localContentModel.getContentImage());
                if (resId > 0) {
                    contentEntity.O(resId);
                }
            }

            contentEntity.V(localContentModel.getSound());
            contentEntity.F(localContentModel.getBgColor());
            contentEntity.J(localContentModel.getBtnBgColor());
            contentEntity.K(localContentModel.getBtnContent());

            if (!TextUtils.isEmpty(localContentModel.getBgImage())) {
                int resId = getResIdFromDrawable(localContentModel.getBgImage());
                if (resId > 0) {
                    contentEntity.H(resId);
                }
            }

            contentEntity.X(localContentModel.isVibrate());
            contentEntity.Q(localContentModel.isFloat());

            map.put(entry.getKey(), contentEntity);
        }

        t8.a_2 localPush = new t8.a_2.a_3()
                .e(localPushModel.isRepeat())
                .b(map)
                .f(localPushModel.getId())
                .g(localPushModel.getAlarmTime())
                .h(localPushModel.getRepeatInterval())
                .d(localPushModel.getExtension())
                .c(localPushModel.getDisturbType())
                .a();
        h8.e.t(localPush);
    }

    public static void setContext(Application context) {
        LocalPushHelper.sContext = context;
    }
}
