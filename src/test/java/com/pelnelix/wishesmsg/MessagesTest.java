/*
 * Robolectric tests for the messages screen, reached from Home through the first category to its
 * first post. The helpers find the fragment by its class-name tag, flatten the adapter's list into
 * type:text strings, and drive the Home, posts, messages path, waiting on each list's adapter
 * before tapping; other tests in this package reuse them. The test checks the page order of
 * headings, texts and images, then leaves the screen once by the back button and once by the back
 * key.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.adapter.MessageListAdapter;
import com.pelnelix.wishesmsg.fragment.MessagesFragment;
import com.pelnelix.wishesmsg.model.WishMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Returns null once the fragment has been removed, which the test asserts after going back. It
     * takes any FragmentActivity, so a SearchActivity can be passed as well as MainActivity.
     */
    static MessagesFragment messagesFragment(androidx.fragment.app.FragmentActivity activity) {
        return (MessagesFragment) activity.getSupportFragmentManager().findFragmentByTag(MessagesFragment.class.getName());
    }

    /**
     * Each row as type:text, the text being the heading, the message or the image's URL.
     */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (WishMessage message : ((MessageListAdapter) list.getAdapter()).getList()) {
            // Type 0 rows show their heading, type 2 their image URL, and any other type its
            // content, so an image row becomes "2:<server_url>image/600x400.png".
            String text = message.getType() == 0 ? message.getTitle()
                    : message.getType() == 2 ? message.getImageDTO().getUrl() : message.getContent();
            rows.add(message.getType() + ":" + text);
        }
        return rows;
    }

    /**
     * Home, then Birthday, then its first post, with the messages loaded.
     */
    static RecyclerView openFirstBirthdayPost(MainActivity main) {
        TestSupport.tap(main.findViewById(R.id.categoryRecycleView), 0);
        RecyclerView posts = TestSupport.list(PostsTest.postsFragment(main), R.id.posts_recycleView);
        // Loading is asynchronous, so each list is polled until it is non-empty before a row is
        // tapped; an empty list has no row 0 to tap.
        TestSupport.waitFor("posts", () -> posts.getAdapter().getItemCount() > 0);
        TestSupport.tap(posts, 0);
        RecyclerView list = TestSupport.list(messagesFragment(main), R.id.messages_recycleView);
        TestSupport.waitFor("messages", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void postOpensItsMessagesInPageOrderAndBackReturnsByButtonOrKey() {
        MainActivity main = TestSupport.home();
        RecyclerView list = openFirstBirthdayPost(main);
        // Image URLs are built from the server_url resource, so the expected text follows
        // whichever server the build points at.
        String image = main.getString(R.string.server_url) + "image/";
        assertEquals("[0:Wishes for a friend, 1:Happy birthday, my friend! May all your dreams come true., "
                + "1:Another year older, another year wiser. Have a great day!, 2:" + image + "600x400.png, "
                + "0:Short and sweet, 1:Cheers to you on your birthday!, 2:" + image + "300x300.png, "
                + "1:Wishing you a day as bright as your smile.]", rows(list).toString());
        assertEquals("Wishes for a friend", TestSupport.row(list, 0));
        // The rendered row joins its visible texts with " | ", so a message row ends with its
        // three action labels.
        assertEquals("Happy birthday, my friend! May all your dreams come true. | Copy | Share | Favourite",
                TestSupport.row(list, 1));

        messagesFragment(main).getView().findViewById(R.id.backBtn).performClick();
        // Lets the pending fragment transaction run before the fragment manager is queried again.
        TestSupport.idle();
        assertNull(messagesFragment(main));
        assertNotNull(PostsTest.postsFragment(main));

        // A second post is opened, and the back key is dispatched as a key-up straight to the
        // fragment's view rather than to the activity.
        TestSupport.tap(TestSupport.list(PostsTest.postsFragment(main), R.id.posts_recycleView), 1);
        messagesFragment(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        assertNull(messagesFragment(main));
        assertNotNull(PostsTest.postsFragment(main));
    }
}
