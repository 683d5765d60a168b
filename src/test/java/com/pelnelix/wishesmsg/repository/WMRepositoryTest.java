package com.pelnelix.wishesmsg.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Cache;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import com.pelnelix.wishesmsg.TestSupport;
import com.pelnelix.wishesmsg.model.RequestModel;
import com.pelnelix.wishesmsg.model.ResponseModel;
import com.pelnelix.wishesmsg.model.VGException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static void loadCategories(BaseRepository repository) {
        List<ResponseModel> answers = new ArrayList<>();
        repository.setCallback(new BaseRepository.WMCallback() {
            @Override
            public void loadDataSuccess(ResponseModel responseModel) {
                answers.add(responseModel);
            }

            @Override
            public void onError(VGException vgException) {
            }
        });
        RequestModel model = new RequestModel();
        model.setAction(1);
        repository.request(model);
        TestSupport.waitFor("categories", () -> !answers.isEmpty());
    }

    @Test
    public void requestsShareOneQueueAndItsThreads() {
        BaseRepository repository = WMRepository.getRepository();
        loadCategories(repository);
        long threads = networkThreads();
        loadCategories(repository);
        loadCategories(repository);
        assertEquals(threads, networkThreads());
    }

    @Test
    public void minutesDifferenceTruncates() {
        long now = Calendar.getInstance().getTimeInMillis();
        assertEquals(2, WMRepository.getMinutesDifference(now - 150000));
        assertEquals(0, WMRepository.getMinutesDifference(now - 59000));
    }
}
