// Stand-in for UpYun Android SDK's UploadEngine (form upload). Every upload is an HTTP PUT of the
// file's bytes to <server>/upyun/<bucket>/<save path> (server = system property guanggao.server,
// else http://v0.api.upyun.com) on a background thread; listeners run on the main thread, and
// success means HTTP 200 with the response body as the result.
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

public class UploadEngine {
    private static final UploadEngine INSTANCE = new UploadEngine();

    public static UploadEngine getInstance() {
        return INSTANCE;
    }

    /** The save-key's {year}, {mon}, {random} and {.suffix} are filled in as the form API does. */
    public void formUpload(File file, Map<String, Object> params, String operator, String md5Password,
                           UpCompleteListener completeListener, UpProgressListener progressListener) {
        Calendar now = Calendar.getInstance();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only {year}, {mon}, {random} and {.suffix} are filled in here; the UpYun API also
        // expands other placeholders, such as {day}, {hour} and {filename}, which stay in the key
        // as literal text.
        String key = String.valueOf(params.get("save-key"))
                .replace("{year}", String.format("%04d", now.get(Calendar.YEAR)))
                .replace("{mon}", String.format("%02d", now.get(Calendar.MONTH) + 1))
                .replace("{random}", UUID.randomUUID().toString().replace("-", ""))
                .replace("{.suffix}", dot >= 0 ? name.substring(dot) : "");
        Object md5 = params.get("content-md5");
        // The operator and md5Password arguments go unused, so nothing is signed. The SDK's form
        // upload instead sends a signed policy in a multipart POST to the bucket, not a PUT of the
        // raw file bytes.
        put(String.valueOf(params.get("bucket")), key, file, md5 == null ? null : md5.toString(),
                completeListener, progressListener);
    }

    static void put(String bucket, String savePath, File file, String md5,
                    UpCompleteListener done, UpProgressListener progress) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok = false;
            String result;
            HttpURLConnection conn = null;
            try {
                String server = System.getProperty("guanggao.server", "http://v0.api.upyun.com");
                StringBuilder url = new StringBuilder(server.replaceAll("/+$", "")).append("/upyun/").append(segment(bucket));
                for (String s : savePath.replaceFirst("^/", "").split("/", -1)) url.append('/').append(segment(s));
                conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                long length = file.length();
                conn.setFixedLengthStreamingMode(length);
                if (md5 != null) conn.setRequestProperty("Content-MD5", md5);
                try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    long sent = 0, shown = -1;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        sent += n;
                        long percent = sent * 100 / length, bytes = sent;
                        if (progress != null && percent != shown) {
                            shown = percent;
                            main.post(() -> progress.onRequestProgress(bytes, length));
                        }
                    }
                }
                int code = conn.getResponseCode();
                InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                result = body == null ? "" : read(body);
                ok = code == 200;
                if (!ok && result.isEmpty()) result = "HTTP " + code;
            } catch (IOException | RuntimeException e) {
                result = e.toString();
            } finally {
                if (conn != null) conn.disconnect();
            }
            boolean success = ok;
            String answer = result;
            main.post(() -> done.onComplete(success, answer));
        }).start();
    }

    private static String segment(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
