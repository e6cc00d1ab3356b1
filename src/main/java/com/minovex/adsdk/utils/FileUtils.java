/*
 * Reads whole files into memory: text files from storage or assets, decoded as UTF-8, and a
 * Java-serialized object from the files dir. Every failure, a missing file included, becomes null,
 * so null is the only sign of failure.
 */
package com.minovex.adsdk.utils;

import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.common.AppStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads config files from the app's storage and assets; each read gives null when the file can't
 * be read.
 */
public class FileUtils {

    public static String readLocalFileContent(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            // An empty file returns an empty string, not null.
            return null;
        }
    }

    public static String readAssetFileContent(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The object serialized in the app's files dir under fileName.
     */
    public static Object read(String fileName) {
        Application application = AppStatus.getInstance().getApplication();
        if (application == null) {
            return null;
        }
        File file = new File(application.getFilesDir(), fileName);
        // Catching Exception also covers ClassNotFoundException, so an object whose class can't be
        // found reads as null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding only after the whole read keeps a multi-byte character intact where a 4096-byte
        // chunk boundary would split it.
        return out.toString("UTF-8");
    }
}
