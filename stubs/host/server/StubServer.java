// Stand-in for the app's backend server, the SMS gateway (codes go to stdout as "SMS <phone> <code>"),
// WeChat's /sns/oauth2/access_token and UpYun's upload API (PUT /upyun/<bucket>/<path>).
// HTTP on 127.0.0.1, any host name, paths as the app writes them. Seeded from stubs/host/data
// (or the guanggao.seed property); uploads, generated zips and state.json live in the data folder.
// Run: java server.StubServer <port> <dataDir>
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Backend api;
    private final File files, seedDir;

    public static StubServer start(int port, File dataDir) throws Exception { return new StubServer(port, dataDir); }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StubServer listening on http://127.0.0.1:" + args[0]);
    }

    private StubServer(int port, File dataDir) throws Exception {
        seedDir = new File(System.getProperty("guanggao.seed", "stubs/host/data"));
        files = new File(dataDir, "files");
        files.mkdirs();
        JsonObject seed = new JsonParser().parse(read(new File(seedDir, "seed.json"))).getAsJsonObject();
        api = new Backend(seed, dataDir, files, "http://127.0.0.1:" + port);
        makeFiles(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println("HTTP " + method + " " + path);
            if (method.equals("PUT") && path.startsWith("/upyun/")) {
                // The bucket segment is dropped, so every bucket writes into one shared folder,
                // and no Authorization header is read or checked; the real UpYun REST API keeps
                // buckets apart and rejects unsigned requests.
                String save = path.replaceFirst("^/upyun/[^/]+", "");
                File f = api.file(save);
                if (f == null || save.endsWith("/")) { send(ex, 400, "application/json", Backend.o("code", 400, "message", "bad path").toString()); return; }
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), body);
                send(ex, 200, "application/json", Backend.o("code", 200, "message", "ok", "url", save, "file_size", body.length,
                        "mimetype", type(save), "time", (int) (System.currentTimeMillis() / 1000)).toString());
                return;
            }
            Map<String, String> p = new HashMap<>();
            List<String> saved = new ArrayList<>();
            form(p, ex.getRequestURI().getRawQuery());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) multipart(p, saved, body, ct);
            else if (ct.startsWith("application/json") && body.length > 0)
                new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(e -> p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            else form(p, new String(body, StandardCharsets.UTF_8));
            String json = null, html = null;
            synchronized (api) {
                if (path.equals("/api/uploads/upload")) json = api.uploaded(p, saved).toString();
                else if (api.routes.containsKey(path)) json = api.routes.get(path).apply(p).toString();
                else html = api.html(path);
                if (json != null) api.save();
            }
            if (json != null) send(ex, 200, "application/json; charset=utf-8", json);
            else if (html != null) send(ex, 200, "text/html; charset=utf-8", html);
            else {
                File f = api.file(path);
                if (f == null || !f.isFile()) { send(ex, 404, "text/plain", "not found"); return; }
                ex.getResponseHeaders().set("Content-Type", type(path));
                ex.sendResponseHeaders(200, f.length());
                try (OutputStream o = ex.getResponseBody()) { Files.copy(f.toPath(), o); }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "zip": return "application/zip";
            case "html": return "text/html; charset=utf-8";
            case "json": case "js": return "application/javascript; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static void form(Map<String, String> p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Multipart fields go to p; file parts are stored under /upload/img/<yyyyMM>/ and their paths added to saved. */
    private void multipart(Map<String, String> p, List<String> saved, byte[] b, String ct) throws IOException {
        String boundary = ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2, end = indexOf(b, delim, start);
            if (end < 0) break;
            int h = indexOf(b, sep, start);
            if (h > 0 && h < end) {
                String head = new String(b, start, h - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(b, h + 4, end - 2);
                String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=\"")) {
                    String fn = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".png";
                    String path = "/upload/img/" + new SimpleDateFormat("yyyyMM").format(new Date()) + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
                    File f = api.file(path);
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), data);
                    saved.add(path);
                } else p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = end;
        }
    }

    private static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

    // ---- generated media: template folders and zips, stock zips, covers, materials

    private void makeFiles(JsonObject seed) throws IOException {
        JsonObject conf = seed.getAsJsonObject("conf");
        for (String kind : new String[]{"image", "video"})
            for (int d = 0; d <= 1; d++) template("/upload/default/" + kind + d, conf.getAsJsonObject(kind), d, "");
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            int id = t.get("id").getAsInt(), dir = t.get("direction").getAsInt();
            for (int d = dir; d <= 1; d++) template("/mould/" + id + "_" + d, conf.getAsJsonObject(t.get("kind").getAsString()), d, t.get("name").getAsString());
            image(t.get("cover").getAsString(), dir == 0 ? 160 : 90, dir == 0 ? 90 : 160);
        }
        for (JsonElement e : seed.getAsJsonArray("banner")) image(e.getAsJsonObject().get("cover").getAsString(), 160, 90);
        for (JsonElement e : seed.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            int dir = m.get("direction").getAsInt();
            String f = "/upload/material/" + m.get("id").getAsInt();
            image(f + ".png", dir == 0 ? 160 : 90, dir == 0 ? 90 : 160);
            if (m.get("type").getAsInt() == 1) write(f + ".mp4", video());
        }
    }

    /** Writes a template folder (index.html, conf.json, media) and zips its children to /upload/<...>.zip. */
    private void template(String dir, JsonObject conf, int d, String title) throws IOException {
        JsonObject c = conf.deepCopy();
        c.addProperty("title", title);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("index.html", Files.readAllBytes(new File(seedDir, "index.html").toPath()));
        for (JsonElement e : c.getAsJsonArray("images")) {
            JsonObject im = e.getAsJsonObject();
            im.addProperty("width", d == 0 ? 1920 : 1080);
            im.addProperty("height", d == 0 ? 1080 : 1920);
            entries.put(im.get("url").getAsString(), png(d == 0 ? 160 : 90, d == 0 ? 90 : 160, (title + im).hashCode()));
        }
        for (JsonElement e : c.getAsJsonArray("video")) entries.put(e.getAsJsonObject().get("url").getAsString(), video());
        entries.put("conf.json", ("var data = " + c).getBytes(StandardCharsets.UTF_8));
        String zip = dir.startsWith("/upload/") ? dir + ".zip" : "/upload" + dir + ".zip";
        File z = api.file(zip);
        z.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z))) {
            for (Map.Entry<String, byte[]> en : entries.entrySet()) {
                write(dir + "/" + en.getKey(), en.getValue());
                out.putNextEntry(new ZipEntry(en.getKey()));
                out.write(en.getValue());
                out.closeEntry();
            }
        }
    }

    private void image(String path, int w, int h) throws IOException { if (api.fileSize(path) < 0) write(path, png(w, h, path.hashCode())); }

    private void write(String path, byte[] data) throws IOException {
        File f = api.file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** A placeholder picture: a coloured field with a lighter inner frame. */
    static byte[] png(int w, int h, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int c = 0x404040 | (seed & 0xBFBFBF), light = 0xFFFFFF & (c | 0x808080);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, x > w / 8 && x < w - w / 8 && y > h / 8 && y < h - h / 8 ? light : c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A placeholder video: an MP4 file-type box with no tracks. */
    static byte[] video() { return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'}; }
}
