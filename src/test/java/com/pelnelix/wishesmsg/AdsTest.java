/*
 * Checks the interstitial counter in WishMessageApplication and that banners stay hidden under
 * Robolectric. After resetLoadCount, shouldShowAd is true on the second call and then on every
 * fifth. Back still closes the messages screen when an ad is due but never loads.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannersStayHiddenAndBackFromMessagesWorksWhenAnAdIsDue() {
        MainActivity main = TestSupport.home();
        // No banner loads here, so the ad container stays GONE on the home, posts and messages
        // screens alike.
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
        MessagesTest.openFirstBirthdayPost(main);
        assertEquals(View.GONE, PostsTest.postsFragment(main).getView().findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(View.GONE, MessagesTest.messagesFragment(main).getView().findViewById(R.id.ad_view_container).getVisibility());

        WishMessageApplication.resetLoadCount();
        // Per the note below, this back press is the first counted call after the reset.
        MessagesTest.messagesFragment(main).getView().findViewById(R.id.backBtn).performClick();
        TestSupport.idle();
        assertNull(MessagesTest.messagesFragment(main));
        TestSupport.tap(TestSupport.list(PostsTest.postsFragment(main), R.id.posts_recycleView), 0);
        // The second call after the reset asks for the interstitial, which never loads.
        MessagesTest.messagesFragment(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        // Even though the interstitial was asked for and never loaded, back closes the messages
        // and leaves the posts list in place.
        assertNull(MessagesTest.messagesFragment(main));
        assertNotNull(PostsTest.postsFragment(main));
    }

    @Test
    public void anAdIsDueOnTheSecondCallAfterTheResetThenEveryFifth() {
        WishMessageApplication.resetLoadCount();
        List<Integer> due = new ArrayList<>();
        for (int call = 1; call <= 12; call++) {
            if (WishMessageApplication.shouldShowAd()) {
                due.add(call);
            }
        }
        // Due calls: 2, then 2+5=7, then 7+5=12.
        assertEquals(Arrays.asList(2, 7, 12), due);
    }
}
