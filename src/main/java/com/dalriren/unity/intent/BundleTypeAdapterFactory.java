/*
 * Supplies a Gson type adapter for Bundle and any subclass; returning null for every other type
 * tells Gson to try its next factory.
 */
package com.dalriren.unity.intent;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (TypeAdapter<T>) new BundleTypeAdapter(this, gson);
    }
}
