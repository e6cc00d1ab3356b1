/*
 * Names the single file, inside a folder of the app's files dir, that holds the accepted ad
 * config, and clears every other file from that folder. Both methods create the folder on the way,
 * so the returned path can be written to at once.
 */
package com.minovex.adsdk.mediation;

import android.content.Context;

import java.io.File;

/**
 * Where the ad config that passed the checks is kept between starts: one file in its own folder
 * of the app's files dir.
 */
public class MediationConfigRepository {
    private static final String CONFIG_DIR = "minovex_adsdk";
    private static final String AD_CONFIG_FILE_NAME = "ad_config_v1.json";

    private static final MediationConfigRepository sInstance = new MediationConfigRepository();

    public static MediationConfigRepository get() {
        return sInstance;
    }

    public String getAdConfigFilePath(Context context) {
        return new File(getConfigDir(context), AD_CONFIG_FILE_NAME).getAbsolutePath();
    }

    /**
     * Deletes every other file of the folder: configs kept by older versions of the SDK.
     */
    public void deleteOldFile(Context context) {
        File[] files = getConfigDir(context).listFiles();
        // listFiles gives null when the folder can't be listed, and then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only the folder's direct entries are checked. delete fails on a subfolder that is
            // not empty and leaves it in place.
            if (!AD_CONFIG_FILE_NAME.equals(file.getName())) {
                file.delete();
            }
        }
    }

    private File getConfigDir(Context context) {
        File dir = new File(context.getFilesDir(), CONFIG_DIR);
        // mkdirs leaves an existing folder as it is, so it may run on every access.
        dir.mkdirs();
        return dir;
    }
}
