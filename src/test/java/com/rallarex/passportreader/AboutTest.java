/*
 * Tests the About screen and the two screens it opens, the vertical operation manual and the
 * feedback form, by driving activities under Robolectric. It checks started intents, list
 * contents, toasts and what a local test server recorded. Each test opens About from the main
 * screen, waits for the list, then taps rows by position and reads the next activity the shadow
 * application recorded. Loss of network is simulated by clearing the active network info, and a
 * failing service by stopping the server. The row order depends on the locale, so the positions
 * tapped in the English and Chinese tests are not interchangeable.
 */
package com.rallarex.passportreader;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.passportreader.activtiy.AboutActivity;
import com.rallarex.passportreader.activtiy.FeedBackActivity;
import com.rallarex.passportreader.activtiy.OperationManualActivity;
import com.rallarex.passportreader.support.HttpFeedbackTask;
import com.rallarex.passportreader.view.DirectionalViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTest {

    private AboutActivity openAbout() {
        // The click handler is called directly with a null view.
        openMain().onAboutClickListener(null);
        return follow(AboutActivity.class);
    }

    private List<String> items(AboutActivity about) {
        ListView list = about.findViewById(id("list_about_english"));
        // The adapter shows up only after the list loads; the offline test sees it stay null when
        // the server does not answer.
        waitUntil(() -> list.getAdapter() != null);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private Intent tap(AboutActivity about, int position) {
        ListView list = about.findViewById(id("list_about_english"));
        list.performItemClick(null, position, position);
        idle();
        // getNextStartedActivity removes the intent it returns, so each tap reads only its own,
        // and null means nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private void goOffline() {
        // With no active network info, NetworkUtils reports both connected and available as false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void englishListFromTheServerAndEachItemsAction() {
        AboutActivity about = openAbout();
        assertEquals(List.of(string("operation_manual"), "SDK inquiry:+8601000000000", "Email:service@rallarex.example", string("feedback")), items(about));
        assertEquals(OperationManualActivity.class.getName(), tap(about, 0).getComponent().getClassName());
        Intent dial = tap(about, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+8601000000000", dial.getDataString());
        // The mail intent arrives wrapped in a chooser, so the SENDTO intent is taken from
        // EXTRA_INTENT.
        Intent mail = tap(about, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@rallarex.example", mail.getDataString());
        assertArrayEquals(new String[]{"service@rallarex.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ((ListView) about.findViewById(id("list_about_english"))).performItemClick(null, 3, 3);
        follow(FeedBackActivity.class);
    }

    @Test
    public void contactTaskTakesItsTwoArgumentsAsWritten() {
        List<Object> replies = new ArrayList<>();
        new HttpFeedbackTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.obj);
            }
        }).execute("rallarex", "1");
        waitUntil(() -> !replies.isEmpty());
        assertTrue(((String) replies.get(0)).contains("service@rallarex.example"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseListCopiesWeChatAndDialsTheHotline() {
        AboutActivity about = openAbout();
        // The Chinese list has six rows. Row 2 copies the messaging ID to the clipboard and starts
        // nothing, which is why that tap returns null.
        assertEquals(List.of(string("operation_manual"), "SDK需求咨询:01000000000-8001", "微信号码:rallarex_service",
                "客服热线:4000000000", "电子邮箱:service@rallarex.example", string("feedback")), items(about));
        assertEquals("tel:01000000000", tap(about, 1).getDataString());
        assertEquals(null, tap(about, 2));
        assertEquals("rallarex_service", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("tel:4000000000", tap(about, 3).getDataString());
        Intent mail = tap(about, 4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:service@rallarex.example", mail.getDataString());
        assertEquals(FeedBackActivity.class.getName(), tap(about, 5).getComponent().getClassName());
    }

    @Test
    public void offlineHidesTheListAndAsksForANetwork() {
        // Online with the server down: the list stays empty.
        server.stop();
        AboutActivity unanswered = openAbout();
        // aboutItems is private, so it is read by reflection. Once it is non-empty, the adapter
        // must still be null.
        waitUntil(() -> !ReflectionHelpers.<List<?>>getField(unanswered, "aboutItems").isEmpty());
        assertEquals(null, ((ListView) unanswered.findViewById(id("list_about_english"))).getAdapter());
        // Going back returns to the main screen before the offline case opens About again.
        click(unanswered, "btn_about_english_back");
        follow(com.rallarex.passportreader.activtiy.MainActivity.class);

        goOffline();
        AboutActivity about = openAbout();
        // INVISIBLE hides the list but keeps its space, and the version text view shows the
        // connect-network prompt instead.
        assertEquals(View.INVISIBLE, about.findViewById(id("list_about_english")).getVisibility());
        assertEquals(string("please_connect_network"), ((TextView) about.findViewById(id("tv_about_english_icon_version"))).getText().toString());
        // The hardware back key also has to lead back to the main screen.
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(com.rallarex.passportreader.activtiy.MainActivity.class);
    }

    private void swipeUp(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {view.getHeight() * 0.8f, view.getHeight() * 0.6f, view.getHeight() * 0.4f, view.getHeight() * 0.2f};
        // A down, three moves and an up at the horizontal center, going from 80% to 20% of the
        // height at 10 ms steps. In the vertical pager these become a leftward drag, which
        // ViewPager treats as a move to the next page.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        // Idling the main looper for a second lets the page settle before the current item is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void manualShowsFivePagesPagedVertically() {
        AboutActivity about = openAbout();
        items(about);
        OperationManualActivity manual = start(tap(about, 0));
        DirectionalViewPager pager = manual.findViewById(id("pager"));
        // One swipe moves from page 0 to page 1 of five.
        assertEquals(5, pager.getAdapter().getCount());
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());
        manual.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(manual.isFinishing());
        // Back both finishes the manual and starts About again.
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private FeedBackActivity openFeedback() {
        AboutActivity about = openAbout();
        items(about);
        ((ListView) about.findViewById(id("list_about_english"))).performItemClick(null, 3, 3);
        return follow(FeedBackActivity.class);
    }

    /** Puts the cursor at a place in the text and types there. */
    private static void type(EditText field, int at, String typed) {
        field.setSelection(at);
        // Inserting into the Editable runs the same filters and watchers that typing does.
        field.getText().insert(at, typed);
    }

    private static void type(EditText field, String typed) {
        type(field, field.length(), typed);
    }

    @Test
    public void feedbackCountersTrimAndSubmitToTheEmailService() throws Exception {
        FeedBackActivity feedback = openFeedback();
        EditText text = feedback.findViewById(id("ET_yourfeedback_words"));
        EditText contact = feedback.findViewById(id("ET_contect_way_words"));
        TextView textCount = feedback.findViewById(id("tv_yourfeedback_words"));
        TextView contactCount = feedback.findViewById(id("tv_contect_way_words"));

        // An empty form is refused with a toast before any request is made.
        click(feedback, "imgbtn_submit_feedback");
        assertEquals(string("please_write_feedback"), latestToast());

        // 499 characters plus "yz" leaves room for just the y, so the counter reads (500/500).
        type(text, "x".repeat(499));
        type(text, "yz");
        assertEquals("x".repeat(499) + "y", text.getText().toString());
        assertEquals("(500/500)", textCount.getText().toString());
        // 75 characters are cut to the 70-character limit of the contact box.
        type(contact, "c".repeat(75));
        assertEquals(70, contact.length());
        assertEquals("(70/70)", contactCount.getText().toString());

        // Typed into the middle of a full box: the overflow before the cursor is cut.
        type(text, 10, "ab");
        assertEquals("x".repeat(499) + "y", text.getText().toString());
        type(contact, 68, "ab");
        assertEquals("c".repeat(70), contact.getText().toString());
        // The cursor stays where the text was typed, at 68.
        assertEquals(68, contact.getSelectionEnd());

        text.setText("The scan was quick");
        contact.setText("reader@example.org");
        // The counters follow setText too: 18 characters give (18/500).
        assertEquals("(18/500)", textCount.getText().toString());
        click(feedback, "imgbtn_submit_feedback");
        waitUntil(() -> string("thank_you").equals(latestToast()));
        // The test server's data folder holds messages.txt, which must contain the content, the
        // contact and a subject made from the app name.
        String message = new String(Files.readAllBytes(new File(serverData.getRoot(), "messages.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(message.contains("content: The scan was quick"));
        assertTrue(message.contains("contact: reader@example.org"));
        assertTrue(message.contains("subject: " + string("app_name")));
        follow(AboutActivity.class);
    }

    @Test
    public void feedbackFailsOfflineAndWhenTheServiceRefuses() {
        FeedBackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(id("ET_yourfeedback_words"))).setText("Hello");
        // The network is still up but the service does not answer, so the submit fails with a
        // toast and the form stays open.
        server.stop();
        click(feedback, "imgbtn_submit_feedback");
        waitUntil(() -> string("feedback_failed").equals(latestToast()));
        assertFalse(feedback.isFinishing());

        goOffline();
        click(feedback, "imgbtn_submit_feedback");
        // Offline, the network check refuses the submit before any request is made.
        assertEquals(string("please_connect_network"), latestToast());
        click(feedback, "btn_about_english_feedback_back");
        follow(AboutActivity.class);
    }
}
