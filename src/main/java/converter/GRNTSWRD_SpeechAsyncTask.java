package converter;

import android.os.AsyncTask;

import helper.GRNTSWRD_Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one piece to the speech-to-text service and returns the words it heard.
 * Parameters: the token of the chosen language, the piece's path, the quality
 * (GRNTSWRD_Util.WAV or GRNTSWRD_Util.MPEG3, sent as "audio/" + quality).
 * The result is the answer's "_text"; GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION when the service
 * answers an error status or the piece is missing; null when the service cannot be reached.
 */
public class GRNTSWRD_SpeechAsyncTask extends AsyncTask<String, Void, String> {

    /** The system property "speech.url" points the app at another speech service. */
    public static final String SPEECH_URL_PROPERTY = "speech.url";
    public static final String DEFAULT_SPEECH_URL = "https://api.wit.ai/speech";

    private volatile boolean finish = false;

    @Override
    protected String doInBackground(String... params) {
        try (InputStream audio = new FileInputStream(params[1])) {
            URL url = new URL(System.getProperty(SPEECH_URL_PROPERTY, DEFAULT_SPEECH_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + params[0]);
            connection.setRequestProperty("Content-Type", "audio/" + params[2]);

            try (OutputStream body = connection.getOutputStream()) {
                GRNTSWRD_Util.copy(audio, body);
            }

            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION;
            }

            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                GRNTSWRD_Util.copy(in, answer);
            }
            return new JSONObject(answer.toString("UTF-8")).getString("_text");

        } catch (FileNotFoundException e) {
            return GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            finish = true;
        }
    }

    public boolean isFinish() {
        return finish;
    }
}
