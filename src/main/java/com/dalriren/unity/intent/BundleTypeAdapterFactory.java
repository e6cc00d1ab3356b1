package com.dalriren.unity.intent;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.M;
import com.google.gson.N;

public class BundleTypeAdapterFactory implements N {

    /**
     * Only Bundle and its subclasses get an adapter; every other type yields null.
     */
    @Override
    public <T> M<T> create(Gson gson, com.google.gson.reflect.a_2<T> type) {
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (M<T>) new BundleTypeAdapter(this, gson);
    }
}
