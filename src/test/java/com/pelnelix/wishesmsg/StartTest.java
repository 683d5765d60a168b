/*
 * Tests app start: the splash's three-second hand-off to Home and its categories, the first run's
 * stored country and push topic subscriptions, and the stored device id. pendingTopicOperations
 * reads the library's queue of unconfirmed topic operations. With it the topic test sees each
 * subscription the app requests, compares queue snapshots across starts, and checks that stored
 * topic ids stop further requests.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithTheServersCategories() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2.9 s no activity has started yet; the next 100 ms reaches 3 s, and MainActivity is
        // launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.categoryRecycleView);
        TestSupport.waitFor("categories", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Birthday", "Anniversary", "Good Morning", "New Year", "Get Well Soon",
                "New Baby Birth"), TestSupport.categoryTitles(main));
        // A category row renders as just its title.
        assertEquals("Birthday", TestSupport.row(list, 0));
    }

    private static String pendingTopicOperations() {
        // firebase-messaging's own queue of subscriptions that its server has not confirmed yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid",
                Context.MODE_PRIVATE).getString("topic_operation_queue", "");
    }

    @Test
    public void firstRunStoresTheCountryAndSubscribesTheTopicsUntilConfirmed() throws Exception {
        // Firebase keeps its app and topic store in statics, which an earlier test may have filled
        // with its own, now gone, application.
        FirebaseApp.clearInstancesForTest();
        // Reflection clears the store's static weak reference, so that it is rebuilt for this
        // test's application.
        Field topicsStore = Class.forName("com.google.firebase.messaging.TopicsStore")
                .getDeclaredField("topicsStoreWeakReference");
        topicsStore.setAccessible(true);
        topicsStore.set(null, null);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Subscriptions are queued off the main thread, so the queue is polled until the all topic
        // shows up.
        TestSupport.waitFor("subscriptions", () -> pendingTopicOperations().contains("S!all_"));
        // The country is stored under countryInfo, and its topic name uses it in lower case, as
        // "S!us_" shows.
        assertEquals("US", ObjectSaveHelper.getInstance().loadObject("countryInfo"));
        assertEquals("S!us_Wishes_pelnelix,S!all_Wishes_pelnelix,", pendingTopicOperations());

        // Unconfirmed topics are subscribed again at a later start, named alike in a Turkish locale.
        String first = pendingTopicOperations();
        // A stored country of IN makes the next start subscribe that country's topic as well.
        ObjectSaveHelper.getInstance().saveObject("countryInfo", "IN");
        Locale locale = Locale.getDefault();
        // Lower-casing "IN" with a Turkish default locale would give a dotless i, so the expected
        // "in_" shows the topic names are lower-cased independently of the locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Matching only beyond the first snapshot waits for a new all-topic entry, not the one
            // from the first run.
            TestSupport.waitFor("subscriptions", () -> pendingTopicOperations().lastIndexOf("S!all_") >= first.length());
            assertEquals(first + "S!in_Wishes_pelnelix,S!all_Wishes_pelnelix,", pendingTopicOperations());
        } finally {
            Locale.setDefault(locale);
        }

        String second = pendingTopicOperations();
        // Storing both topic ids under these preference keys marks them as subscribed, so the
        // later start must queue nothing new.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PUSH_TOPIC_ID_COUNTRY", "in_Wishes_pelnelix")
                .putString("PUSH_TOPIC_ID_ALL", "all_Wishes_pelnelix").commit();
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // Real sleep followed by idle gives any background subscription time to reach the queue
        // before it is compared with the snapshot.
        Thread.sleep(500);
        TestSupport.idle();
        assertEquals(second, pendingTopicOperations());
    }

    @Test
    public void deviceIdIsTheUpperCaseMd5OfAndroidIdStoredOnce() {
        // ANDROID_ID is null here, which hashes as "".
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", WishMessageApplication.getDeviceId_2());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Changing ANDROID_ID after the first call changes nothing, because the computed id is
        // stored and reused.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "abc");
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", WishMessageApplication.getDeviceId_2());
        // Clearing the stored DEVICE_ID makes the next call hash the new ANDROID_ID, in upper
        // case.
        Constant.saveData("DEVICE_ID", "");
        assertEquals("900150983CD24FB0D6963F7D28E17F72", WishMessageApplication.getDeviceId_2());
    }
}
