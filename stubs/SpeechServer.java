/*
 * Stand-in for the speech-to-text web service that the app posts each audio piece to, which
 * cannot be reached from here. Start it with: java stubs/SpeechServer.java <port>
 * and point the app at it with -Dspeech.url=http://127.0.0.1:<port>/speech.
 * It takes what the app sends (POST, "Authorization: Bearer <token>", "Content-Type: audio/...",
 * the audio as body), decodes the body with the machine's ffmpeg to 16 kHz mono wav, recognises
 * it with Debian's pocketsphinx (English), and answers 200 {"_text": "<words>"}; 400 for a bad
 * request or audio that ffmpeg cannot read, 404 when it hears no words.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class SpeechServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SpeechServer::handle);
        server.start();
        System.out.println("speech stand-in on http://127.0.0.1:" + port + "/speech");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || authorization == null
                || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()
                || type == null || !type.startsWith("audio/")) {
            reply(exchange, 400, "{\"error\": \"POST audio with a bearer token\"}");
            return;
        }
        Path body = Files.createTempFile("speech", ".audio");
        Path wav = Files.createTempFile("speech", ".wav");
        try {
            Files.copy(exchange.getRequestBody(), body, StandardCopyOption.REPLACE_EXISTING);
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", body.toString(),
                    "-ar", "16000", "-ac", "1", wav.toString()).redirectErrorStream(true).start();
            ffmpeg.getInputStream().readAllBytes();
            if (ffmpeg.waitFor() != 0) {
                reply(exchange, 400, "{\"error\": \"the audio cannot be decoded\"}");
                return;
            }
            Process sphinx = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.toString(),
                    "-logfn", "/dev/null").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String words = new String(sphinx.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                    .trim().replaceAll("\\s+", " ");
            sphinx.waitFor();
            if (words.isEmpty()) {
                reply(exchange, 404, "{\"error\": \"no speech heard\"}");
            } else {
                reply(exchange, 200, "{\"_text\": \"" + words.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            }
        } catch (InterruptedException e) {
            reply(exchange, 500, "{\"error\": \"interrupted\"}");
        } finally {
            Files.deleteIfExists(body);
            Files.deleteIfExists(wav);
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
