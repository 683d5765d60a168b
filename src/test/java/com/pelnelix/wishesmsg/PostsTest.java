/*
 * Tests the posts list, opened from a Home category and from the drawer's Popular item.
 * postsFragment finds the fragment by its class-name tag, and titles reads the adapter's backing
 * list rather than bound views, so it also sees rows that are not on screen. The category test
 * loads a second page by binding the last row, then returns Home by the back button; the popular
 * test checks that its list does not page.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelnelix.wishesmsg.adapter.PostListAdapter;
import com.pelnelix.wishesmsg.fragment.PostsFragment;
import com.pelnelix.wishesmsg.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    static PostsFragment postsFragment(MainActivity main) {
        return (PostsFragment) main.getSupportFragmentManager().findFragmentByTag(PostsFragment.class.getName());
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Post post : ((PostListAdapter) list.getAdapter()).getList()) {
            titles.add(post.getTitle());
        }
        return titles;
    }

    @Test
    public void categoryOpensItsPostsPageByPageAndBackReturnsHome() {
        MainActivity main = TestSupport.home();
        // Row 0 of Home is Birthday, as the toolbar title then shows.
        TestSupport.tap(main.findViewById(R.id.categoryRecycleView), 0);
        PostsFragment posts = postsFragment(main);
        assertEquals("Birthday", ((TextView) posts.getView().findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = TestSupport.list(posts, R.id.posts_recycleView);
        TestSupport.waitFor("page 1", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Birthday wishes for a friend", TestSupport.row(list, 0));

        // Binding row 19, the last row of the first 20, triggers the next page; that page adds 5
        // rows, giving 25.
        TestSupport.row(list, 19);
        TestSupport.waitFor("page 2", () -> list.getAdapter().getItemCount() > 20);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Sixtieth birthday wishes", titles(list).get(24));

        posts.getView().findViewById(R.id.backBtn).performClick();
        TestSupport.idle();
        assertNull(postsFragment(main));
        // Once the posts fragment is gone, the activity's own action bar shows again.
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void drawerPopularOpensThePopularPostsOnce() throws Exception {
        MainActivity main = TestSupport.home();
        // Counts the dialogs shown so far, so the end check can tell how many more appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_popular, 0);
        TestSupport.idle();
        RecyclerView list = TestSupport.list(postsFragment(main), R.id.posts_recycleView);
        TestSupport.waitFor("popular posts", () -> list.getAdapter().getItemCount() > 0);
        assertEquals("[Birthday wishes for a friend, Anniversary wishes for a couple, Good morning messages]",
                titles(list).toString());
        assertEquals("Popular", ((TextView) postsFragment(main).getView().findViewById(R.id.toolbar_title)).getText().toString());

        // The popular list has no later pages: reaching its end asks for nothing more.
        TestSupport.row(list, 2);
        // Real time passes first, so any request started by binding the last row could run, and
        // idle then delivers its result. The list must add exactly one dialog over the count taken
        // before Popular was opened.
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
