package converter;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import helper.GRNTSWRD_Util;

import java.io.File;

/**
 * Cuts one piece of GRNTSWRD_Util.MAX_AUDIO_SECOND seconds out of an audio file and converts it
 * with ffmpeg to the chosen quality: a wav for GRNTSWRD_Util.WAV, an mp3 for GRNTSWRD_Util.MPEG3.
 */
public class GRNTSWRD_AudioConverter {

    private Context context;
    private String inputPath;
    private int pieceIndex;
    private String quality;

    public GRNTSWRD_AudioConverter(Context context, String inputPath, int pieceIndex, String quality) {
        this.context = context;
        this.inputPath = inputPath;
        this.pieceIndex = pieceIndex;
        this.quality = quality;
    }

    /**
     * Waits until ffmpeg is done and returns the new file in the app's files directory. When
     * ffmpeg fails the file is not there, which the speech task reports as a missing piece.
     */
    public File convertFile() {
        String extension = GRNTSWRD_Util.MPEG3.equals(quality) ? GRNTSWRD_Util.MP3 : GRNTSWRD_Util.WAV;
        File outputFile = new File(context.getFilesDir(), "piece" + pieceIndex + "_" + System.currentTimeMillis() + "." + extension);

        GRNTSWRD_MyFFmpegExecuteResponseHandler execResponse = new GRNTSWRD_MyFFmpegExecuteResponseHandler();
        FFmpeg.getInstance(context).execute(new String[]{"-y", "-i", inputPath,
                "-ss", String.valueOf(pieceIndex * GRNTSWRD_Util.MAX_AUDIO_SECOND),
                "-t", String.valueOf(GRNTSWRD_Util.MAX_AUDIO_SECOND),
                "-ac", "1", "-ar", "16000", outputFile.getPath()}, execResponse);

        try {
            while (!execResponse.isFinish()) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return outputFile;
    }
}
