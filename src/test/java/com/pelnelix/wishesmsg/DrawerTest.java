/*
 * Drives the navigation drawer through its menu and checks what each item opens. The favourites
 * item lists the stored "favourites" set, or the no-data row when nothing is stored. The three web
 * pages load on the server base URL with their titles. A link inside a page goes out as an
 * ACTION_VIEW intent. Back closes the page with the action bar showing. The share item opens a
 * chooser carrying the store link.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelnelix.wishesmsg.fragment.GenericWebViewFragment;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static void choose(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestSupport.idle();
    }

    @Test
    public void favouritesListsSavedMessagesNewestFirstOrTheNoDataRow() {
        MainActivity main = TestSupport.home();
        choose(main, R.id.nav_fav);
        RecyclerView list = TestSupport.list(MessagesTest.messagesFragment(main), R.id.messages_recycleView);
        // With nothing saved, the list holds only the no-data row.
        assertEquals("No messages found", TestSupport.row(list, 0));

        // A LinkedHashSet keeps the insertion order first, second, which the list then shows
        // reversed.
        ObjectSaveHelper.getInstance().saveObject("favourites", new LinkedHashSet<>(Arrays.asList("first", "second")));
        choose(main, R.id.nav_fav);
        list = TestSupport.list(MessagesTest.messagesFragment(main), R.id.messages_recycleView);
        // Both rows are type 1 (text), newest saved first.
        assertEquals("[1:second, 1:first]", MessagesTest.rows(list).toString());
        assertEquals("second | Copy | Share | Favourite", TestSupport.row(list, 0));
        // Every row of the favourites list starts marked as a favourite.
        assertTrue(ActionsTest.control(list, 0, R.id.favourite).isSelected());
    }

    @Test
    public void webPagesShowTheirTitleAndUrlAndSendLinksOut() {
        MainActivity main = TestSupport.home();
        String base = main.getString(R.string.server_url);
        int[] items = {R.id.nav_rate, R.id.nav_privacy, R.id.nav_about};
        String[] titles = {"Rate us", "Privacy policy", "About"};
        String[] urls = {"page/rate", "page/privacy", "page/about"};
        for (int i = 0; i < items.length; i++) {
            choose(main, items[i]);
            GenericWebViewFragment page = (GenericWebViewFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(GenericWebViewFragment.class.getName());
            assertEquals(titles[i], ((TextView) page.getView().findViewById(R.id.toolbar_title)).getText().toString());
            WebView webView = page.getView().findViewById(R.id.generic_webview);
            // Each page loads the base URL plus its own path, for example base + "page/about".
            assertEquals(base + urls[i], shadowOf(webView).getLastLoadedUrl());
        }

        GenericWebViewFragment page = (GenericWebViewFragment) main.getSupportFragmentManager()
                .findFragmentByTag(GenericWebViewFragment.class.getName());
        WebView webView = page.getView().findViewById(R.id.generic_webview);
        // Returning true means the WebView does not load the link itself. The app instead starts
        // the ACTION_VIEW intent checked next.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "post?id=101"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse(base + "post?id=101"), out.getData());

        page.getView().findViewById(R.id.backBtn).performClick();
        TestSupport.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(GenericWebViewFragment.class.getName()));
        // After back, the action bar is showing again.
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        MainActivity main = TestSupport.home();
        choose(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the store listing link, built from the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.pelnelix.wishesmsg",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
