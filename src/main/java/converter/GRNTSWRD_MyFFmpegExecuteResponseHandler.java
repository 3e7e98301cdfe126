package converter;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

/**
 * Keeps ffmpeg's console output and tells when the command is over, for a thread that polls.
 * "ffmpeg -i <file>" alone ends in failure, yet its output holds the "Duration: " line, so the
 * output is kept on failure too.
 */
public class GRNTSWRD_MyFFmpegExecuteResponseHandler implements FFmpegExecuteResponseHandler {

    private volatile String message = "";
    private volatile boolean finish = false;

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onSuccess(String message) {
        this.message = message;
    }

    @Override
    public void onFailure(String message) {
        this.message = message;
    }

    @Override
    public void onFinish() {
        finish = true;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFinish() {
        return finish;
    }
}
