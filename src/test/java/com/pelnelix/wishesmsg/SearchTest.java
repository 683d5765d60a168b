/*
 * Tests the search screen: a query goes out one second after typing stops, results survive
 * recreation, a query with no hits shows a single no-data row, and opened results form a recent
 * list. pass advances the main looper's clock so that delays run in virtual time. search types a
 * query, waits out the delay and polls until the adapter has rows. titles maps each adapter post
 * to its title, or to "no data" for the placeholder row.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.adapter.SearchListAdapter;
import com.pelnelix.wishesmsg.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> titles(SearchActivity search) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = search.findViewById(R.id.search_recycleView);
        for (Post post : ((SearchListAdapter) list.getAdapter()).getList()) {
            // Type 3 marks the placeholder row that the list shows when a query has no hits.
            titles.add(post.getType() == 3 ? "no data" : post.getTitle());
        }
        return titles;
    }

    private static List<String> search(SearchActivity search, String query) {
        RecyclerView list = search.findViewById(R.id.search_recycleView);
        ((SearchView) search.findViewById(R.id.all_searchView)).setQuery(query, false);
        pass(1000);
        TestSupport.waitFor("results of " + query, () -> list.getAdapter().getItemCount() > 0);
        return titles(search);
    }

    @Test
    public void queryGoesOutASecondAfterTypingStopsAndSurvivesRotation() {
        MainActivity main = TestSupport.home();
        main.findViewById(R.id.searchIcon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchView field = controller.get().findViewById(R.id.all_searchView);
        View progress = controller.get().findViewById(R.id.searchPB);

        // The progress bar stays hidden 1.5 s after "bi", so this two-letter query starts no
        // search.
        field.setQuery("bi", false);
        pass(1500);
        assertEquals(View.GONE, progress.getVisibility());
        // Each edit restarts the one-second wait: 999 ms after the last edit nothing has started
        // and the list is empty, and the 1000th millisecond sends the query.
        field.setQuery("bir", false);
        pass(500);
        field.setQuery("birthday wishes for a", false);
        RecyclerView list = controller.get().findViewById(R.id.search_recycleView);
        pass(999);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        pass(1);
        TestSupport.waitFor("results", () -> list.getAdapter().getItemCount() > 0);
        List<String> titles = titles(controller.get());
        // All 18 hits begin with the query in title case, although it was typed in lower case.
        assertEquals(18, titles.size());
        for (String title : titles) {
            assertTrue(title, title.startsWith("Birthday wishes for a"));
        }

        // recreate destroys and rebuilds the activity as a rotation would; the query text and the
        // same result list must come back.
        controller.recreate();
        assertEquals("birthday wishes for a",
                ((SearchView) controller.get().findViewById(R.id.all_searchView)).getQuery().toString());
        assertEquals(titles, titles(controller.get()));
    }

    @Test
    public void queryWithoutHitsShowsTheNoDataRow() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // "zzz" matches nothing, so the list holds only the placeholder row, rendered as "No posts
        // found".
        assertEquals("[no data]", search(search, "zzz").toString());
        assertEquals("No posts found", TestSupport.row(search.findViewById(R.id.search_recycleView), 0));
    }

    @Test
    public void picksOpenMessagesAndAreListedNewestFirstAtMostFiveWithoutRepeats() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        List<String> found = search(search, "birthday");
        RecyclerView list = search.findViewById(R.id.search_recycleView);
        View ad = search.findViewById(R.id.ad_view_container);
        // Opens picks 0 to 5, then 2 again. Each opens messages titled by the post and hides the
        // ad container while open; back shows the container again.
        for (int pick : new int[]{0, 1, 2, 3, 4, 5, 2}) {
            TestSupport.tap(list, pick);
            assertEquals(found.get(pick), ((TextView) MessagesTest.messagesFragment(search).getView()
                    .findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(View.GONE, ad.getVisibility());
            MessagesTest.messagesFragment(search).getView().findViewById(R.id.backBtn).performClick();
            TestSupport.idle();
            assertEquals(View.VISIBLE, ad.getVisibility());
        }
        ((SearchView) search.findViewById(R.id.all_searchView)).setQuery("", false);
        List<String> expected = new ArrayList<>();
        for (int pick : new int[]{2, 5, 4, 3, 1}) {
            expected.add(found.get(pick));
        }
        assertEquals(expected, titles(search));
    }
}
