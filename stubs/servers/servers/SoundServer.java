/*
 * Replaces the sound catalogue at http://sounds.example/stt/ (Request/Task/SoundListTask, then
 * DownloadTask and SoundScape fetch the addresses it lists). It holds the files of a folder
 * (default stubs/servers/sounds): every NAME.mp3 that has NAME_b.png (the "empty" grid picture)
 * and NAME_f.png (the "full" one) beside it is a sound. GET /stt/ answers the JSON array
 * [{"name","file_type","url","empty","full"}] of those sounds, and GET /stt/files/FILE serves the
 * bytes of a file in the folder. The files there are placeholders taken from the app's own
 * resources.zip.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class SoundServer {
    final HttpServer http;
    final Path dir;
    public final String base;
    /** The list address the app is pointed at (sounds.url). */
    public final String listUrl;

    public SoundServer(int port, Path dir) throws IOException {
        this.dir = dir.toAbsolutePath().normalize();
        http = Servers.bind(port, this::handle);
        base = Servers.base(http);
        listUrl = base + "stt/";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            Servers.message(ex, 405, "Only GET is served here.");
            return;
        }
        String path = ex.getRequestURI().getPath();
        if (path.equals("/stt/") || path.equals("/stt")) {
            Servers.json(ex, 200, list());
        } else if (path.startsWith("/stt/files/")) {
            file(ex, path.substring("/stt/files/".length()));
        } else {
            Servers.message(ex, 404, "Nothing at " + path);
        }
    }

    /** The sounds the folder holds, by name. */
    List<Object> list() throws IOException {
        List<Object> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".mp3")).sorted().forEach(names::add);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        for (String mp3 : names) {
            String name = mp3.substring(0, mp3.length() - 4);
            if (!Files.isRegularFile(dir.resolve(name + "_b.png")) || !Files.isRegularFile(dir.resolve(name + "_f.png"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", name);
            m.put("file_type", "mp3");
            m.put("url", fileUrl(mp3));
            m.put("empty", fileUrl(name + "_b.png"));
            m.put("full", fileUrl(name + "_f.png"));
            out.add(m);
        }
        return out;
    }

    String fileUrl(String file) {
        try {
            // Encodes a space in a name as %20, keeping the address valid.
            return new URI("http", null, "127.0.0.1", http.getAddress().getPort(), "/stt/files/" + file, null, null).toASCIIString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    void file(HttpExchange ex, String name) throws IOException {
        Path p = dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !p.getParent().equals(dir) || !Files.isRegularFile(p)) {
            Servers.message(ex, 404, "No such file: " + name);
            return;
        }
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        Servers.send(ex, 200, type, Files.readAllBytes(p));
    }
}
