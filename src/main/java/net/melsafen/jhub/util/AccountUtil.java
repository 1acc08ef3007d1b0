package net.melsafen.jhub.util;

import android.content.Context;

import net.melsafen.jhub.CharkhoneSdkApp;

/**
 * The SDK's signed-in account, kept in the SDK's own SharedPreferences.
 */
public class AccountUtil {
    public static final String PREFERENCES_NAME = "CH_SDK_ACCOUNT";

    /**
     * Forgets the signed-in account.
     */
    public static void removeAccount() {
        // Clears every key in this file. apply writes to disk in the background, while later reads
        // see the cleared values at once.
        CharkhoneSdkApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
