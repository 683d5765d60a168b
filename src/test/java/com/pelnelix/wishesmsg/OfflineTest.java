/*
 * Tests how the network-backed screens behave without a connection: a no-internet dialog appears,
 * and its Try again button loads what was pending once the network returns. setOnline switches
 * Robolectric's shadow ConnectivityManager between a connected Wi-Fi network and none.
 * noInternetDialog takes the newest dialog and checks that it has the retry button. tryAgain taps
 * retry and lets the delayed check run. Most tests go offline before a screen starts its request,
 * come back online, then retry; the last test sends connectivity broadcasts instead.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelnelix.wishesmsg.fragment.GenericWebViewFragment;
import com.pelnelix.wishesmsg.model.Category;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline; the connected Wi-Fi info is what
        // it sees as online.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static Dialog noInternetDialog() {
        // getLatestDialog returns the most recently shown dialog, and the try_again lookup
        // confirms it is the no-internet dialog rather than another one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.try_again));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Taps "Try again": the text hides while the connection is checked half a second later.
     */
    private static void tryAgain(Dialog dialog) {
        dialog.findViewById(R.id.try_again).performClick();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.no_internetText).getVisibility());
        // Advances the looper's clock instead of sleeping; without this step the dialog would not
        // change yet when the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void homeWithoutStoredListShowsTheDialogAndRetryLoadsOnceOnline() {
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = noInternetDialog();
        // Still offline, so the retry keeps the dialog open and shows its text again.
        tryAgain(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_internetText).getVisibility());

        setOnline(true);
        tryAgain(dialog);
        assertFalse(dialog.isShowing());
        // Six categories is the server's Home list, which StartTest also checks.
        TestSupport.waitFor("categories", () -> TestSupport.categoryTitles(main).size() == 6);
    }

    @Test
    public void postsAndMessagesShowTheDialogAndReloadOnceOnline() {
        Category birthday = new Category();
        birthday.setId(1);
        birthday.setTitle("Birthday");
        // A stored category list lets Home show Birthday while offline, so the posts screen can be
        // opened offline and show its own dialog. It is saved before the activity is built so that
        // Home reads it at start.
        ObjectSaveHelper.getInstance().saveObject("category_list", new ArrayList<>(Collections.singletonList(birthday)));
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.tap(main.findViewById(R.id.categoryRecycleView), 0);
        // The posts request never went out, so the retry is what loads the first page of 20.
        setOnline(true);
        tryAgain(noInternetDialog());
        RecyclerView posts = TestSupport.list(PostsTest.postsFragment(main), R.id.posts_recycleView);
        TestSupport.waitFor("posts", () -> posts.getAdapter().getItemCount() == 20);

        setOnline(false);
        // Offline again, so opening a post shows the dialog on the messages screen; 8 is the
        // message count that MessagesTest lists for this post.
        TestSupport.tap(posts, 0);
        setOnline(true);
        tryAgain(noInternetDialog());
        RecyclerView messages = TestSupport.list(MessagesTest.messagesFragment(main), R.id.messages_recycleView);
        TestSupport.waitFor("messages", () -> messages.getAdapter().getItemCount() == 8);
    }

    @Test
    public void searchShowsTheDialogAndRetrySearchesTheQueryOnceOnline() {
        setOnline(false);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        noInternetDialog();
        ((SearchView) search.findViewById(R.id.all_searchView)).setQuery("anniversary", false);
        // The query was typed while the dialog was up. After the retry the search still waits a
        // second after typing, hence the extra second of looper time.
        setOnline(true);
        tryAgain(noInternetDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = search.findViewById(R.id.search_recycleView);
        TestSupport.waitFor("results", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void webPageLoadsOnceOnline() {
        MainActivity main = TestSupport.home();
        setOnline(false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        TestSupport.idle();
        WebView webView = main.getSupportFragmentManager().findFragmentByTag(GenericWebViewFragment.class.getName())
                .getView().findViewById(R.id.generic_webview);
        // Offline, the web view was never given a URL; the retry loads server_url plus
        // "page/about".
        assertEquals(null, shadowOf(webView).getLastLoadedUrl());
        setOnline(true);
        tryAgain(noInternetDialog());
        assertEquals(main.getString(R.string.server_url) + "page/about", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void connectivityBroadcastsShowAndHideTheDialogOnHomeAndSearch() {
        TestSupport.home();
        // Runs the same check on Home (screen 0), then on a newly started SearchActivity (screen
        // 1), whose dialog is then the latest one.
        for (int screen = 0; screen < 2; screen++) {
            if (screen == 1) {
                Robolectric.buildActivity(SearchActivity.class).setup();
            }
            setOnline(false);
            // The connectivity broadcast is what makes the screen re-read the network state; idle
            // delivers it before the dialog is checked.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.idle();
            Dialog dialog = noInternetDialog();
            setOnline(true);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.idle();
            assertFalse(dialog.isShowing());
        }
    }
}
