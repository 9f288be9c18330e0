/*
 * Checks that DatabaseHelper.onUpgrade empties stored rows and leaves the tables usable
 * afterwards.
 */
package com.zenlafen.iptv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradeDropsAndRecreatesEveryTable() {
        DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
        store.insertLearnWatch("7001");
        // Calling onUpgrade directly runs the drop-and-recreate path. Inserting a VOD id
        // afterwards proves its table exists again.
        store.onUpgrade(store.getWritableDatabase(), 1, 2);
        assertTrue(store.getLearnWatchIds().isEmpty());
        store.insertVod("2002");
        assertEquals(Arrays.asList("2002"), store.getVodIds());
    }
}
