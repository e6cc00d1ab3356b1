/*
 * Validates analytics events and user properties against fixed naming and size limits, and
 * normalizes event bundle values. Validation runs only when AnalyzeLog.debug is set. Each failure
 * goes through tryThrowException, which throws IllegalArgumentException in debug outside devMode
 * and otherwise logs, so checkParams returns false only when devMode lets the failure through.
 * Error reports are built as Bundles and sent as an event named event_error to the Firebase
 * platform, a name checkParams accepts without checking.
 */
package com.drarania.analyze;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.analyze.event.Event;
import com.drarania.analyze.platform.AnalyzePlatform;
import com.drarania.analyze.util.AnalyzeLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventCheck {

    // 最多25个参数
    private static final int MAX_PARAMS_SIZE = 25;
    // 参数value长度最长100
    private static final int MAX_PARAMS_VALUE_LENGTH = 100;
    // 只能由 A-Z a-z 0-9 _ 组成，必须以字母开头。
    private static final Pattern KEY_REGEX = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*");

    /**
     * These bounds apply to event names and parameter keys alike: a length from 2 to 40 inclusive
     * passes, so "ab" and a 40-character name pass while "a" and a 41-character name fail.
     */
    private static final int MIN_EVENT_NAME_LENGTH = 2;
    private static final int MAX_EVENT_NAME_LENGTH = 40;
    // 事件类型固定为event_error
    private static final String EVENT_ERROR_NAME = "event_error";

    /**
     * Checks the name, its length and pattern, then the bundle size and each key and value,
     * stopping at the first failure; outside debug it returns true without looking at the event.
     */
    protected static boolean checkParams(Event event) {
        if (!AnalyzeLog.debug) {
            return true;
        }

        String eventName = event.getName();
        // Reports sent by sendEvent carry this name, so they skip every check.
        if (EVENT_ERROR_NAME.equals(eventName)) {
            // 已经生成了事件类型为event_error的事件
            return true;
        }
        if (TextUtils.isEmpty(eventName)) {
            tryThrowException("The name cannot be empty");
            // debug is true at this point, so this and the later failure returns give false; they
            // are reached only when tryThrowException logged instead of throwing, which happens in
            // devMode.
            return AnalyzeLog.debug ? false : true;
        }
        if (eventName.length() < MIN_EVENT_NAME_LENGTH
                || eventName.length() > MAX_EVENT_NAME_LENGTH) {
            tryThrowException("The event name length must be between [2,40). error event name:" + eventName);
            return AnalyzeLog.debug ? false : true;
        }
        // matches() needs the whole name to fit the pattern: "event_1" passes, "1event" and
        // "my-event" fail.
        Matcher keyMatcher = KEY_REGEX.matcher(eventName);
        if (!keyMatcher.matches()) {
            tryThrowException("The event name starts with a letter and can contain only letters and numbers and underscores. error event name:" + eventName);
            return AnalyzeLog.debug ? false : true;
        }

        // 最后检查参数
        Bundle bundle = event.getBundle();
        if (bundle == null || bundle.size() == 0) {
            // 参数为空
            return true;
        }
        // Exactly 25 entries still passes; 26 fails.
        if (bundle.size() > MAX_PARAMS_SIZE) {
            // 超出数量限制
            tryThrowException("The maximum number of parameters is " + MAX_PARAMS_SIZE + " pairs. error event name:" + eventName);
            return AnalyzeLog.debug ? false : true;
        }
        // Keys follow the same length and pattern rules as the event name.
        for (String item : bundle.keySet()) {
            if (item.length() < MIN_EVENT_NAME_LENGTH
                    || item.length() > MAX_EVENT_NAME_LENGTH) {
                tryThrowException("The event parameter key length must be between [2,40). event name:" + eventName + " error key:" + item);
                return AnalyzeLog.debug ? false : true;
            }
            Matcher itemMatcher = KEY_REGEX.matcher(item);
            if (!itemMatcher.matches()) {
                tryThrowException("The event key starts with a letter and can contain only letters and numbers and underscores. event name:" + eventName + " error key:" + item);
                return AnalyzeLog.debug ? false : true;
            }
            Object value = bundle.get(item);
            // A null value is allowed and skips the type check.
            if (value == null) {
                continue;
            }
            // Only String, Integer, Double and Float pass; a Long fails here unless resetBundle
            // has already rewritten it as a double.
            if (!(value instanceof String) && !(value instanceof Integer) && !(value instanceof Double) && !(value instanceof Float)) {
                tryThrowException("The parameter value must in String\u3001double\u3001int\u3001float. event name:" + eventName + " error key:" + item);
                return AnalyzeLog.debug ? false : true;
            }
        }

        return true;
    }

    /**
     * Throws only when debug is on and devMode is off; otherwise, including every non-debug run,
     * the message is logged under the AnalyzeLog tag and the caller carries on.
     */
    protected static void tryThrowException(String msg) {
        if (AnalyzeLog.debug && !AnalyzeLog.devMode) {
            throw new IllegalArgumentException(msg);
        } else {
            Log.e("AnalyzeLog", msg);
        }
    }

    /**
     * Truncates String values over 100 characters and rewrites Long values as doubles, e.g. a
     * 150-character string keeps its first 100 characters and a Long 5 becomes 5.0. A null event
     * or empty bundle returns at once; other types stay untouched.
     */
    public static void resetBundle(Event event) {
        if (event == null) {
            return;
        }
        Bundle bundle = event.getBundle();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        // Replacements are gathered here and written after the loop, so the bundle is not changed
        // while its key set is iterated; each map is created only once it has an entry.
        HashMap<String, String> strMap = null;
        HashMap<String, Long> longMap = null;
        for (String item : bundle.keySet()) {
            Object value = bundle.get(item);
            if (value == null) {
                continue;
            }
            if (value instanceof String) {
                String stringValue = value.toString();
                if (stringValue.length() > MAX_PARAMS_VALUE_LENGTH) {
                    String newValue = stringValue.substring(0, MAX_PARAMS_VALUE_LENGTH);
                    if (strMap == null) {
                        strMap = new HashMap<>();
                    }
                    strMap.put(item, newValue);
                }
            } else if (value instanceof Long) {
                if (longMap == null) {
                    longMap = new HashMap<>();
                }
                longMap.put(item, ((Long) value).longValue());
            }
        }
        if (strMap != null && !strMap.isEmpty()) {
            for (Map.Entry<String, String> item : strMap.entrySet()) {
                bundle.putString(item.getKey(), item.getValue());
            }
        }
        if (longMap != null && !longMap.isEmpty()) {
            for (Map.Entry<String, Long> item : longMap.entrySet()) {
                // putDouble on the same key replaces the Long instead of adding a second entry.
                bundle.putDouble(item.getKey(), item.getValue().longValue());
            }
        }
    }

    /**
     * Checks a key of at most 24 characters matching KEY_REGEX, a value of at most 36 characters
     * and a count of at most 25. No check returns early, so when nothing throws, every failing
     * rule is logged; key must be non-null because its length is read first.
     */
    public static void checkUserProperty(int count, String key, String value) {
        int MAX_NAME_LENGTH = 24;
        int MAX_VALUE_LENGTH = 36;
        int MAX_ATTRIBUTES = 25;
        if (key.length() > MAX_NAME_LENGTH) {
            tryThrowException("Firebase user attribute names have a maximum length of " + MAX_NAME_LENGTH + "!!!!");
        }
        Matcher itemMatcher = KEY_REGEX.matcher(key);
        if (!itemMatcher.matches()) {
            tryThrowException("The user property key starts with a letter and can contain only letters and numbers and underscores. error key:" + key);
        }
        // A null or empty value skips the length rule.
        if (!TextUtils.isEmpty(value) && value.length() > MAX_VALUE_LENGTH) {
            tryThrowException("Firebase user attribute values have a maximum length of " + MAX_VALUE_LENGTH + "!!!!");
        }
        // count comes from the caller; 25 passes, 26 fails.
        if (count > MAX_ATTRIBUTES) {
            tryThrowException("Firebase supports a maximum of 25 user attributes!!!!");
        }
    }

    @Deprecated
    protected static void sendUserPropertiesError(String propertyName, String reason) {
        // Delegates with params_name set to "unknown".
        EventCheck.sendUserPropertiesError(propertyName, reason, "unknown");
    }

    /**
     * Sends a user property error as an event_error event; a null or empty property name is
     * reported as "unknown".
     */
    protected static void sendUserPropertiesError(String propertyName, String reason, String paramsName) {
        if (TextUtils.isEmpty(propertyName)) {
            propertyName = "unknown";
        }

        Bundle bundle = new Bundle();
        bundle.putString("error_type", "user_properties");
        bundle.putString("error_name", propertyName);
        bundle.putString("error_reason", reason);
        bundle.putString("params_name", paramsName);
        sendEvent(bundle);
    }

    @Deprecated
    private static void sendNameError(String eventName, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", "event");
        // A null or empty name is reported as name_is_empty.
        if (TextUtils.isEmpty(eventName)) {
            bundle.putString("error_name", "name_is_empty");
        } else {
            bundle.putString("error_name", eventName.substring(0, MAX_EVENT_NAME_LENGTH));
        }
        bundle.putString("error_reason", reason);
        bundle.putString("params_name", "unknown");
        sendEvent(bundle);
    }

    @Deprecated
    private static void sendBundleSizeError(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", "event");
        bundle.putString("error_name", eventName);
        bundle.putString("error_reason", "params_count_too_long");
        bundle.putString("params_name", "unknown");
        sendEvent(bundle);
    }

    @Deprecated
    private static void sendBundleSizeEmptyError(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", "event");
        bundle.putString("error_name", eventName);
        bundle.putString("error_reason", "params_count_is_empty");
        bundle.putString("params_name", "unknown");
        sendEvent(bundle);
    }

    @Deprecated
    private static void sendParamsError(String eventName, String key, String reason) {
        // A null or empty event name is reported as "unknown".
        if (TextUtils.isEmpty(eventName)) {
            eventName = "unknown";
        }
        if (TextUtils.isEmpty(key)) {
            eventName = "unknown";
        }

        Bundle bundle = new Bundle();
        bundle.putString("error_type", "event");
        bundle.putString("error_name", eventName);
        bundle.putString("error_reason", reason);
        bundle.putString("params_name", key);
        sendEvent(bundle);
    }

    /**
     * Wraps the bundle in an event_error event for the Firebase platform and sends it at once.
     */
    private static void sendEvent(Bundle bundle) {
        new Event.Builder(EVENT_ERROR_NAME)
                .setBundle(bundle)
                .setPlatform(AnalyzePlatform.FIREBASE)
                .build()
                .send();
    }
}
