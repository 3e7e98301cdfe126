/*
 * Checks two conversion steps apart from the notification flow: cutting a recording into pieces
 * with ffmpeg, and the speech task's result when its piece file is missing.
 */
package converter;

import android.content.Context;

import helper.GRNTSWRD_Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * ffprobe prints the duration as a bare number of seconds, parsed after trimming the trailing
     * newline.
     */
    private static double seconds(File audio) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", audio.getPath()).start();
        return Double.parseDouble(new String(ffprobe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void piecesAreCutEveryThirteenSecondsInTheChosenQuality() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File input = new File(context.getFilesDir(), "input.wav");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=30", input.getPath()).start();
        assertEquals(0, ffmpeg.waitFor());

        // The third argument picks the piece, counted from 0: a 30-second input is cut at 13 and
        // 26 seconds, so piece 0 lasts 13 seconds and piece 2 the remaining 4.
        File first = new GRNTSWRD_AudioConverter(context, input.getPath(), 0, GRNTSWRD_Util.WAV).convertFile();
        File last = new GRNTSWRD_AudioConverter(context, input.getPath(), 2, GRNTSWRD_Util.MPEG3).convertFile();

        assertTrue(first.getName().endsWith(".wav"));
        assertEquals(13.0, seconds(first), 0.1);
        assertTrue(last.getName().endsWith(".mp3"));
        assertEquals(4.0, seconds(last), 0.2);
    }

    @Test
    public void missingPieceIsReportedLikeAnErrorStatus() throws Exception {
        GRNTSWRD_SpeechAsyncTask task = new GRNTSWRD_SpeechAsyncTask();
        // A missing file yields the file-not-found code as the task's result, and the task still
        // marks itself finished.
        assertEquals(GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION, task.execute("token", "/no/such/piece.wav", GRNTSWRD_Util.WAV).get());
        assertTrue(task.isFinish());
    }
}
