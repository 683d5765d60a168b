package com.pelnelix.wishesmsg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start: does the host's part (launch the launcher activity, let the splash's 3 s
 * pass, open the activity it started) and prints the category titles that the home list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = main.findViewById(R.id.categoryRecycleView);
        TestSupport.waitFor("categories", () -> list.getAdapter().getItemCount() > 0);
        System.out.println("Home screen categories:");
        for (String title : TestSupport.categoryTitles(main)) {
            System.out.println("  " + title);
        }
    }
}
