package net.melsafen.jhub.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

import net.melsafen.jhub.CharkhoneSdkApp;

/**
 * Reads the app's manifest meta-data and package file.
 */
public class AppInfoReader {

    /**
     * Returns null when the meta-data cannot be read and -1 when the key is absent.
     */
    public static Integer getMetaDataInt(Context context, String name) {
        try {
            // A manifest without meta-data gives a null Bundle; the exception that follows is
            // caught and null is returned. A value stored under another type also yields -1.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(name, -1);
        } catch (Exception e) {
            Log.e(CharkhoneSdkApp.TAG, "unable to get " + name + " from manifest", e);
            return null;
        }
    }

    /**
     * Length of the installed package file, or null when it cannot be read.
     */
    public static Long getAppSize(Context context) {
        try {
            File packageFile = new File(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
            // File.length gives 0 for a missing file, so a missing file is turned into the null
            // result instead.
            if (!packageFile.isFile()) {
                throw new IllegalStateException("no package file at " + packageFile);
            }
            return packageFile.length();
        } catch (Exception e) {
            Log.e(CharkhoneSdkApp.TAG, "unable to get application size", e);
            return null;
        }
    }
}
