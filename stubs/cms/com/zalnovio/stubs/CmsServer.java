// Stand-in for the app's CMS server (which can't be had): a small working server on this machine for the
// service names that the app calls. The app's settings (src/main/assets/app.json) point them at localhost:8765.
//   POST /photos   CMS_PHOTOS_GET: an album's photos, paged by offset and count, with totals; each sub-folder of
//                  the albums folder is an album, each image file in it a photo (served under /files/).
//   POST /upload   IMAGE_UPLOADER_POST: stores the uploaded file, answers its URL under images.original.
//   POST /reports  CMS_REPORTS_POST: stores the sent report as JSON.
// Requests are multipart/form-data, answers JSON; a failure answers an HTTP error with {"error": ...}.
package com.zalnovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CmsServer {

    public static final int PORT = 8765;

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private final File mAlbums;

    private final File mStorage;

    private final HttpServer mServer;

    private CmsServer(File albums, File storage) throws IOException {
        mAlbums = albums;
        mStorage = storage;
        new File(storage, "uploads").mkdirs();
        new File(storage, "reports").mkdirs();
        mServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        mServer.createContext("/photos", exchange -> handle(exchange, () -> photos(exchange, parts(exchange))));
        mServer.createContext("/upload", exchange -> handle(exchange, () -> upload(exchange, parts(exchange))));
        mServer.createContext("/reports", exchange -> handle(exchange, () -> report(parts(exchange))));
        mServer.createContext("/files/", exchange -> serveFile(exchange, mAlbums, "/files/"));
        mServer.createContext("/uploads/", exchange -> serveFile(exchange, new File(mStorage, "uploads"), "/uploads/"));
        mServer.start();
    }

    /** Serves the albums under albums and keeps uploads and reports under storage, on localhost:PORT. */
    public static CmsServer start(File albums, File storage) throws IOException {
        return new CmsServer(albums, storage);
    }

    public void stop() {
        mServer.stop(0);
    }

    private JSONObject photos(HttpExchange exchange, Map<String, Object> params) throws IOException, JSONException {
        String album = new JSONObject((String) params.get("extraInfo")).getString("album");
        File[] files = new File(mAlbums, album).listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g|gif|webp)"));
        if (files == null) {
            throw new IllegalArgumentException("no album " + album);
        }
        Arrays.sort(files);
        int offset = Integer.parseInt((String) params.get("offset"));
        int count = Integer.parseInt((String) params.get("count"));
        JSONArray photos = new JSONArray();
        for (int i = offset; i < Math.min(files.length, offset + count); i++) {
            String title = files[i].getName().replaceFirst("\\.[^.]*$", "").replace('_', ' ');
            String url = baseUrl(exchange) + "/files/" + album + "/" + files[i].getName();
            photos.put(new JSONObject()
                    .put("id", album + "/" + files[i].getName())
                    .put("title", title)
                    .put("photoTime", files[i].lastModified() / 1000)
                    .put("largeImage", url)
                    .put("smallImage", url)
                    .put("socialInfo", new JSONObject().put("emailSubject", "A photo from " + album).put("shortDesc", title)));
        }
        return new JSONObject().put("albumName", album).put("totalPhotos", files.length).put("photos", photos);
    }

    private JSONObject upload(HttpExchange exchange, Map<String, Object> params) throws IOException, JSONException {
        Object file = params.get("file");
        if (!(file instanceof Upload)) {
            throw new IllegalArgumentException("no file uploaded");
        }
        String name = System.nanoTime() + "-" + ((Upload) file).name;
        Files.write(new File(mStorage, "uploads/" + name).toPath(), ((Upload) file).content);
        return new JSONObject().put("images", new JSONObject().put("original", baseUrl(exchange) + "/uploads/" + name));
    }

    private JSONObject report(Map<String, Object> params) throws IOException, JSONException {
        File report = new File(mStorage, "reports/report-" + System.nanoTime() + ".json");
        Files.write(report.toPath(), new JSONObject(params).toString(2).getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("id", report.getName());
    }

    private static String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    /** A multipart/form-data body's fields: text as String, a file as Upload. */
    private static Map<String, Object> parts(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // a CRLF before the body makes its first delimiter look like the others
        byte[] request = exchange.getRequestBody().readAllBytes();
        byte[] body = Arrays.copyOf(delimiter, request.length + 2);
        System.arraycopy(request, 0, body, 2, request.length);
        Map<String, Object> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0) + delimiter.length;
        for (int end; (end = indexOf(body, delimiter, start)) >= 0; start = end + delimiter.length) {
            String part = new String(body, start, end - start, StandardCharsets.ISO_8859_1);
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part.substring(0, headerEnd));
            if (!name.find()) {
                continue;
            }
            byte[] content = Arrays.copyOfRange(body, start + headerEnd + 4, end);
            parts.put(name.group(1), name.group(3) != null ? new Upload(name.group(3), content)
                    : new String(content, StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void serveFile(HttpExchange exchange, File root, String prefix) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring(prefix.length()));
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
        byte[] content = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? content.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private static void handle(HttpExchange exchange, Answer answer) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer.get().toString();
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            body = new JSONObject(Map.of("error", String.valueOf(e.getMessage()))).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Upload {
        final String name;
        final byte[] content;

        Upload(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }
}
