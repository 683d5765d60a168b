package com.pelnelix.wishesmsg.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WMRepositoryTest {
    private static final long MINUTE = 60 * 1000;

    private static Cache.Entry entry(long serverDate) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = new byte[]{1};
        entry.serverDate = serverDate;
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;
        return entry;
    }

    @Test
    public void invalidateCacheExpiresEntriesOf120MinutesOrMore() {
        DiskBasedCache cache = new DiskBasedCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley"));
        cache.initialize();
        RequestQueue queue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        long now = Calendar.getInstance().getTimeInMillis();
        cache.put("old", entry(now - 120 * MINUTE));
        cache.put("young", entry(now - 120 * MINUTE + 1000));

        WMRepository.invalidateCache(queue, "old");
        WMRepository.invalidateCache(queue, "young");
        WMRepository.invalidateCache(queue, "absent");
        assertTrue(cache.get("old").isExpired());
        assertFalse(cache.get("young").isExpired());
        assertNull(cache.get("absent"));
    }

    @Test
    public void minutesDifferenceTruncates() {
        long now = Calendar.getInstance().getTimeInMillis();
        assertEquals(2, WMRepository.getMinutesDifference(now - 150000));
        assertEquals(0, WMRepository.getMinutesDifference(now - 59000));
    }
}
