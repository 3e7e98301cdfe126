package com.alrilor.audiototextforwhatsup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Run with mvn -q test -Dtest=Launcher.
 * Without -Dshare it opens the main screen and prints what it shows. With -Dshare=<audio file>
 * (and -Dtype=<mime>, else taken from the file's ending) it grants the storage permissions as the
 * user would, shares the file to the conversion dialog and prints the counter and the text that
 * the dialog shows once the conversion ends; -Dquality=wav or mpeg3 is first chosen on the main
 * screen. -Dspeech.url points the app at the speech server.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static final Map<String, String> TYPES = Map.of("ogg", "audio/ogg", "opus", "audio/opus",
            "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "amr", "audio/amr",
            "wav", "audio/wav", "flac", "audio/flac", "mp4", "video/mp4");

    @Test
    public void start() throws InterruptedException {
        String share = System.getProperty("share");
        if (share == null) {
            Activity main = Robolectric.buildActivity(GRNTSWRD_MainActivity.class).setup().get();
            print(main.getWindow().getDecorView(), "");
            return;
        }
        if (System.getProperty("quality") != null) {
            // chosen on the main screen, as the user would
            Activity main = Robolectric.buildActivity(GRNTSWRD_MainActivity.class).setup().get();
            main.findViewById("mpeg3".equals(System.getProperty("quality")) ? R.id.radiobutton2 : R.id.radiobutton1).performClick();
        }
        File file = new File(share).getAbsoluteFile();
        String ending = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(System.getProperty("type", TYPES.getOrDefault(ending, "audio/" + ending)))
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Activity dialog = Robolectric.buildActivity(GRNTSWRD_ConversionDialogActivity.class, intent).setup().get();
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        while (!dialog.isFinishing() && progressBar.getVisibility() == View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = dialog.findViewById(R.id.textView);
        System.out.println("counter: " + ((TextView) dialog.findViewById(R.id.btnTotal)).getText());
        System.out.println((text.getCurrentTextColor() == Color.RED ? "error: " : "text: ") + text.getText());
    }

    /** One line a shown view: its id, its kind and what it shows. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName() + " " + id);
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " checked" : " unchecked");
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            line.append(" selected \"").append(spinner.getSelectedItem()).append("\" of ").append(spinner.getCount());
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            line.append(" page ").append(pager.getCurrentItem() + 1).append(" of ").append(pager.getAdapter().getCount());
        }
        if (!view.isEnabled()) {
            line.append(" disabled");
        }
        System.out.println(line);
        if (view instanceof ViewGroup && !(view instanceof ViewPager || view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
