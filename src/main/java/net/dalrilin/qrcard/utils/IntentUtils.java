package net.dalrilin.qrcard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Tells whether an installed activity can take an intent, such as a call to a Skype component.
 */
public class IntentUtils {

    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        return !ctx.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
