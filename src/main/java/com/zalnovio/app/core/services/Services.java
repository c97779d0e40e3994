/*
 * Runs each service call on a cached thread pool. It looks up the URL that the settings give for
 * the service name, posts the fields as multipart/form-data, and parses the reply as a JSONObject.
 * The result or failure is then posted to the given handler. No network work runs on the caller's
 * thread, and every callback runs on the handler's thread.
 */
package com.zalnovio.app.core.services;

import android.os.Handler;
import android.os.Looper;

import com.zalnovio.app.data.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Services implements IServices {

    /**
     * Separates the form parts; the closing line adds a trailing "--".
     */
    private static final String BOUNDARY = "zalnovio-form-boundary";

    private final AppSettings mSettings;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public Services(AppSettings settings) {
        mSettings = settings;
    }

    @Override
    public void executeService(String serviceName, JSONObject jsonParams, CallBack callback, Map<String, ?> params,
                               ExecType execType, Handler resultHandler) {
        // A null handler falls back to one on the main looper, so callbacks then reach the UI
        // thread.
        Handler handler = resultHandler != null ? resultHandler : new Handler(Looper.getMainLooper());
        mExecutor.execute(() -> {
            try {
                JSONObject result = post(mSettings.getServiceUrl(serviceName), jsonParams, params);
                handler.post(() -> callback.onResultsSucceeded(result));
            } catch (Exception e) {
                handler.post(() -> callback.onResultsFail(null, e.getMessage(), false));
            }
        });
    }

    private static JSONObject post(String url, JSONObject jsonParams, Map<String, ?> params)
            throws IOException, JSONException {
        // JSON fields come first, then params; a params key equal to a JSON key replaces that
        // value but keeps its first position.
        Map<String, Object> fields = new LinkedHashMap<>();
        if (jsonParams != null) {
            for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, jsonParams.get(key));
            }
        }
        if (params != null) {
            fields.putAll(params);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"";
                // A File is sent as a file part, streamed in 8 KB chunks; any other value is
                // written as its string form, and null as "null".
                if (field.getValue() instanceof File) {
                    File file = (File) field.getValue();
                    write(out, head + "; filename=\"" + file.getName() + "\"\r\n\r\n");
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, read);
                        }
                    }
                    write(out, "\r\n");
                } else {
                    write(out, head + "\r\n\r\n" + field.getValue() + "\r\n");
                }
            }
            write(out, "--" + BOUNDARY + "--\r\n");
        }

        // getResponseCode completes the request; statuses of 400 and above read the error stream
        // and put its body into the exception message.
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // The "\A" delimiter makes the whole stream one token; an empty body throws
            // NoSuchElementException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + body);
            }
            return new JSONObject(body);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
