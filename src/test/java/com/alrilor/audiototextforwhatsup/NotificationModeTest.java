/*
 * Drives the conversion end to end in notification mode under Robolectric: setup buys the purchase
 * and picks the mode on the main screen, then each test shares a tone into the conversion activity
 * and reads the single notification it posts. SpeechFixture answers each piece's request from a
 * local server, and holding its first answer lets a test see the notification before any text
 * arrives. The work runs off the main thread, so every check goes through waitFor, which idles the
 * main looper until a condition holds. A 30-second tone is cut into three pieces, so titles read
 * "Current: n, Total: answered/3".
 */
package com.alrilor.audiototextforwhatsup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static com.alrilor.audiototextforwhatsup.SpeechFixture.grantStorage;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.share;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.start;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.tone;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationModeTest {

    /**
     * Application context, used for the notification and clipboard services, string resources and
     * the files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Notification mode lies behind the purchase: buy it, then choose it on the main screen. */
    @Before
    public void buyAndChooseNotificationMode() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist for the
        // purchase and the click below.
        GRNTSWRD_MainActivity main = Robolectric.buildActivity(GRNTSWRD_MainActivity.class).setup().get();
        MainActivityTest.buyRemoveAds(main);
        main.findViewById(R.id.radiobutton4).performClick();
        // Read and write external storage are granted before any test shares a file.
        grantStorage();
    }

    /**
     * Returns null before anything is posted; more than one notification fails the test, as the
     * conversion is expected to keep updating one notification.
     */
    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertTrue(all.size() <= 1);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Yields an empty title while nothing is posted, so waitFor conditions can poll it from the
     * very start.
     */
    private String title() {
        return notification() == null ? "" : notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private String text() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Sends the action's pending intent as a tap would; the app handles it when waitFor next idles
     * the looper.
     */
    private static void press(Notification.Action action) throws Exception {
        action.actionIntent.send();
    }

    @Test
    public void shareShowsNoScreenAndTheFirstPieceInANotification() throws Exception {
        try (SpeechFixture speech = new SpeechFixture(true, "first piece", "second piece", "third piece")) {
            GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg; codecs=opus", Uri.fromFile(tone(30))));
            // The activity finishes itself at once, so in this mode no screen stays open.
            assertTrue(activity.isFinishing());

            // The server has the first request but holds its answer, so the notification still
            // shows no piece answered: 0 of 3.
            waitFor(() -> speech.firstRequest.getCount() == 0);
            assertTrue(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
            assertEquals("Current: 0, Total: 0/3", title());
            speech.firstAnswer.countDown();

            // Once all three answers are in, the first piece is shown, with its first letter
            // upper-cased.
            waitFor(() -> title().equals("Current: 1, Total: 3/3"));
            assertEquals("First piece", text());
            assertFalse(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        }
    }

    /**
     * Actions are previous, next and copy, in that order. Next stops at the last piece and
     * previous at the first: 1, 2, 3, still 3, then 2, 1, still 1.
     */
    @Test
    public void nextPreviousAndCopyWalkThroughThePieces() throws Exception {
        try (SpeechFixture speech = new SpeechFixture(false, "first piece", "second piece", "third piece")) {
            start(share("audio/ogg", Uri.fromFile(tone(30))));
            waitFor(() -> title().equals("Current: 1, Total: 3/3"));
            Notification.Action[] actions = notification().actions;
            Notification.Action previous = actions[0];
            Notification.Action next = actions[1];

            press(next);
            waitFor(() -> title().equals("Current: 2, Total: 3/3"));
            assertEquals("second piece", text());
            press(next);
            // The last piece is shown with a closing full stop added.
            waitFor(() -> text().equals("third piece."));
            press(next);
            waitFor(() -> title().equals("Current: 3, Total: 3/3"));
            press(previous);
            waitFor(() -> title().equals("Current: 2, Total: 3/3"));
            assertEquals("second piece", text());
            press(previous);
            press(previous);
            waitFor(() -> title().equals("Current: 1, Total: 3/3"));
            assertEquals("First piece", text());

            press(actions[2]);
            // An always-true condition idles the looper once, letting the copy action run before
            // the clipboard is read.
            waitFor(() -> true);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copy joins all pieces with spaces, upper-casing the first and ending with a full
            // stop, even though piece 1 is current.
            assertEquals("First piece second piece third piece.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void dismissingTheNotificationStopsTheConversion() throws Exception {
        try (SpeechFixture speech = new SpeechFixture(true, "first piece", "second piece", "third piece")) {
            start(share("audio/ogg", Uri.fromFile(tone(30))));
            waitFor(() -> speech.firstRequest.getCount() == 0);

            // The delete intent is what the system sends when the notification is swiped away;
            // here it goes out while the first answer is still held.
            notification().deleteIntent.send();
            waitFor(() -> true);
            speech.firstAnswer.countDown();

            File files = context.getFilesDir();
            // Working files named audioUri* in the files directory are gone once the conversion
            // has stopped.
            waitFor(() -> files.list((dir, name) -> name.startsWith("audioUri")).length == 0);
            assertEquals(1, speech.requests.size());
            // Only the first piece was ever requested, and its late answer leaves the notification
            // at 0 of 3.
            assertEquals("Current: 0, Total: 0/3", title());
        }
    }

    @Test
    public void errorsShowInTheNotificationInRed() throws Exception {
        // The tone is real audio, so only its declared type differs from the other tests.
        start(share("text/plain", Uri.fromFile(tone(5))));
        waitFor(() -> true);
        assertEquals(context.getString(R.string.error), title());
        assertEquals(context.getString(R.string.error_invalid_file), text());
        // The error notification is tinted Color.RED.
        assertEquals(Color.RED, notification().color);
    }
}
