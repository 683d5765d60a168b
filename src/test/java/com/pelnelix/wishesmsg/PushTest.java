/*
 * Tests the Firebase messaging service that turns incoming pushes into notifications, and what a
 * tap on them opens. receive starts the service with Robolectric, delivers the message on another
 * thread while pumping the main looper, checks the service's channel, and returns the notification
 * posted under id 2000. data builds a data-only message from key/value pairs, show inflates a
 * notification's RemoteViews so their texts and visibilities can be asserted, and tap fires the
 * content intent and builds the MainActivity it starts. A later push replaces one that has not
 * been tapped yet.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnelix.wishesmsg.firebase.WishMessageFirebaseMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Delivers the message off the main thread, as Firebase does, and returns the notification.
     */
    private static Notification receive(RemoteMessage message) throws InterruptedException {
        WishMessageFirebaseMessageService service = Robolectric.setupService(WishMessageFirebaseMessageService.class);
        // If delivery waits on main-thread work, a plain join would never return; idling between
        // 20 ms joins lets that work run.
        Thread delivery = new Thread(() -> service.onMessageReceived(message));
        delivery.start();
        while (delivery.isAlive()) {
            TestSupport.idle();
            delivery.join(20);
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("wish_message_fb_channelId"));
        return shadowOf(manager).getNotification(2000);
    }

    private static RemoteMessage data(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key and value; an odd count makes the last key read past the end of
        // the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    private static View show(android.widget.RemoteViews views) {
        Context context = RuntimeEnvironment.getApplication();
        // apply inflates the views into a throwaway FrameLayout parent so that layout params
        // resolve; the returned view is not attached to it.
        return views.apply(context, new FrameLayout(context));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dataMessageBecomesTheCustomNotification() throws Exception {
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // The non-interactive state is the screen-off case in which the service takes a wake lock.
        shadowOf(power).setIsInteractive(false);
        Notification plain = receive(data("title", "Greetings", "content", "<b>Happy</b> day"));
        // The screen was off: it is woken for a while, not for good.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // One minute of looper time lets the lock's timeout expire, after which it is no longer
        // held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(power).setIsInteractive(true);

        View collapsed = show(plain.contentView);
        assertEquals("Greetings", text(collapsed, R.id.content_title));
        // The bold tags are rendered as styling, so toString yields the plain "Happy day".
        assertEquals("Happy day", text(collapsed, R.id.content_text));
        View expanded = show(plain.bigContentView);
        assertEquals("Happy day", text(expanded, R.id.notification_message));
        // Without an imgUrl, the expanded view hides its image container.
        assertEquals(View.GONE, expanded.findViewById(R.id.img_container).getVisibility());

        Context context = RuntimeEnvironment.getApplication();
        Notification withImage = receive(data("title", "Picture", "content", "Look",
                "imgUrl", context.getString(R.string.server_url) + "image/600x400.png"));
        expanded = show(withImage.bigContentView);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.img_container).getVisibility());
        assertEquals(View.GONE, expanded.findViewById(R.id.notification_info).getVisibility());
        assertEquals("Look", text(expanded, R.id.content));
        assertNotNull(((ImageView) expanded.findViewById(R.id.notification_img)).getDrawable());
    }

    @Test
    public void notificationOnlyMessageTakesTheAppNameAsTitle() throws Exception {
        Bundle bundle = new Bundle();
        // Only notification keys and no data, so there is no title and the app name "Wishes" takes
        // its place.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Hello from the server");
        View collapsed = show(receive(new RemoteMessage(bundle)).contentView);
        assertEquals("Wishes", text(collapsed, R.id.content_title));
        assertEquals("Hello from the server", text(collapsed, R.id.content_text));
    }

    private static MainActivity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // The content intent starts MainActivity through the application; the test then builds
        // that activity from the started intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle();
        return main;
    }

    @Test
    public void tapOpensTheCategoryElseThePostElseTheLink() throws Exception {
        // With catId present, the tap opens that category's posts even though a postId is also
        // given; 20 is one page.
        MainActivity main = tap(receive(data("title", "t", "content", "c", "catId", "1", "catName", "Birthday",
                "postId", "101")));
        TestSupport.waitFor("posts", () -> TestSupport.list(PostsTest.postsFragment(main), R.id.posts_recycleView)
                .getAdapter().getItemCount() == 20);
        assertEquals("Birthday", text(PostsTest.postsFragment(main).getView(), R.id.toolbar_title));

        // This push is never tapped: the next receive replaces it, so the tap below fires the
        // later notification.
        receive(data("title", "replaced before it is tapped", "content", "c", "catId", "2"));
        // Without catId, postId opens that post's messages, titled by postName, although a link is
        // also given.
        MainActivity second = tap(receive(data("title", "t", "content", "c", "postId", "101",
                "postName", "Birthday wishes for a friend", "link", "http://localhost/x")));
        TestSupport.waitFor("messages", () -> TestSupport.list(MessagesTest.messagesFragment(second),
                R.id.messages_recycleView).getAdapter().getItemCount() == 8);
        assertEquals("Birthday wishes for a friend", text(MessagesTest.messagesFragment(second).getView(), R.id.toolbar_title));

        // With only a link, MainActivity starts an ACTION_VIEW intent for that URL.
        MainActivity third = tap(receive(data("title", "t", "content", "c", "link", "http://localhost/x")));
        Intent out = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://localhost/x", out.getDataString());
    }
}
