/*
 * Tests the category home screen. On the first start, a WMProgressDialog shows while the
 * categories load. The six categories are then stored under "category_list", so a recreated
 * activity shows them without a new spinner. A later start shows the stored list at once with no
 * spinner, then replaces it with the server's list and stores that. The search field filters
 * titles in any case.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.model.Category;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;
import com.pelnelix.wishesmsg.utils.WMProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The server's six categories, in display order.
     */
    private static final List<String> ALL = Arrays.asList("Birthday", "Anniversary", "Good Morning", "New Year",
            "Get Well Soon", "New Baby Birth");

    @Test
    public void firstStartLoadsWithProgressAndStoresTheList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first dialog shown must be the progress spinner.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof WMProgressDialog);
        RecyclerView list = controller.get().findViewById(R.id.categoryRecycleView);
        TestSupport.waitFor("categories", () -> list.getAdapter().getItemCount() > 0);
        // The spinner is dismissed once the categories arrive.
        assertFalse(progress.isShowing());
        assertEquals(ALL, TestSupport.categoryTitles(controller.get()));
        assertEquals(6, ((List<?>) ObjectSaveHelper.getInstance().loadObject("category_list")).size());

        controller.recreate();
        assertEquals(ALL, TestSupport.categoryTitles(controller.get()));
        // The latest dialog is still the first start's spinner, so recreating showed no new one.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nextStartShowsTheStoredListAtOnceThenRefreshesIt() {
        Category stored = new Category();
        stored.setId(1);
        stored.setTitle("Stored birthday");
        Category gone = new Category();
        gone.setId(99);
        gone.setTitle("Gone from the server");
        // The stored list holds id 1 under another title and id 99, which the server's list lacks,
        // so the refresh must replace it, not merge with it.
        ObjectSaveHelper.getInstance().saveObject("category_list", new ArrayList<>(Arrays.asList(stored, gone)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("refresh", () -> TestSupport.categoryTitles(main).contains("Anniversary"));
        // The refresh replaces the rows shown from the store and is stored.
        assertEquals(ALL, TestSupport.categoryTitles(main));
        assertEquals("Birthday", ((List<Category>) ObjectSaveHelper.getInstance().loadObject("category_list")).get(0).getTitle());
        // With a stored list present, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchFieldFiltersTitlesInAnyCase() {
        MainActivity main = TestSupport.home();
        SearchView search = main.findViewById(R.id.categorySearchView);
        search.setQuery("BIR", false);
        // "BIR" matches both "Birthday" and "New Baby Birth", regardless of case.
        assertEquals(Arrays.asList("Birthday", "New Baby Birth"), TestSupport.categoryTitles(main));
        search.setQuery("", false);
        // An empty query brings back all six.
        assertEquals(ALL, TestSupport.categoryTitles(main));
    }
}
