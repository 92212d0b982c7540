/*
 * The tests check the clid store of the library's ClidManager. The clids in the manifest are in
 * the store after start and come back row by row through SearchLibContentProvider's clids URI. The
 * provider picks the application for a type by its trust state, and a removal made in one
 * CommonPreferences reaches another copy through the bundle it sends.
 */
package ru.yandex.common.clid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.yandex.searchlib.SearchLibContentProvider;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.SearchLibTestApplication;

/**
 * The clids of the manifest in the clid store after the program's start, as other apps read them
 * through the library's content provider, and how the store picks among the apps' clids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SearchLibTestApplication.class)
public class ClidProviderTest {

    /**
     * The identity under which every clid in these tests is stored and queried.
     */
    private static final String IDENTITY = "ru.yandex.searchplugin";

    @Test
    public void manifestClidsStandInTheStoreAndComeBackThroughTheContentProvider() throws Exception {
        final String pkg = RuntimeEnvironment.getApplication().getPackageName();
        final ClidManager clidManager = SearchLibInternalCommon.getClidManager();
        clidManager.getLocalClids();
        assertTrue(clidManager.isApplicationTrusted(pkg));
        assertEquals("2100002", clidManager.getProvider().getClid(IDENTITY, "bar", pkg).getClid());

        final Map<String, String> clids = new HashMap<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SearchLibContentProvider.getClidsUri(pkg), null, null, null, null)) {
            assertNotNull(cursor);
            // Every row must belong to IDENTITY and this package. Rows are collected by type, so
            // the map comparison below fails on any missing or extra type.
            while (cursor.moveToNext()) {
                assertEquals(IDENTITY, cursor.getString(SearchLibContentProvider.Clids.INDEX_IDENTITY));
                assertEquals(pkg, cursor.getString(SearchLibContentProvider.Clids.INDEX_APPLICATION));
                clids.put(cursor.getString(SearchLibContentProvider.Clids.INDEX_TYPE),
                        cursor.getString(SearchLibContentProvider.Clids.INDEX_CLID));
            }
        }
        final Map<String, String> expected = new HashMap<>();
        expected.put("startup", "2100001");
        expected.put("bar", "2100002");
        expected.put("widget", "2100003");
        expected.put("label", "2100004");
        expected.put("application", "2100005");
        assertEquals(expected, clids);
    }

    @Test
    public void barGoesToTheTrustedAppWithTheNewestLibraryAndClidToTheEarliestInstall() throws Exception {
        final String pkg = RuntimeEnvironment.getApplication().getPackageName();
        final ClidManager clidManager = SearchLibInternalCommon.getClidManager();
        final ClidProvider provider = clidManager.getProvider();
        // other.app gets its own bar clid, so the provider now has two applications to choose from
        // for the bar.
        clidManager.insertOrUpdateClids(Collections.singletonList(
                new ClidItem(IDENTITY, "bar", "other.app", 500, Long.MAX_VALUE - 1, "3000002")));

        clidManager.setApplicationState("other.app", ClidManager.APP_ACTIVE);
        assertEquals("other.app", provider.getMaxVersionApplication(IDENTITY, "bar"));
        // As the test name states, other.app is chosen as the newest library, while the active
        // clid stays the application's own 2100002.
        assertEquals("2100002", provider.getActiveClid(IDENTITY, "bar").getClid());

        // Once other.app is untrusted it is skipped, and this package becomes the application
        // picked for the bar.
        clidManager.setApplicationState("other.app", ClidManager.APP_UNTRUSTED);
        assertEquals(pkg, provider.getMaxVersionApplication(IDENTITY, "bar"));
    }

    @Test
    public void keysRemovedTogetherAreAllRemovedInTheOtherAppsCopy() {
        final Bundle[] sent = new Bundle[1];
        // The override captures the update bundle in sent instead of sending it, so the test can
        // apply it to the other copy by hand.
        final CommonPreferences own = new CommonPreferences(RuntimeEnvironment.getApplication(), "common") {
            @Override
            void sendUpdatePreferenceIntent(@NonNull String filename, @NonNull Bundle bundle) {
                sent[0] = bundle;
            }
        };
        final CommonPreferences other = new CommonPreferences(RuntimeEnvironment.getApplication(), "other");
        other.edit().putString("a", "1").putString("b", "2").putString("c", "3").commit();

        // Both keys are removed in one commit, so the single bundle must carry both removals:
        // after it is applied, only "c" may remain.
        own.edit().remove("a").remove("b").commit();
        other.updateFromBundle(sent[0]);
        assertEquals(Collections.singleton("c"), other.getAll().keySet());
    }
}
