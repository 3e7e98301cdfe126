/*
 * Takes an audio or video stream shared into the app, gets a readable file path for it, splits the
 * audio into fixed-length pieces and transcribes them one after another. A stored preference
 * chooses the display: either this dialog-style activity, or an ongoing notification with
 * previous, next and copy buttons, in which case the activity finishes as soon as work starts.
 * onCreate sets up the chosen display, loads the FFmpeg binary, resolves the path from the
 * intent's MIME type and, if storage permission is granted, starts ConversionThread. The thread
 * stores each piece's text in audioToText and posts display updates through the runOnUiThread
 * helpers. pieceIndex is shared with onBackPressed and the notification's delete action, which end
 * the loop early by setting it to audioPieces.
 */
package com.alrilor.audiototextforwhatsup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import converter.GRNTSWRD_AudioConverter;
import converter.GRNTSWRD_MyFFmpegExecuteResponseHandler;
import converter.GRNTSWRD_SpeechAsyncTask;

import helper.GRNTSWRD_Permission;
import helper.GRNTSWRD_Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class GRNTSWRD_ConversionDialogActivity extends Activity {

    private ProgressBar progressBar;
    private Button btnTotal;
    private TextView textView;
    private TextView processingView;
    /**
     * Number of pieces the audio is split into, set by ConversionThread from calculatesAudioPieces
     * before the loop starts.
     */
    private int audioPieces;
    /**
     * Loop counter of ConversionThread; other code sets it to audioPieces so that the loop stops
     * before the next piece.
     */
    private int pieceIndex;
    private File outputFile;
    private String outputPath;
    private String stringTotal;
    /**
     * Starts with one slot so onCreate can store an error message before the piece count is known;
     * ConversionThread replaces it with an array of audioPieces entries.
     */
    private String[] audioToText = new String[1];

    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel;
    private BroadcastReceiver broadcastReceiver;
    private Notification.Builder builder;

    private boolean conversionNotification;
    /**
     * In notification mode this is one past the index of the piece being shown: 1 once the first
     * piece is posted, so index 0 is on screen.
     */
    private int currentTextPos = 0;

    /**
     * Serves both as the notification id and as a suffix on the broadcast action names, so each
     * activity instance only matches its own button actions.
     */
    private int notifyID = (int) System.currentTimeMillis();

    ImageView closeButton,copyButton,btnBack;

    LinearLayout layTop,txtLay;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The display mode is read first because it decides the theme and whether any layout is
        // inflated at all.
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences(GRNTSWRD_Util.SP_NAME, MODE_PRIVATE);
        conversionNotification = sharedPref.getBoolean(GRNTSWRD_Util.SP_RADIOBUTTON_CONVERSION, false);

        if (conversionNotification) {
            // No content view is set in this branch, so textView, progressBar and the other views
            // stay null; every UI helper branches on conversionNotification before touching them.
            setTheme(R.style.DialogThemeNoDisplay);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // when user clicks on notification button
            broadcastReceiver = new MyBroadcastReceiver();
            // The four PendingIntents all use request code 0 but have different actions, so they
            // stay distinct instead of overwriting one another.
            Intent intentRemove = new Intent("remove" + notifyID);
            PendingIntent pendingIntentRemove = PendingIntent.getBroadcast(getApplicationContext(), 0, intentRemove, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter filterRemove = new IntentFilter("remove" + notifyID);
            // Registered on the application context rather than the activity, so the receiver
            // keeps working after finish() is called in notification mode.
            getApplicationContext().registerReceiver(broadcastReceiver, filterRemove);

            Intent intentNext = new Intent("next" + notifyID);
            PendingIntent pendingIntentNext = PendingIntent.getBroadcast(getApplicationContext(), 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter filterNext = new IntentFilter("next" + notifyID);
            getApplicationContext().registerReceiver(broadcastReceiver, filterNext);

            Intent intentPrev = new Intent("prev" + notifyID);
            PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(getApplicationContext(), 0, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter filterPrev = new IntentFilter("prev" + notifyID);
            getApplicationContext().registerReceiver(broadcastReceiver, filterPrev);

            Intent intentCopy = new Intent("copy" + notifyID);
            PendingIntent pendingIntentCopy = PendingIntent.getBroadcast(getApplicationContext(), 0, intentCopy, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter filterCopy = new IntentFilter("copy" + notifyID);
            getApplicationContext().registerReceiver(broadcastReceiver, filterCopy);

            // From O on, the builder posts on mChannel, which refreshNotification creates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mChannel = new NotificationChannel("conversion", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            }
            // Progress starts indeterminate. setOnlyAlertOnce keeps the frequent
            // refreshNotification calls from alerting again. Dismissing the notification fires the
            // delete intent, which stops the conversion loop.
            builder = (mChannel == null ? new Notification.Builder(this) : new Notification.Builder(this, mChannel.getId()))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOnlyAlertOnce(true)
                    .setProgress(0, 0, true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .addAction(R.drawable.ic_arrow_pointing_left_in_a_circle, getString(R.string.previous), pendingIntentPrev)
                    .addAction(R.drawable.ic_arrow_pointing_right_in_a_circle, getString(R.string.next), pendingIntentNext)
                    .addAction(R.drawable.ic_content_copy_black_24dp, getString(R.string.copy_text), pendingIntentCopy)
                    .setDeleteIntent(pendingIntentRemove);
        }
        else {
            // Must run before setContentView, or the window feature request throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.grntswrd_dialog_activity_new);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

            setFinishOnTouchOutside(false);

            textView = findViewById(R.id.textView);
            textView.setMovementMethod(new ScrollingMovementMethod());

            // Long press copies without the toast that the copy button shows.
            textView.setOnLongClickListener(view -> {
                copyTextOnClipboard();
                return true;
            });

            processingView = findViewById(R.id.textView2);
            layTop = findViewById(R.id.LayTop);
            closeButton = findViewById(R.id.closeButton);
            copyButton = findViewById(R.id.copyButton);

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyTextOnClipboard();

                    Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_LONG).show();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routed through onBackPressed so the conversion loop is also told to stop.
                    onBackPressed();
                }
            });


            btnTotal = findViewById(R.id.btnTotal);

            progressBar = findViewById(R.id.progressBar);

            if (progressBar.getIndeterminateDrawable() != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        ContextCompat.getColor(this, R.color.material_text_medium),
                        PorterDuff.Mode.SRC_IN);
            }

            sharedPref.getBoolean(GRNTSWRD_Util.SP_REMOVE_ADS, false);
        }

        // loads the ffmpeg binary
        try {
            // A failure to load is only logged; the duration fallback in calculatesAudioPieces
            // needs the binary.
            loadFFMpegBinary();
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }

        Intent receivedIntent = getIntent();

        String receivedAction = receivedIntent.getAction();

        String receivedType = receivedIntent.getType();

        System.out.println(receivedAction + "  " + receivedType);

        // Only a single shared stream with a known MIME type is accepted; anything else leaves
        // outputPath null and stores the invalid-file message.
        if (Intent.ACTION_SEND.equals(receivedAction) && receivedType != null) {
            if (receivedType.contains("audio/") || receivedType.contains("video/mp4")) {
                Uri audioUri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                System.out.println(audioUri.getPath());

                // Content from these types is copied into app storage with the given extension,
                // because the converters need a real file path rather than a content URI.
                if (receivedType.equals("audio/ogg; codecs=opus") || receivedType.equals("audio/opus") || receivedType.equals("video/mp4")) {  //Opus
                    outputPath = getOutputPathByUri(audioUri, "opus");

                } else if (receivedType.equals("audio/ogg")) { //ogg
                    outputPath = getOutputPathByUri(audioUri, "ogg");

                } else if (receivedType.equals("audio/aac")) { //wav
                    outputPath = getOutputPathByUri(audioUri, GRNTSWRD_Util.WAV);

                } else if (receivedType.equals("audio/mp4")) { //m4a
                    outputPath = getOutputPathByUri(audioUri, "m4a");

                } else if (receivedType.equals("audio/mpeg")) { //mp3
                    outputPath = getOutputPathByUri(audioUri, GRNTSWRD_Util.MP3);

                } else if (receivedType.equals("audio/amr")) { //amr
                    outputPath = getOutputPathByUri(audioUri, "amr");

                } else if (receivedType.equals("video/mp4")) { //mp4
                    outputPath = getOutputPathByUri(audioUri, "mp4");

                } else if (audioUri.getPath().endsWith(GRNTSWRD_Util.WAV) || audioUri.getPath().endsWith("aac") || audioUri.getPath().endsWith(GRNTSWRD_Util.MP3) || audioUri.getPath().endsWith("m4a") || audioUri.getPath().endsWith("ogg") || audioUri.getPath().endsWith("flac") || audioUri.getPath().endsWith("amr") || audioUri.getPath().endsWith("opus")) {
                    outputPath = audioUri.getPath();

                } else {
                    audioToText[0] = getString(R.string.error_invalid_file);
                }

            } else {
                audioToText[0] = getString(R.string.error_invalid_file);

            }

        } else {
            audioToText[0] = getString(R.string.error_invalid_file);
        }

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {

            // outputPath is null either after an unsupported type or after a failed copy; the
            // message already in audioToText[0] decides which error is shown.
            if (outputPath != null) {
                ConversionThread thread = new ConversionThread();
                thread.start();

            } else if (audioToText[0].equals(getString(R.string.error_invalid_file))) {
                runOnUiThreadInvalidFile();

            } else if (audioToText[0].equals(getString(R.string.error_storage))) {
                runOnUiThreadInsufficientStorage();
            }

            // In notification mode the activity closes at once, while the thread and the receiver
            // keep running and report through the notification.
            if (conversionNotification) {
                finish();
            }

        } else {
            // Without permission nothing is converted; the activity asks for permission and
            // closes, so the user has to share the file again.
            GRNTSWRD_Permission.requestWriteExternalStoragePermission(this);
            GRNTSWRD_Permission.requestReadExternalStoragePermission(this);
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void runOnUiThreadInvalidFile() {
        // Called from onCreate, but routed through the UI thread like the other helpers. In
        // notification mode the progress stops and the red error becomes the notification text.
        runOnUiThread(() -> {
            if (conversionNotification) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(Color.RED);
                }
                builder.setProgress(0, 0, false);
                builder.setContentTitle(getString(R.string.error));
                builder.setContentText(audioToText[0]);
                builder.setStyle(new Notification.BigTextStyle()
                        .bigText(audioToText[0]));

                refreshNotification();
            } else {
                processingView.setVisibility(View.GONE);

                textView.setText(audioToText[0]);
                textView.setTextColor(Color.RED);
                textView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("NewApi")
    private void runOnUiThreadInsufficientStorage() {
        // Same display as the invalid-file case; only the message stored in audioToText[0]
        // differs.
        runOnUiThread(() -> {
            if (conversionNotification) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(Color.RED);
                }
                builder.setProgress(0, 0, false);
                builder.setContentTitle(getString(R.string.error));
                builder.setContentText(audioToText[0]);
                builder.setStyle(new Notification.BigTextStyle()
                        .bigText(audioToText[0]));

                refreshNotification();
            } else {
                processingView.setVisibility(View.GONE);

                textView.setText(audioToText[0]);
                textView.setTextColor(Color.RED);
                textView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void runOnUiThreadFinish() {
        // Called after the last piece, so only the progress indicator is cleared; the text is
        // already in place.
        runOnUiThread(() -> {
            if (conversionNotification) {
                builder.setProgress(0, 0, false);
                refreshNotification();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    private void runOnUiThreadText(final int index) {
        // The first piece gets a capital first letter and the last piece a closing period; a
        // one-piece transcript gets both.
        if (index == 0) {
            audioToText[index] = audioToText[index].substring(0, 1).toUpperCase() + audioToText[index].substring(1);
        }

        if (index == audioToText.length - 1) {
            audioToText[index] = audioToText[index] + ".";
        }

        runOnUiThread(() -> {
            // The notification shows the first piece on its own; later pieces are reached with the
            // next button, which starts from currentTextPos 1.
            if (conversionNotification && index == 0) {
                    currentTextPos = currentTextPos + 1;

                    builder.setContentText(audioToText[index]);
                    builder.setStyle(new Notification.BigTextStyle()
                            .bigText(audioToText[index]));

                refreshNotification();
            } else if (!conversionNotification) {
                processingView.setVisibility(View.GONE);

                // In the dialog every piece is appended after the earlier ones, separated by a
                // space, so the text grows as pieces arrive.
                textView.setText(textView.getText() + audioToText[index] + " ");
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    private void runOnUiThreadTextNull(final int index) {
        runOnUiThread(() -> {
            // In notification mode only the internet error is shown; the red colour and stopped
            // progress mark the run as ended.
            if (conversionNotification && audioToText[index].equals(getString(R.string.error_internet))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(Color.RED);
                }

                if (index == 0) {
                        currentTextPos = currentTextPos + 1;

                        builder.setContentText(audioToText[index]);
                        builder.setStyle(new Notification.BigTextStyle()
                                .bigText(audioToText[index]));
                }
                builder.setProgress(0, 0, false);

                refreshNotification();
            } else if (!conversionNotification) {
                processingView.setVisibility(View.GONE);

                // The first piece replaces the whole text, while a later failure is appended after
                // a blank line, below the pieces already shown.
                if (index == 0) {
                    textView.setText(audioToText[index]);
                } else {
                    textView.setText(textView.getText() + "\n\n" + audioToText[index]);
                }
                textView.setTextColor(Color.RED);
                textView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void runOnUiThreadBtnTotal(int index) {
        // Counts finished pieces: after the piece at index 2 of 5 the caller passes 3, giving
        // "3/5". The string is kept in a field so the no-argument overload can reuse it.
        stringTotal = index + "/" + audioPieces;
        runOnUiThread(() -> {
            if (conversionNotification) {
                builder.setContentTitle(getString(R.string.current) + ": " +
                        currentTextPos + ", " + getString(R.string.total) + ": " + stringTotal);
                refreshNotification();
            } else {
                btnTotal.setText(stringTotal);
            }
        });
    }

    /**
     * Used by the notification buttons: only currentTextPos has changed, so the title is rebuilt
     * from it and the stored total, then reposted.
     */
    private void runOnUiThreadBtnTotal() {
        runOnUiThread(() -> {
            if (conversionNotification) {
                builder.setContentTitle(getString(R.string.current) + ": " +
                        currentTextPos + ", " + getString(R.string.total) + ": " + stringTotal);
                refreshNotification();
            }
        });
    }

    private void refreshNotification() {
        // The channel is created before every post; repeating this call with the same channel id
        // does not create a second channel. Posting with the same notifyID replaces the existing
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(notifyID, builder.build());

        } else {
            mNotificationManager.notify(notifyID, builder.build());
        }
    }

    //loads the ffmpeg binary
    private void loadFFMpegBinary() throws FFmpegNotSupportedException {
        try {
            // The exception is caught and logged here, so it does not reach the catch in onCreate.
            FFmpeg.getInstance(getBaseContext()).loadBinary(new LoadBinaryHandler());
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    //calculates the number of pieces in the selected audiofile
    private int calculatesAudioPieces() {
        int pieces;
        try {
            // MediaPlayer.create returns null when it cannot open the file, which throws at
            // getDuration and sends control to the FFmpeg fallback below.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(outputPath));

            int milliseconds = mediaPlayer.getDuration();
            mediaPlayer.release();
            int seconds = milliseconds / 1000;

            // Whole seconds are rounded up to whole pieces: with a 10 s limit, 25 s gives 2 + 1 =
            // 3 pieces and 20 s gives exactly 2.
            if ((seconds % GRNTSWRD_Util.MAX_AUDIO_SECOND) != 0) {
                pieces = (seconds / GRNTSWRD_Util.MAX_AUDIO_SECOND) + 1;
            } else {
                pieces = seconds / GRNTSWRD_Util.MAX_AUDIO_SECOND;
            }

            // The count is capped at MAX_AUDIO_PIECES, and audio shorter than a second, which
            // gives 0, still counts as one piece.
            if (pieces > GRNTSWRD_Util.MAX_AUDIO_PIECES) {
                return GRNTSWRD_Util.MAX_AUDIO_PIECES;
            } else if (pieces == 0) {
                return 1;
            }

            return pieces;

        } catch (Exception e) {
            int seconds = 0;

            try {
                GRNTSWRD_MyFFmpegExecuteResponseHandler execResponse = new GRNTSWRD_MyFFmpegExecuteResponseHandler();

                // Running FFmpeg with only an input file makes it print the file's information,
                // including its duration; the worker thread polls every 10 ms until the handler
                // reports it has finished.
                FFmpeg.getInstance(getBaseContext()).execute(new String[]{"-i", outputPath}, execResponse);

                while (!execResponse.isFinish()) {
                    Thread.sleep(10);
                }

                String message = execResponse.getMessage();

                // "Duration: " is 10 characters long and the next 11 characters hold HH:MM:SS.xx;
                // the fraction of a second after the dot is not used.
                int startIndex = message.lastIndexOf("Duration: ");
                int endIndex = startIndex + 10 + 11;

                String timeString = message.substring(startIndex + 10, endIndex);

                // The hours, minutes and seconds fields are read. For example, "00:01:05.42" gives
                // 60 + 5 = 65 seconds, which is 5 pieces.
                int hoursInSeconds = Integer.parseInt(timeString.substring(0, 2)) * 3600;
                int minutesInSeconds = Integer.parseInt(timeString.substring(3, 5)) * 60;
                seconds = Integer.parseInt(timeString.substring(6, 8));

                seconds = seconds + minutesInSeconds + hoursInSeconds;

                if ((seconds % GRNTSWRD_Util.MAX_AUDIO_SECOND) != 0) {
                    pieces = (seconds / GRNTSWRD_Util.MAX_AUDIO_SECOND) + 1;

                } else {
                    pieces = seconds / GRNTSWRD_Util.MAX_AUDIO_SECOND;
                }

                if (pieces > GRNTSWRD_Util.MAX_AUDIO_PIECES) {
                    return GRNTSWRD_Util.MAX_AUDIO_PIECES;
                } else if (pieces == 0) {
                    return 1;
                }

                return pieces;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Any failure in both the MediaPlayer and the FFmpeg routes falls back to a single
            // piece.
            return 1;  //if error occurs
        }
    }

    private void copyTextOnClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            StringBuilder clipString = new StringBuilder();

            // Joins the pieces with spaces, skipping pieces that have not arrived and pieces
            // holding the internet error; if the first slot is empty the clipboard gets an empty
            // string.
            if (this.audioToText[0] != null) {
                clipString.append(this.audioToText[0]);

                for (int i = 1; i < this.audioToText.length; i++) {
                    if (this.audioToText[i] != null && !this.audioToText[i].equals(getString(R.string.error_internet))) {
                        clipString.append(" ").append(this.audioToText[i]);
                    }
                }
            }

            ClipData clip = ClipData.newPlainText("label", clipString.toString());
            clipboard.setPrimaryClip(clip);
        }
    }

    //Copies the shared content into a temporary file and returns its path.
    public String getOutputPathByUri(Uri uri, String format) {
        // The name contains "audioUri" plus a timestamp; ConversionThread checks for that marker
        // to delete only files created here.
        File generatedFile = new File(getBaseContext().getFilesDir(), "audioUri" + System.currentTimeMillis() + "." + format);

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            // The whole stream is buffered in memory before writing, so a very large file can
            // raise OutOfMemoryError, handled below.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            GRNTSWRD_Util.copy(inputStream, buffer);
            byte[] array = buffer.toByteArray();
            inputStream.close();

            if (!generatedFile.exists()) {
                generatedFile.createNewFile();
            }

            FileOutputStream outputStream = new FileOutputStream(generatedFile.getPath());
            outputStream.write(array);
            outputStream.flush();
            outputStream.close();

        } catch (OutOfMemoryError e) {
            // Every failure stores the storage message and returns null, which onCreate turns into
            // the insufficient-storage display.
            audioToText[0] = getString(R.string.error_storage);

            return null;

        } catch (SecurityException e) {
            audioToText[0] = getString(R.string.error_storage);

            return null;

        } catch (IOException e) {
            e.printStackTrace();
            audioToText[0] = getString(R.string.error_storage);

            return null;
        }

        return generatedFile.getPath();
    }

    @Override
    public void onBackPressed() {
        // Setting the counter to the total makes the conversion loop exit before it starts another
        // piece.
        pieceIndex = audioPieces;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only logs whether the binary loaded; the start and finish callbacks do nothing.
     */
    class LoadBinaryHandler implements FFmpegLoadBinaryResponseHandler {

        public void onFailure() {
            Log.d("LOAD FFMPEG", "no");
        }

        public void onSuccess() {
            Log.d("LOAD FFMPEG", "ok");
        }

        public void onStart() {
        }

        public void onFinish() {
        }
    }

    class ConversionThread extends Thread {

        @Override
        public void run() {
            // Runs on this thread because the FFmpeg fallback busy-waits until the probe ends.
            audioPieces = calculatesAudioPieces();
            // Replacing the array drops the single-slot array used by onCreate; slot 0 starts
            // empty and later slots stay null until their piece finishes.
            audioToText = new String[audioPieces];
            audioToText[0] = "";
            SharedPreferences sharedPref = getBaseContext().getSharedPreferences(GRNTSWRD_Util.SP_NAME, MODE_PRIVATE);
            String languageCode = sharedPref.getString(GRNTSWRD_Util.SP_LANGUAGE, GRNTSWRD_Util.BASE_DISPLAY_LANGUAGE);

            Log.e("Languageeeeeeeeeeeeeee",languageCode+"");

            // Shows "0/N" before the first piece is processed.
            runOnUiThreadBtnTotal(0);

            pieceIndex = 0;
            while (pieceIndex < audioPieces) {
                // The index is captured because pieceIndex can be changed by other code while this
                // piece is processed.
                final int tempPieceIndex = pieceIndex;
                String text = null;
                GRNTSWRD_AudioConverter audioConverter;
                GRNTSWRD_SpeechAsyncTask speechTask;

                // The converter writes the piece at this index as a separate file, in the format
                // chosen by the quality preference.
                audioConverter = new GRNTSWRD_AudioConverter(getBaseContext(), outputPath, pieceIndex, sharedPref.getString(GRNTSWRD_Util.SP_RADIOBUTTON_QUALITY, GRNTSWRD_Util.WAV));

                outputFile = audioConverter.convertFile();

                try {
                    String outputAudioPath = outputFile.getPath();
                    speechTask = new GRNTSWRD_SpeechAsyncTask();
                    // get() blocks this thread until the speech task returns its text, which is
                    // null when the task failed.
                    text = speechTask.execute(GRNTSWRD_Util.getTokenByDisplayLanguage(languageCode), outputAudioPath, sharedPref.getString(GRNTSWRD_Util.SP_RADIOBUTTON_QUALITY, GRNTSWRD_Util.WAV)).get();

                    while (!speechTask.isFinish()) {
                        Thread.sleep(10);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();

                    if (text != null) {
                        audioToText[tempPieceIndex] = getString(R.string.error_internet);
                        runOnUiThreadTextNull(tempPieceIndex);
                        pieceIndex = audioPieces;

                    } else {
                        if (text.equals(GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION)) {
                            audioToText[tempPieceIndex] = GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION;
                        } else audioToText[tempPieceIndex] = getString(R.string.error_mute_audio);

                        if (pieceIndex != audioPieces) {
                            runOnUiThreadText(tempPieceIndex);
                            runOnUiThreadBtnTotal(tempPieceIndex + 1);
                        }
                    }

                    if (pieceIndex == audioPieces - 1) {
                        runOnUiThreadFinish();
                    }

                    outputFile.delete();
                    pieceIndex = pieceIndex + 1;

                } catch (ExecutionException e) {
                    // A failed speech task ends the run with the internet error; otherwise the
                    // text is stored and shown as in the normal path, and the loop moves on to the
                    // next piece.
                    e.printStackTrace();

                    if (text == null) { //an error occurred in GRNTSWRD_SpeechAsyncTask
                        audioToText[tempPieceIndex] = getString(R.string.error_internet);
                        runOnUiThreadTextNull(tempPieceIndex);
                        pieceIndex = audioPieces;

                    } else {
                        if (text.equals(GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION)) {
                            audioToText[tempPieceIndex] = getString(R.string.error_mute_audio);
                        } else audioToText[tempPieceIndex] = text;

                        if (pieceIndex != audioPieces) {
                            runOnUiThreadText(tempPieceIndex);
                            runOnUiThreadBtnTotal(tempPieceIndex + 1);
                        }
                    }

                    if (pieceIndex == audioPieces - 1) {
                        runOnUiThreadFinish();
                    }

                    outputFile.delete();
                    pieceIndex = pieceIndex + 1;
                    continue;
                }

                // A null result means the request failed, so the internet error is shown and the
                // loop is ended. The FILE_NOT_FOUND marker from the speech task is shown as the
                // mute-audio message.
                if (text == null) {
                    audioToText[tempPieceIndex] = getString(R.string.error_internet);
                    runOnUiThreadTextNull(tempPieceIndex);
                    pieceIndex = audioPieces;

                } else {
                    if (text.equals(GRNTSWRD_Util.FILE_NOT_FOUND_EXCEPTION)) {
                        audioToText[tempPieceIndex] = getString(R.string.error_mute_audio);
                    } else audioToText[tempPieceIndex] = text;

                    // If a stop request arrived while this piece was being processed, its text is
                    // still stored but not displayed.
                    if (pieceIndex != audioPieces) {
                        runOnUiThreadText(tempPieceIndex);
                        runOnUiThreadBtnTotal(tempPieceIndex + 1);
                    }
                }

                // Only the last piece clears the progress indicator.
                if (pieceIndex == audioPieces - 1) {
                    runOnUiThreadFinish();
                }

                try {
                    // Each piece file is deleted once its text has been handled, so at most one
                    // piece file is kept at a time.
                    outputFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pieceIndex = pieceIndex + 1;
            }

            //deletes the temporary files
            if (outputPath.contains("audioUri")) {
                // Only copies made by getOutputPathByUri are removed; a path taken straight from
                // the shared URI is left alone.
                try {
                    new File(outputPath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "next" + notifyID)) {
                // Advances only to a piece that has already arrived. With currentTextPos at 1,
                // next shows index 1 and moves the position to 2.
                if (currentTextPos != 0 && currentTextPos < audioToText.length) {
                    if (audioToText[currentTextPos] != null) {
                        builder.setContentText(audioToText[currentTextPos]);
                        builder.setStyle(new Notification.BigTextStyle()
                                .bigText(audioToText[currentTextPos]));

                        currentTextPos = currentTextPos + 1;
                        runOnUiThreadBtnTotal();
                    }
                }
            } else if (Objects.equals(intent.getAction(), "prev" + notifyID)) {
                // Moving back from position 3 gives 2 and shows index 1; the position never goes
                // below 1, which keeps index 0 on screen.
                if (currentTextPos - 1 > 0) {
                    currentTextPos = currentTextPos - 1;

                    builder.setContentText(audioToText[currentTextPos - 1]);
                    builder.setStyle(new Notification.BigTextStyle()
                            .bigText(audioToText[currentTextPos - 1]));
                    runOnUiThreadBtnTotal();
                }
            } else if (Objects.equals(intent.getAction(), "remove" + notifyID)) {
                // Swiping the notification away stops the conversion loop in the same way as the
                // back button.
                pieceIndex = audioPieces;
            } else if (Objects.equals(intent.getAction(), "copy" + notifyID)) {
                copyTextOnClipboard();
            }
        }
    }

    void setLayout()
    {

        // Sizes are scaled from a 1080 by 1920 reference screen: on a 720-pixel-wide display the
        // buttons get 369 * 720 / 1080 = 246 pixels of width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels*369)/1080,(getResources().getDisplayMetrics().heightPixels*134)/1920);
        closeButton.setLayoutParams(params);
        copyButton.setLayoutParams(params);


        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels*696)/1080,(getResources().getDisplayMetrics().heightPixels*300)/1920);
        txtLay.setLayoutParams(textLayoutParams);


        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels*84)/1080,(getResources().getDisplayMetrics().heightPixels*84)/1920);
        backButtonParams.gravity= Gravity.CENTER;
        btnBack.setLayoutParams(backButtonParams);




    }
}
