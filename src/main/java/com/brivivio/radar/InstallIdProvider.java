/*
 * Returns a per-install ID as an uppercase UUID string. It is read from shared preferences or
 * generated and saved there, then cached for the process.
 */
package com.brivivio.radar;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallIdProvider {
    /**
     * Static cache; the synchronized getter guards both its null check and its first assignment.
     */
    private static String installId;

    public synchronized static String getInstallId(Context context) {
        if (installId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "AppManager", Context.MODE_PRIVATE);

            try {
                // A stored value that is not a valid UUID throws, leaving installId null, so a new
                // one is generated below.
                installId = UUID.fromString(sharedPrefs.getString("id", "")).toString().toUpperCase();
            } catch (IllegalArgumentException e) {
                // The stored value is missing or is not a valid UUID
            }

            if (installId == null) {
                installId = UUID.randomUUID().toString().toUpperCase();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("id", installId);
                editor.apply();
            }
        }

        return installId;
    }
}
