/*
 * Exercises the app's support classes directly, without going through any screen. It covers span
 * highlighting, camera preview-size choice and array filters, the pager observer hook, the shared
 * thread pool, the preferences wrapper and resource lookup by name. Singletons held in static
 * fields are reset by reflection before the tests that need a fresh instance, since static state
 * outlives a single test in the same JVM.
 */
package com.rallarex.passportreader;

import android.graphics.Point;
import android.hardware.Camera;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.rallarex.passport.R;
import com.rallarex.passportreader.support.CameraHelper;
import com.rallarex.passportreader.support.HighlightSpanBuilder;
import com.rallarex.passportreader.support.ResourceLookup;
import com.rallarex.passportreader.support.SharedPrefs;
import com.rallarex.passportreader.support.ThreadPoolHolder;
import com.rallarex.passportreader.view.PagerObservers;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    @Test
    public void highlightColoursTheFirstOccurrenceOnly() {
        // "Scan the " is nine characters, so the first "passport" spans 9 to 17; the second, at
        // 19, gets no span.
        SpannableStringBuilder text = new HighlightSpanBuilder(app, "Scan the passport, passport ready", "passport",
                R.color.viewfinder_laser).highlight().getSpannable();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(9, text.getSpanStart(spans[0]));
        assertEquals(17, text.getSpanEnd(spans[0]));
        assertEquals(0xFFE94831, spans[0].getForegroundColor());
        // When the word does not occur in the text, highlight() returns null rather than a
        // builder.
        assertNull(new HighlightSpanBuilder(app, "Scan", "visa", R.color.black).highlight());
    }

    @Test
    public void previewSizePrefersTheBoundsThenTheClosestRatio() {
        Camera.Parameters parameters = Camera.open().getParameters();
        // Resets the shadow's supported list so only the sizes added below are on offer.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        shadowOf(parameters).addSupportedPreviewSize(1440, 1080);
        shadowOf(parameters).addSupportedPreviewSize(2048, 1080);
        CameraHelper helper = CameraHelper.getInstance(app);
        // No 1280x720: of the sizes with enough pixels, the one nearest the 1920x1080 view's ratio.
        assertEquals(new Point(2048, 1080), helper.findPreviewSize(parameters, 1280, 720, 1080, 1920));
        // Against a 1920x1080 view (ratio about 1.78), 2048x1080 at about 1.90 is nearer than
        // 1440x1080 at 1.33. For a 1440x1080 view, 640x480 shares the 4:3 ratio but has fewer
        // pixels than 1280x720, so 1440x1080 is chosen.
        assertEquals(new Point(1440, 1080), helper.findPreviewSize(parameters, 1280, 720, 1080, 1440));
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        // Once exactly 1280x720 is offered it is returned, even though 1440x1080 matches the
        // view's ratio better.
        assertEquals(new Point(1280, 720), helper.findPreviewSize(parameters, 1280, 720, 1080, 1440));
    }

    @Test
    public void filtersSkipTheFirstValueAndDropMissingOnes() {
        CameraHelper helper = CameraHelper.getInstance(app);
        String[] values = {"header", "A", null, "", "B"};
        // Both filters drop index 0; filterNonNull keeps the empty string and filterNonEmpty drops
        // it too.
        assertArrayEquals(new String[]{"A", "", "B"}, helper.filterNonNull(values));
        assertArrayEquals(new String[]{"A", "B"}, helper.filterNonEmpty(values));
        // Only the form of the timestamp is checked: fourteen digits.
        assertTrue(helper.getTimestamp().matches("\\d{14}"));
    }

    @Test
    public void pagerObserverHearsTheAdaptersChanges() {
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        AtomicInteger changes = new AtomicInteger();
        PagerObservers.registerObserver(adapter, new PagerObservers.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        // One notifyDataSetChanged reaches the registered observer exactly once.
        adapter.notifyDataSetChanged();
        assertEquals(1, changes.get());
    }

    @Test
    public void poolRunsOneTaskAtATimeAndDropsWhatItsQueueCannotHold() throws Exception {
        // Clears the cached pool so getPool builds a fresh one, which both calls then return.
        ReflectionHelpers.setStaticField(ThreadPoolHolder.class, "pool", null);
        assertSame(ThreadPoolHolder.getPool(), ThreadPoolHolder.getPool());
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger mostAtOnce = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(6);
        CountDownLatch started = new CountDownLatch(1);
        // After the first task starts, the started latch stays at zero, so each later await
        // returns at once and all eight are submitted while the first still blocks. If execute
        // threw on a full queue the test would fail here, so dropped tasks are discarded without
        // an error.
        for (int i = 0; i < 8; i++) {
            ThreadPoolHolder.getPool().execute(() -> {
                mostAtOnce.accumulateAndGet(running.incrementAndGet(), Math::max);
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                running.decrementAndGet();
                ran.incrementAndGet();
                done.countDown();
            });
            // One task runs, five wait in the queue, the last two are dropped.
            assertTrue(started.await(5, TimeUnit.SECONDS));
        }
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Gives any task beyond the sixth time to run so it would show in ran; mostAtOnce of 1
        // means no two tasks overlapped.
        Thread.sleep(200);
        assertEquals(6, ran.get());
        assertEquals(1, mostAtOnce.get());
    }

    @Test
    public void prefsReadBackWhatWasPutUnderEachKey() {
        // A missing key yields the given default, and an int default reads the value back as an
        // int, the same as getInt.
        assertEquals(7, SharedPrefs.get(app, "port", 7));
        SharedPrefs.put(app, "port", 2121);
        SharedPrefs.put(app, "on", true);
        SharedPrefs.put(app, "host", "127.0.0.1");
        assertEquals(2121, SharedPrefs.get(app, "port", 0));
        assertEquals(2121, SharedPrefs.getInt(app, "port", 0));
        assertTrue(SharedPrefs.get(app, "on", false));
        assertEquals("127.0.0.1", SharedPrefs.get(app, "host", ""));
    }

    @Test
    public void resourceLookupResolvesNamesInThisPackage() {
        // Clears the singleton so the first getInstance builds it from app; later calls return
        // that instance even with a null context.
        ReflectionHelpers.setStaticField(ResourceLookup.class, "instance", null);
        ResourceLookup lookup = ResourceLookup.getInstance(app);
        assertSame(lookup, ResourceLookup.getInstance(null));
        assertEquals("Passport", lookup.getStringRes("passport"));
        assertEquals(R.id.tabpager, lookup.getIdRes("tabpager"));
        assertEquals(R.layout.toast_layout, lookup.getLayoutRes("toast_layout"));
        assertEquals(R.dimen.x70, lookup.getDimenRes("x70"));
        // A name with no resource in the package resolves to 0, as Resources.getIdentifier reports
        // for a miss.
        assertEquals(0, lookup.getIdRes("no_such_view"));
    }
}
