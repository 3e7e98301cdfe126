/*
 * Drives the conversion dialog end to end under Robolectric by sharing an audio Uri through an
 * intent. Each test then reads the dialog's text view, piece counter and progress bar.
 * SpeechFixture is built with the answers in order and records each request it receives. Storage
 * permission is granted before every start except in the test that checks the permission request.
 * Errors are recognised by the text turning red.
 */
package com.alrilor.audiototextforwhatsup;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.net.ServerSocket;

import static com.alrilor.audiototextforwhatsup.SpeechFixture.grantStorage;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.share;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.start;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.tone;
import static com.alrilor.audiototextforwhatsup.SpeechFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversionDialogActivityTest {

    private static String text(GRNTSWRD_ConversionDialogActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The progress bar goes GONE when a run ends, after success and after an error alike, so
     * assertions on the final text wait for it.
     */
    private static void waitForEnd(GRNTSWRD_ConversionDialogActivity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Checks both the message and the red colour, since the colour is what marks the text as an
     * error rather than a transcript.
     */
    private static void assertError(GRNTSWRD_ConversionDialogActivity activity, int message) {
        TextView textView = activity.findViewById(R.id.textView);
        assertEquals(activity.getString(message), textView.getText().toString());
        assertEquals(Color.RED, textView.getCurrentTextColor());
    }

    @Test
    public void sharedVoiceMessageIsTranscribedPieceByPiece() throws Exception {
        grantStorage();
        // In the tests that pass true, the test waits for firstRequest to reach zero, checks the
        // in-progress state and only then counts down firstAnswer.
        try (SpeechFixture speech = new SpeechFixture(true, "first piece", "second piece", "third piece")) {
            GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg; codecs=opus", Uri.fromFile(tone(30))));

            // The first request has been sent but not yet answered, so the counter reads 0/3 with
            // three pieces known and none done, and the progress bar still shows.
            waitFor(() -> speech.firstRequest.getCount() == 0);
            assertEquals("0/3", text(activity, R.id.btnTotal));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
            speech.firstAnswer.countDown();

            waitForEnd(activity);
            // Worked result: the three answers are joined with single spaces, the first letter is
            // raised to upper case, and ". " is added once at the very end.
            assertEquals("First piece second piece third piece. ", text(activity, R.id.textView));
            assertEquals("3/3", text(activity, R.id.btnTotal));
            assertEquals(3, speech.requests.size());
            for (String request : speech.requests) {
                // Each recorded request is the bearer token followed by the content type; the
                // default preferences give an English token and wav quality.
                assertTrue(request, request.matches("Bearer YOUR_API_TOKEN_EN_\\d audio/wav"));
            }
        }
    }

    @Test
    public void otherAudioTypesAreTakenInTheChosenQuality() throws Exception {
        grantStorage();
        // commit writes at once, so the dialog started next already reads mpeg3 and italiano.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("radiobuttonQuality", "mpeg3").putString("languageCode", "italiano").commit();
        // Two answers serve two one-piece runs in order, so the first dialog gets "uno" and the
        // second gets "due".
        try (SpeechFixture speech = new SpeechFixture(false, "uno", "due")) {
            // a listed type is copied first; any other audio type is read where it lies
            GRNTSWRD_ConversionDialogActivity copied = start(share("audio/mpeg", Uri.fromFile(tone(5))));
            waitForEnd(copied);
            GRNTSWRD_ConversionDialogActivity inPlace = start(share("audio/x-anything", Uri.fromFile(tone(5))));
            waitForEnd(inPlace);

            assertEquals("Uno. ", text(copied, R.id.textView));
            assertEquals("Due. ", text(inPlace, R.id.textView));
            // The in-place path reads the shared file without removing it.
            assertTrue(tone(5).exists());
            for (String request : speech.requests) {
                // The mpeg3 quality reaches the service as audio/mpeg3, and the Italian choice
                // selects an IT token.
                assertTrue(request, request.matches("Bearer YOUR_API_TOKEN_IT_\\d+ audio/mpeg3"));
            }
        }
    }

    @Test
    public void copyButtonAndLongPressCopyAllPieces() throws Exception {
        grantStorage();
        try (SpeechFixture speech = new SpeechFixture(false, "hello", "world")) {
            // tone(14) gives two pieces here, one for each answer.
            GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg", Uri.fromFile(tone(14))));
            waitForEnd(activity);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

            activity.findViewById(R.id.copyButton).performClick();
            // The clipboard holds the text without the trailing space that the text view shows.
            assertEquals("Hello world.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());

            // Clearing the clipboard first shows that the long press copies by itself rather than
            // leaving the button's earlier copy in place.
            clipboard.setText("");
            activity.findViewById(R.id.textView).performLongClick();
            assertEquals("Hello world.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void closeStopsAfterThePieceInFlight() throws Exception {
        grantStorage();
        try (SpeechFixture speech = new SpeechFixture(true, "first piece", "second piece", "third piece")) {
            GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg", Uri.fromFile(tone(30))));
            waitFor(() -> speech.firstRequest.getCount() == 0);

            // Close is clicked while the first request is unanswered: the activity finishes at
            // once, but its worker keeps going until that answer is released.
            activity.findViewById(R.id.closeButton).performClick();
            assertTrue(activity.isFinishing());
            speech.firstAnswer.countDown();

            // the thread ends by deleting its copy of the shared file
            File files = activity.getFilesDir();
            // The test learns that the worker is over when the audioUri copy disappears. Since
            // only one request was sent, no later piece was started.
            waitFor(() -> files.list((dir, name) -> name.startsWith("audioUri")).length == 0);
            assertEquals(1, speech.requests.size());
            assertEquals(View.GONE, activity.findViewById(R.id.textView).getVisibility());
        }
    }

    @Test
    public void wrongTypeOrActionShowsInvalidFile() throws Exception {
        grantStorage();
        // Three invalid inputs are tried: a non-audio type, a VIEW action with no stream, and an
        // audio type whose Uri names a text file.
        assertError(start(share("text/plain", Uri.fromFile(tone(5)))), R.string.error_invalid_file);
        assertError(start(new Intent(Intent.ACTION_VIEW).setType("audio/ogg")), R.string.error_invalid_file);
        assertError(start(share("audio/x-anything", Uri.parse("file:///sdcard/notes.txt"))), R.string.error_invalid_file);
    }

    @Test
    public void missingStoragePermissionAsksForItAndCloses() throws Exception {
        // Without grantStorage the dialog asks for READ_EXTERNAL_STORAGE and finishes instead of
        // converting.
        GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg", Uri.fromFile(tone(5))));
        assertTrue(activity.isFinishing());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void unreachableServiceShowsInternetErrorAndStops() throws Exception {
        grantStorage();
        int closedPort;
        // Binding to port 0 gets a free port; closing the socket right away leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The speech task reads this property on each request. Clearing it in finally keeps later
        // tests from being pointed at the closed port.
        System.setProperty("speech.url", "http://127.0.0.1:" + closedPort + "/speech");
        try {
            GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg", Uri.fromFile(tone(30))));
            waitForEnd(activity);
            assertError(activity, R.string.error_internet);
            // The failure on the first piece stops the run, so the counter stays at 0/3.
            assertEquals("0/3", text(activity, R.id.btnTotal));
        } finally {
            System.clearProperty("speech.url");
        }
    }

    @Test
    public void pieceWithoutSpeechShowsMuteAudioInItsPlace() throws Exception {
        grantStorage();
        // The null middle answer makes the second piece come back with no words. Its place in the
        // text is taken by error_mute_audio, and it still counts toward 3/3.
        try (SpeechFixture speech = new SpeechFixture(false, "first piece", null, "third piece")) {
            GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg", Uri.fromFile(tone(30))));
            waitForEnd(activity);
            assertEquals("First piece " + activity.getString(R.string.error_mute_audio) + " third piece. ",
                    text(activity, R.id.textView));
            assertEquals("3/3", text(activity, R.id.btnTotal));
        }
    }

    @Test
    public void streamThatDoesNotTellItsSizeIsCopiedWhole() throws Exception {
        grantStorage();
        File voice = tone(14);
        Uri shared = Uri.parse("content://messenger/voice.ogg");
        // The resolver calls this supplier each time the Uri is opened, so every open gets a fresh
        // stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(shared, () -> {
            try {
                // as from a pipe: nothing counted as available ahead of the reads
                return new FilterInputStream(new FileInputStream(voice)) {
                    @Override
                    public int available() {
                        return 0;
                    }
                };
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        try (SpeechFixture speech = new SpeechFixture(false, "hello", "world")) {
            GRNTSWRD_ConversionDialogActivity activity = start(share("audio/ogg", shared));
            waitForEnd(activity);
            // Both answers appear, so the whole tone(14) file was copied even though available()
            // reported 0 throughout.
            assertEquals("Hello world. ", text(activity, R.id.textView));
        }
    }

    @Test
    public void refusedCopyShowsStorageError() {
        grantStorage();
        Uri voice = Uri.parse("content://refusing/voice.ogg");
        // Opening the stream throws SecurityException, which the dialog reports as a storage error
        // instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(voice, () -> {
            throw new SecurityException("refused");
        });
        // No speech server and no waiting are needed, because the error shows directly after
        // start.
        assertError(start(share("audio/ogg", voice)), R.string.error_storage);
    }
}
