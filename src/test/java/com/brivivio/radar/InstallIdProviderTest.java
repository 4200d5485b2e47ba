/*
 * Checks that InstallIdProvider hands out one upper-case UUID per install, kept in a static field
 * and in the "AppManager" preferences under "id". Before each test, and again mid-test, restart()
 * sets that static field to null by reflection, so the next call must read the preferences as
 * after a process restart.
 */
package com.brivivio.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class InstallIdProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the provider uses, opened here so tests can seed or read the
     * stored id.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("AppManager", Context.MODE_PRIVATE);

    /** What the app remembers only while it runs is forgotten, as when it restarts. */
    @Before
    public void restart() throws ReflectiveOperationException {
        Field installId = InstallIdProvider.class.getDeclaredField("installId");
        installId.setAccessible(true);
        installId.set(null, null);
    }

    @Test
    public void oneUpperCaseIdKeptAcrossCallsAndRestarts() throws Exception {
        String id = InstallIdProvider.getInstallId(context);
        // Parsing with UUID.fromString and upper-casing the result gives back the same string only
        // if the id is a well-formed UUID already in upper case.
        assertEquals(id, UUID.fromString(id).toString().toUpperCase());
        assertEquals(id, InstallIdProvider.getInstallId(context));
        assertEquals(id, preferences.getString("id", null));

        restart();
        assertEquals(id, InstallIdProvider.getInstallId(context));
    }

    @Test
    public void aStoredIdIsReadUpperCaseAndABadOneReplaced() throws Exception {
        String stored = UUID.randomUUID().toString();
        preferences.edit().putString("id", stored).commit();
        // A valid lower-case stored id is kept but returned upper-cased.
        assertEquals(stored.toUpperCase(), InstallIdProvider.getInstallId(context));

        restart();
        // A stored value that isn't a UUID is replaced by a newly generated id, which is also
        // written back under "id".
        preferences.edit().putString("id", "not-a-uuid").commit();
        String id = InstallIdProvider.getInstallId(context);
        assertNotEquals("not-a-uuid", id);
        assertEquals(id, UUID.fromString(id).toString().toUpperCase());
        assertEquals(id, preferences.getString("id", null));
    }
}
