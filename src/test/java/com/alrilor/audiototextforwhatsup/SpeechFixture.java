package com.alrilor.audiototextforwhatsup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For tests that share audio: a speech server on this machine that answers the words it is
 * given, one answer a request in order (null: an error status, as for a piece with no speech),
 * tone files made by ffmpeg, and a main looper kept running while the conversion works.
 */
final class SpeechFixture implements AutoCloseable {

    /** "Authorization Content-Type" of each request, in order. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    final CountDownLatch firstRequest = new CountDownLatch(1);
    /** The first request is answered once this is counted down (at once unless held). */
    final CountDownLatch firstAnswer;
    private final HttpServer server;

    SpeechFixture(boolean holdFirstAnswer, String... answers) throws IOException {
        firstAnswer = new CountDownLatch(holdFirstAnswer ? 1 : 0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/speech", exchange -> {
            int index = requests.size();
            exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type"));
            firstRequest.countDown();
            try {
                firstAnswer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String answer = index < answers.length ? answers[index] : null;
            byte[] body = (answer == null ? "{}" : "{\"_text\": \"" + answer + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("speech.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/speech");
    }

    @Override
    public void close() {
        firstAnswer.countDown();
        server.stop(0);
        System.clearProperty("speech.url");
    }

    /** A tone of the given length, ogg/opus as a voice message. */
    static File tone(int seconds) throws IOException, InterruptedException {
        File file = new File(System.getProperty("java.io.tmpdir"), "tone" + seconds + ".ogg");
        if (!file.exists()) {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi",
                    "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "libopus", file.getPath()).inheritIO().start();
            assertEquals(0, ffmpeg.waitFor());
        }
        return file;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Intent share(String type, Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
    }

    static GRNTSWRD_ConversionDialogActivity start(Intent intent) {
        return Robolectric.buildActivity(GRNTSWRD_ConversionDialogActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for 60 seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
