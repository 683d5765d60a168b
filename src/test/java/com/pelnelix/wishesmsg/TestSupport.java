package com.pelnelix.wishesmsg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.adapter.CategoryListAdapter;
import com.pelnelix.wishesmsg.model.Category;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: waiting for the content stand-in's answers (Volley delivers them on the main
 * looper), and reading and tapping lists as a user sees them.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * MainActivity started as the splash starts it, once its categories have come.
     */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.categoryRecycleView);
        waitFor("categories", () -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    public static List<String> categoryTitles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.categoryRecycleView);
        List<String> titles = new ArrayList<>();
        for (Category category : ((CategoryListAdapter) list.getAdapter()).getList()) {
            titles.add(category.getTitle());
        }
        return titles;
    }

    public static RecyclerView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Scrolls the row into view and taps it.
     */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * The text of the row on screen at the position, its parts joined by " | ".
     */
    public static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return text(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
