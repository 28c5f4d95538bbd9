/*
 * Checks three things the layouts rely on: the decode format Glide is built with, how
 * ColumnGridLayoutManager changes its column count with the screen and list width, and that
 * DetachingRecyclerView lets go of its adapter when it is removed from its parent.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LayoutPartsTest {

    /** Attaches a list of the given width, laid out by a two-column manager; returns its count. */
    private static int spanCountForWidth(int width) {
        // The list is added with the given width and a height of 100. The main looper is then
        // idled so the layout pass runs before the count is read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(manager);
        activity.setContentView(list, new ViewGroup.LayoutParams(width, 100));
        shadowOf(Looper.getMainLooper()).idle();
        return manager.getSpanCount();
    }

    @Test
    public void glideStartsWithTheAppsModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is private to Glide, so it is read by reflection.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(glide));
    }

    @Test
    public void smallScreenKeepsTheColumnCount() {
        // On the default, non-large screen, a 3000 px list keeps the two columns given to the
        // constructor.
        assertEquals(2, spanCountForWidth(3000));
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-large-mdpi")
    public void largeScreenPicksTheClosestCellWidthOnceLaidOut() {
        // Screen 1200 / 2 columns = 600 px cells: a 3000 px list fits 5 of them, a 1200 px list 2.
        assertEquals(5, spanCountForWidth(3000));
        assertEquals(2, spanCountForWidth(1200));
    }

    @Test
    public void detachingListDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // The adapter's single empty item is only there so that the list has an adapter to drop.
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setLayoutManager(new ColumnGridLayoutManager(activity, 1));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        frame.addView(list);
        assertNotNull(list.getAdapter());
        // Removing the list from its parent, with no call on the list itself, is what clears the
        // adapter.
        frame.removeView(list);
        assertNull(list.getAdapter());
    }
}
