/*
 * Stores alarm records as one JSON array string in SpUtils under a single key, and converts
 * between its objects and AlarmEntity. Every public call reads the whole array afresh and edits it
 * in memory; the writing calls then store the whole array back. Lookups match on the integer "id"
 * field, and writes either update the matching object in place or append a new one.
 */
package com.minovex.unity.notification

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object DataSource {
    fun getAllEntity(context: Context): List<AlarmEntity> {
        return getJsonArray(context).let {
            val list = mutableListOf<AlarmEntity>()
            for (i in 0 until it.length()) {
                val jsonObject = it.getJSONObject(i)
                list.add(toEntity(jsonObject))
            }
            list
        }
    }

    fun getEntity(context: Context, id: Int): AlarmEntity? {
        val jsonArray = getJsonArray(context)
        findEntity(context, id, jsonArray)?.let {
            return toEntity(it)
        } ?: return null
    }

    fun deleteEntity(context: Context, id: Int) {
        val jsonArray = getJsonArray(context)
        val newArray = JSONArray()
        // An empty store is left as it is, and nothing is written.
        if (jsonArray.length() == 0) {
            return
        }
        // Copies every object whose id differs, so all duplicates of the id are dropped; for
        // example, ids [3, 5, 3] with id 3 leave [5].
        for (index in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(index)
            if (jsonObject.optInt("id") != id) {
                newArray.put(jsonObject)
            }
        }
        saveJsonArray(context, newArray)
    }

    /**
     * Upserts each alarm into one array and saves once at the end; if an id repeats in the input,
     * the same object is updated again, so the last alarm wins.
     */
    fun saveAlarms(context: Context, alarms: List<AlarmEntity>) {
        val jsonArray = getJsonArray(context)
        alarms.forEach { alarm ->
            val jsonObject = findEntity(context, alarm.id, jsonArray) ?: JSONObject().also {
                jsonArray.put(it)
            }
            // Only these keys are written. Other keys on an existing object, such as loopType and
            // deadline, keep their stored values, and a new object gets toEntity's defaults for
            // them.
            jsonObject.put("id", alarm.id)
            jsonObject.put("title", alarm.title)
            jsonObject.put("content", alarm.content)
            jsonObject.put("time", alarm.time)
            jsonObject.put("txtKey", alarm.txtKey)
            jsonObject.put("pushType", alarm.pushType)
            jsonObject.put("version", alarm.version)

        }
        saveJsonArray(context, jsonArray)
    }

    /**
     * Same upsert as the List overload; Kotlin picks this one for an ArrayList argument because it
     * is the more specific type.
     */
    fun saveAlarms(context: Context, alarms: ArrayList<AlarmEntity>) {
        val jsonArray = getJsonArray(context)
        alarms.forEach { alarm ->
            val jsonObject = findEntity(context, alarm.id, jsonArray) ?: JSONObject().also {
                jsonArray.put(it)
            }
            jsonObject.put("id", alarm.id)
            jsonObject.put("title", alarm.title)
            jsonObject.put("content", alarm.content)
            jsonObject.put("time", alarm.time)
            jsonObject.put("txtKey", alarm.txtKey)
            jsonObject.put("pushType", alarm.pushType)
            jsonObject.put("version", alarm.version)

        }
        saveJsonArray(context, jsonArray)
    }




    fun saveAlarm(context: Context, alarm: AlarmEntity) {
        val jsonArray = getJsonArray(context)
        val jsonObject = findEntity(context, alarm.id, jsonArray) ?: JSONObject().also {
            jsonArray.put(it)
        }
        // Writes loopType and deadline but not pushType or version, so those keep their stored
        // values, or read back as 0 on a new object.
        jsonObject.put("id", alarm.id)
        jsonObject.put("title", alarm.title)
        jsonObject.put("content", alarm.content)
        jsonObject.put("time", alarm.time)
        jsonObject.put("txtKey", alarm.txtKey)
        jsonObject.put("loopType", alarm.loopType)
        jsonObject.put("deadline", alarm.deadline)
        saveJsonArray(context, jsonArray)
    }



    /**
     * Returns the object held inside the array, not a copy, so callers that put into it change the
     * array they later save. When no array is passed, the store is read again. An object without
     * an id reads as 0 through optInt.
     */
    private fun findEntity(context: Context, id: Int, jsonArray: JSONArray? = null): JSONObject? {
        val transformArray = jsonArray ?: getJsonArray(context)
        for (index in 0 until transformArray.length()) {
            val jsonObject = transformArray.getJSONObject(index)
            if (jsonObject.optInt("id") == id) {
                return jsonObject
            }
        }
        return null
    }


    private fun getJsonArray(context: Context): JSONArray {
        val jsonStr = SpUtils.getString(context, "game-alarm-entity", "[]")
        return JSONArray(jsonStr)
    }

    private fun saveJsonArray(context: Context, jsonArray: JSONArray) {
        SpUtils.putString(context, "game-alarm-entity", jsonArray.toString())
    }

    /**
     * Missing keys fall back to defaults: 0 for id, time, loopType, pushType and version, and -1
     * for deadline.
     */
    private fun toEntity(jsonObject: JSONObject): AlarmEntity {
        val id = jsonObject.optInt("id")
        val title = jsonObject.optString("title")
        val content = jsonObject.optString("content")
        val time = jsonObject.optLong("time")
        val loopType = jsonObject.optInt("loopType", 0)
        val deadline = jsonObject.optLong("deadline", -1)
        val pushType = jsonObject.optInt("pushType", 0)
        val version = jsonObject.optInt("version",0)
        val txtKey = if (jsonObject.has("txtKey")) {
            jsonObject.optString("txtKey")
        } else {
            ""
        }
        return AlarmEntity(id, title, content, time, txtKey, loopType, deadline,pushType,version)
    }
}
