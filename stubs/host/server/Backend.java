// Stand-in for the app's backend: the state and every JSON endpoint (users, SMS login, WeChat
// binding, poster machines and their play lists, template library, messages, shares, store,
// feedback, enterprise materials). State lives in memory and in <dataDir>/state.json.
package server;

import com.google.gson.*;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.stream.*;

class Backend {
    final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    final JsonObject seed;
    final String base;
    final File stateFile, files;
    final long started = System.currentTimeMillis();
    JsonObject st;
    final Map<String, String> smsCodes = new HashMap<>(), wxTokens = new HashMap<>();
    final Set<String> wxUsed = new HashSet<>();
    final Random rnd = new Random();
    private static final Gson GSON = new Gson();

    Backend(JsonObject seed, File dataDir, File files, String base) throws Exception {
        this.seed = seed;
        this.files = files;
        this.base = base;
        stateFile = new File(dataDir, "state.json");
        if (stateFile.exists()) st = new JsonParser().parse(Files.readString(stateFile.toPath())).getAsJsonObject();
        else initState();
        Map<String, Function<Map<String, String>, JsonObject>> r = routes;
        r.put("/api/index/start", this::start); r.put("/api/index/version", this::version);
        r.put("/api/login/regsms", this::regsms); r.put("/api/login/sms", this::sms);
        r.put("/api/Login/ckwxbind", this::ckwxbind); r.put("/api/Login/bindlogin", this::bindlogin);
        r.put("/api/user/getUser", this::getUser); r.put("/api/user/editUser", this::editUser);
        r.put("/api/user/BindSet", this::bindSet); r.put("/api/user/bindwx", this::bindwx);
        r.put("/api/user/answer", this::answer); r.put("/api/user/getStore", this::getStore);
        r.put("/api/user/editstore", this::editstore); r.put("/api/user/getStoreCate", p -> ok("", "cate", seed.get("storeCate")));
        r.put("/api/user/getMaterial", this::getMaterial);
        r.put("/api/poster/myposter", this::myposter); r.put("/api/poster/getSort", this::getSort);
        r.put("/api/poster/appMould", this::appMould); r.put("/api/poster/getMouldUrl", this::getMouldUrl);
        r.put("/api/poster/addone", this::addone); r.put("/api/poster/getInfo", this::getInfo);
        r.put("/api/poster/cmdPoster", this::cmdPoster); r.put("/api/poster/editPoster", this::editPoster);
        r.put("/api/poster/beforeSend", this::beforeSend); r.put("/api/poster/setCover", this::setCover);
        r.put("/api/uploads/saveFile", this::saveFile);
        r.put("/api/poster/authorList", this::authorList); r.put("/api/poster/author", this::author);
        r.put("/api/poster/authorDel", this::authorDel);
        r.put("/api/mould/banner", this::banner); r.put("/api/mould/depot", this::depot);
        r.put("/api/mould/getlist", p -> page("list", p, t -> s(t, "cid").equals(p.getOrDefault("cid", ""))));
        r.put("/api/mould/searchMould", p -> page("mould", p, t -> true));
        r.put("/api/mould/detail", this::detail); r.put("/api/mould/likethis", this::likethis);
        r.put("/api/mould/getAppMould", this::getAppMould);
        r.put("/api/Massage/index", this::msgIndex); r.put("/api/Massage/msg", this::msgList);
        r.put("/api/Massage/share_before", this::shareBefore); r.put("/api/Massage/share_submit", this::shareSubmit);
        r.put("/api/Massage/share_wx", this::shareWx);
        r.put("/api/service/faq", this::faq); r.put("/sns/oauth2/access_token", this::wxToken); r.put("/api/service/feedback", this::feedback);
    }

    private void initState() {
        st = new JsonObject();
        for (String k : new String[]{"users", "posters", "plays", "apps", "msgs", "shares", "feedback", "imgs"}) st.add(k, new JsonArray());
        for (String k : new String[]{"seq", "likes", "uses", "dids", "delivered"}) st.add(k, new JsonObject());
        for (JsonObject sp : objs(seed.getAsJsonArray("posters"))) {
            JsonObject p = sp.deepCopy();
            p.remove("plays");
            p.addProperty("id", next("poster"));
            p.addProperty("owner", 0);
            p.add("authors", new JsonArray());
            arr("posters").add(p);
            for (JsonObject pl : objs(sp.getAsJsonArray("plays"))) addPlay(s(p, "poster_id"), 0, s(pl, "filename"), s(pl, "cover"), 0, "", n(pl, "sid"), n(pl, "playtime"));
            for (JsonObject pl : objs(sp.getAsJsonArray("plays")))
                for (String k : new String[]{"uploading", "is_down_fail", "play_state", "under"}) if (pl.has(k)) play(s(p, "poster_id"), s(pl, "filename")).addProperty(k, n(pl, k));
        }
    }

    void save() throws Exception {
        Path tmp = Paths.get(stateFile.getPath() + ".tmp");
        Files.writeString(tmp, GSON.toJson(st));
        Files.move(tmp, stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---- JSON helpers
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }
    static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(el(x)); return a; }
        return new JsonPrimitive(v == null ? "" : v.toString());
    }
    static JsonObject ok(String info, Object... kv) { JsonObject o = o(kv); o.addProperty("status", 1); o.addProperty("info", info); return o; }
    static JsonObject fail(String info) { return o("status", 0, "info", info); }
    static String s(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static int n(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }
    static int num(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }
    static List<JsonObject> objs(JsonArray a) { List<JsonObject> l = new ArrayList<>(); if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject()); return l; }
    JsonArray arr(String k) { return st.getAsJsonArray(k); }
    List<JsonObject> all(String k) { return objs(arr(k)); }
    int next(String k) { JsonObject q = st.getAsJsonObject("seq"); int v = n(q, k) + 1; q.addProperty(k, v); return v; }
    /** The stored file for a URL path under the files folder, or null when it would leave it. */
    File file(String path) {
        try {
            File f = new File(files, path).getCanonicalFile();
            return f.getPath().startsWith(files.getCanonicalPath() + File.separator) ? f : null;
        } catch (Exception e) { return null; }
    }
    long fileSize(String path) { File f = file(path); return f != null && f.isFile() ? f.length() : -1; }
    String abs(String path) { return path.startsWith("/") ? base + path : path; }
    static String rel(String url) { return url == null ? "" : url.replaceFirst("^https?://[^/]+(?=/)", ""); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
    static boolean has(JsonArray a, int v) { for (JsonElement e : a) if (e.getAsInt() == v) return true; return false; }
    static void drop(JsonArray a, int v) { for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsInt() == v) a.remove(i); }
    JsonArray set(String k, String id) { JsonObject m = st.getAsJsonObject(k); if (!m.has(id)) m.add(id, new JsonArray()); return m.getAsJsonArray(id); }

    // ---- users
    JsonObject user(Map<String, String> p) { return userById(num(p.getOrDefault("uid", ""), -1)); }
    JsonObject userBy(String k, String v) { return all("users").stream().filter(u -> !v.isEmpty() && s(u, k).equals(v)).findFirst().orElse(null); }
    JsonObject userById(int id) { return all("users").stream().filter(u -> n(u, "id") == id).findFirst().orElse(null); }

    JsonObject newUser(String mobile) {
        int id = next("user");
        JsonObject u = o("id", id, "mobile", mobile, "nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)),
                "headimg", "", "birth", "", "render", 0, "intro", "", "openid", "",
                "state", seed.getAsJsonArray("enterprise").contains(new JsonPrimitive(mobile)) ? 1 : 0,
                "store", o("name", "", "id", 0, "address", "", "intro", "", "province", "", "city", "", "district", "", "cid", "", "imgs", new JsonArray()));
        arr("users").add(u);
        for (JsonObject m : objs(seed.getAsJsonArray("messages"))) addMsg(id, m.deepCopy(), false);
        return u;
    }

    void addMsg(int uid, JsonObject m, boolean read) {
        m.addProperty("id", next("msg"));
        m.addProperty("uid", uid);
        m.addProperty("create_time", now());
        m.addProperty("read", read);
        arr("msgs").add(m);
    }

    JsonObject login(JsonObject u, String info) {
        return ok(info, "uid", String.valueOf(n(u, "id")), "userName", s(u, "mobile"), "nickname", s(u, "nickname"), "headImg", abs(s(u, "headimg")));
    }

    boolean checkCode(Map<String, String> p) {
        String phone = p.getOrDefault("userName", ""), code = p.getOrDefault("code", "");
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    JsonObject start(Map<String, String> p) {
        String dev = p.getOrDefault("deviceId", "");
        JsonObject d = st.getAsJsonObject("dids");
        if (dev.isEmpty() || !d.has(dev)) { int id = next("did"); if (!dev.isEmpty()) d.addProperty(dev, id); return ok("ok", "did", id, "cityId", "", "cityName", ""); }
        return ok("ok", "did", n(d, dev), "cityId", "", "cityName", "");
    }

    /** The latest published release (seed "release"; an empty version means none yet). */
    JsonObject version(Map<String, String> p) { return ok("", "data", seed.get("release")); }

    JsonObject regsms(Map<String, String> p) {
        String phone = p.getOrDefault("userName", "");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        String code = String.format("%04d", rnd.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return ok("验证码已发送");
    }

    JsonObject sms(Map<String, String> p) {
        if (!checkCode(p)) return fail("验证码错误");
        String phone = p.get("userName");
        JsonObject u = userBy("mobile", phone);
        return login(u != null ? u : newUser(phone), "登录成功");
    }

    JsonObject ckwxbind(Map<String, String> p) {
        String openid = p.getOrDefault("openid", "");
        if (openid.isEmpty() || !openid.equals(wxTokens.get(p.getOrDefault("access_token", "")))) return fail("微信授权无效");
        JsonObject u = userBy("openid", openid);
        return u == null ? fail("该微信未绑定手机号") : login(u, "登录成功");
    }

    JsonObject bindlogin(Map<String, String> p) {
        String openid = p.getOrDefault("openid", "");
        if (openid.isEmpty()) return fail("微信授权无效");
        if (!checkCode(p)) return fail("验证码错误");
        JsonObject u = userBy("mobile", p.get("userName")), w = userBy("openid", openid);
        if (w != null && w != u) return fail("该微信已绑定其他账号");
        if (u == null) u = newUser(p.get("userName"));
        else if (!s(u, "openid").isEmpty() && !s(u, "openid").equals(openid)) return fail("该手机号已绑定其他微信");
        u.addProperty("openid", openid);
        return login(u, "绑定成功");
    }

    /** WeChat stand-in: exchanges an auth code "<user>-<random>" for a token and openid "openid-<user>". */
    JsonObject wxToken(Map<String, String> p) {
        // This stub reads only the code and ignores any other parameter. WeChat's access_token
        // endpoint also checks the appid and secret that come with the code, and it rejects the
        // request if either is wrong.
        String code = p.getOrDefault("code", "");
        int i = code.lastIndexOf('-');
        if (i <= 0 || i == code.length() - 1) return o("errcode", 40029, "errmsg", "invalid code");
        // Here a code can be used until its first exchange and has no time limit. WeChat codes are
        // also single-use, but they expire a few minutes after they are issued even if never
        // exchanged.
        if (!wxUsed.add(code)) return o("errcode", 40163, "errmsg", "code been used");
        // WeChat assigns the openid itself for each user and app. Here the openid comes straight
        // from the text of the code before its last dash. For example, "alice-x9" gives
        // "openid-alice", so any caller can pick the openid.
        String token = UUID.randomUUID().toString().replace("-", ""), openid = "openid-" + code.substring(0, i);
        // The token stays in wxTokens for the whole process and is never removed. The reply still
        // says expires_in 7200, as a WeChat token would.
        wxTokens.put(token, openid);
        return o("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                "openid", openid, "scope", "snsapi_userinfo");
    }

    JsonObject getUser(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        return ok("", "state", n(u, "state"), "data", o("id", n(u, "id"), "nickname", s(u, "nickname"), "headimg", abs(s(u, "headimg")),
                "birth", s(u, "birth"), "render", n(u, "render"), "intro", s(u, "intro")));
    }

    JsonObject editUser(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String nick = p.getOrDefault("nickname", "").trim(), head = rel(p.getOrDefault("headimg", ""));
        if (!nick.isEmpty()) u.addProperty("nickname", nick);
        if (!head.isEmpty()) u.addProperty("headimg", head);
        u.addProperty("birth", p.getOrDefault("birth", s(u, "birth")));
        u.addProperty("render", num(p.getOrDefault("render", ""), n(u, "render")));
        return ok("修改成功");
    }

    JsonObject bindSet(Map<String, String> p) {
        JsonObject u = user(p);
        return u == null ? fail("用户不存在") : ok("", "user", o("mobile", s(u, "mobile"), "bind", s(u, "openid").isEmpty() ? 0 : 1));
    }

    JsonObject bindwx(Map<String, String> p) {
        JsonObject u = user(p);
        String openid = p.getOrDefault("openid", "");
        if (u == null) return fail("用户不存在");
        if (openid.isEmpty()) return fail("绑定失败");
        JsonObject w = userBy("openid", openid);
        if (w != null && w != u) return fail("该微信已绑定其他账号");
        u.addProperty("openid", openid);
        return ok("绑定成功");
    }

    JsonObject answer(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        List<JsonObject> l = all("feedback").stream().filter(f -> n(f, "uid") == n(u, "id"))
                .map(f -> o("create_time", s(f, "create_time"), "update_time", s(f, "update_time"), "question", s(f, "question"),
                        "answer", s(f, "answer"), "imgs", abs(s(f, "imgs")))).collect(Collectors.toList());
        Collections.reverse(l);
        return ok("", "data", l);
    }

    JsonObject getStore(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        JsonObject s = u.getAsJsonObject("store").deepCopy();
        s.addProperty("type", objs(seed.getAsJsonArray("storeCate")).stream().filter(c -> n(c, "id") == n(s, "id")).map(c -> s(c, "name")).findFirst().orElse(""));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("imgs")) imgs.add(abs(e.getAsString()));
        s.add("imgs", imgs);
        return ok("", "store", s);
    }

    JsonObject editstore(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        JsonObject s = u.getAsJsonObject("store");
        for (String k : new String[]{"name", "address", "intro", "province", "city", "district", "cid"}) s.addProperty(k, p.getOrDefault(k, s(s, k)));
        s.addProperty("id", num(p.getOrDefault("type", ""), n(s, "id")));
        String ids = p.getOrDefault("imgs", "");
        if (!ids.isEmpty()) {
            JsonArray imgs = new JsonArray();
            for (String id : ids.split(","))
                all("imgs").stream().filter(i -> n(i, "id") == num(id, -1)).findFirst().ifPresent(i -> imgs.add(s(i, "path")));
            s.add("imgs", imgs);
        }
        return ok("修改成功");
    }

    /** Multipart /api/uploads/upload: the files are already stored by the transport. */
    JsonObject uploaded(Map<String, String> p, List<String> paths) {
        if (user(p) == null) return fail("用户不存在");
        if (paths.isEmpty()) return fail("请选择图片");
        List<JsonObject> l = new ArrayList<>();
        for (String path : paths) { int id = next("img"); arr("imgs").add(o("id", id, "path", path)); l.add(o("id", id, "img", abs(path))); }
        return ok("上传成功", "img", l);
    }

    JsonObject getMaterial(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        if (n(u, "state") != 1) return fail("您还不是企业用户");
        int type = num(p.getOrDefault("type", "0"), 0);
        List<JsonObject> l = objs(seed.getAsJsonArray("materials")).stream().filter(m -> n(m, "type") == type).map(m -> {
            String f = "/upload/material/" + n(m, "id");
            int t = (int) (started / 1000);
            return o("id", n(m, "id"), "type", type, "direction", n(m, "direction"), "filename", s(m, "filename"),
                    "url", abs(f + (type == 1 ? ".mp4" : ".png")), "imgs", abs(f + ".png"), "filesize", fileSize(f + (type == 1 ? ".mp4" : ".png")),
                    "create_time", t, "update_time", t, "time", t, "etime", 0, "isdelete", 0, "nickname", "企业素材库", "number", 0,
                    "share", 0, "share_time", 0, "sid", 0, "status", 1, "uid", n(u, "id"));
        }).collect(Collectors.toList());
        return ok("", "list", paged(l, num(p.getOrDefault("page", "1"), 1)));
    }

    JsonObject paged(List<JsonObject> l, int page) {
        int per = n(seed, "perPage"), last = Math.max(1, (l.size() + per - 1) / per);
        page = Math.max(1, page);
        List<JsonObject> d = l.subList(Math.min(l.size(), (page - 1) * per), Math.min(l.size(), page * per));
        return o("current_page", String.valueOf(page), "data", d, "last_page", last, "per_page", per, "total", l.size());
    }

    // ---- poster machines
    JsonObject poster(String pid) { return all("posters").stream().filter(x -> s(x, "poster_id").equals(pid)).findFirst().orElse(null); }
    static boolean can(JsonObject m, JsonObject u) { return m != null && u != null && (n(m, "owner") == n(u, "id") || has(m.getAsJsonArray("authors"), n(u, "id"))); }
    static boolean owns(JsonObject m, JsonObject u) { return m != null && u != null && n(m, "owner") == n(u, "id"); }
    List<JsonObject> plays(String pid) {
        return all("plays").stream().filter(x -> s(x, "poster").equals(pid)).sorted(Comparator.comparingInt(x -> n(x, "ord"))).collect(Collectors.toList());
    }
    JsonObject play(String pid, String filename) { return plays(pid).stream().filter(x -> s(x, "filename").equals(filename)).findFirst().orElse(null); }

    JsonObject addPlay(String pid, int uid, String filename, String cover, int uploading, String mid, int sid, int playtime) {
        JsonObject d = st.getAsJsonObject("delivered").getAsJsonObject(pid + "/" + filename);
        JsonObject r = o("id", next("play"), "poster", pid, "uid", uid, "filename", filename, "cover", cover, "playtime", playtime > 0 ? playtime : 15,
                "under", 0, "uploading", d != null ? 0 : uploading, "is_down_fail", 0, "play_state", 1, "sid", sid, "type", 0,
                "path", d != null ? s(d, "path") : "", "size", d != null ? n(d, "size") : 0, "mid", mid, "ord", next("ord"));
        arr("plays").add(r);
        return r;
    }

    void removePlays(String pid, java.util.function.Predicate<JsonObject> which) {
        JsonArray a = arr("plays");
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonObject x = a.get(i).getAsJsonObject();
            if (s(x, "poster").equals(pid) && which.test(x)) a.remove(i);
        }
    }

    JsonObject myposter(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String first = p.getOrDefault("poster_id", "");
        List<JsonObject> l = all("posters").stream().filter(m -> can(m, u))
                .sorted(Comparator.comparingInt(m -> s(m, "poster_id").equals(first) ? 0 : 1))
                .map(m -> o("id", n(m, "id"), "name", s(m, "name"), "poster_id", s(m, "poster_id"), "direction", n(m, "direction"),
                        "state", n(m, "state"), "type", owns(m, u) ? "管理员" : "被授权")).collect(Collectors.toList());
        return ok("", "data", l);
    }

    JsonObject getSort(Map<String, String> p) {
        // The older console (BroadcastingConsoleFragment) names only the machine, without uid: it acts for the machine's owner.
        JsonObject m = poster(p.getOrDefault("poster_id", "")), u = p.containsKey("uid") || m == null ? user(p) : userById(n(m, "owner"));
        if (!can(m, u)) return fail("无权操作该设备");
        String pid = s(m, "poster_id"), act = p.getOrDefault("do", ""), data = p.getOrDefault("data", "");
        String info = "";
        List<JsonObject> rows = plays(pid);
        JsonObject row = rows.stream().filter(x -> n(x, "id") == num(data.split(",")[0], -1)).findFirst().orElse(null);
        if (act.equals("update")) {
            int ord = rows.stream().mapToInt(x -> n(x, "ord")).min().orElse(0);
            List<JsonObject> sorted = new ArrayList<>();
            for (String id : data.split(",")) rows.stream().filter(x -> n(x, "id") == num(id, -1)).findFirst().ifPresent(sorted::add);
            for (JsonObject x : rows) if (!sorted.contains(x)) sorted.add(x);
            for (JsonObject x : sorted) x.addProperty("ord", ord++);
            info = "排序成功";
        } else if (!act.isEmpty() && row == null) return fail("模板不存在");
        else if (!act.isEmpty() && n(row, "sid") != 0) return fail("后台模板不能编辑！");
        else if (act.equals("updown")) {
            row.addProperty("under", 1 - n(row, "under"));
            info = n(row, "under") == 1 ? "已下架" : "已上架";
        } else if (act.equals("updatetime")) {
            String[] a = data.split(",");
            int t = a.length > 1 ? num(a[1], 0) : 0;
            if (t < 0) return fail("播放时长不能为负");
            row.addProperty("playtime", t);
            info = "修改成功";
        } else if (act.equals("delete")) {
            arr("plays").remove(row);
            info = "删除成功";
        }
        rows = plays(pid);
        // The machine plays its ready rows in turn; the one on screen now gets isplay 1.
        List<JsonObject> loop = rows.stream().filter(x -> n(x, "under") == 0 && n(x, "uploading") == 0 && n(x, "play_state") == 1).collect(Collectors.toList());
        int total = loop.stream().mapToInt(x -> n(x, "playtime")).sum();
        JsonObject playing = null;
        if (total > 0 && n(m, "state") == 1) {
            long t = System.currentTimeMillis() / 1000 % total;
            for (JsonObject x : loop) { if (t < n(x, "playtime")) { playing = x; break; } t -= n(x, "playtime"); }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : rows)
            out.add(o("id", n(x, "id"), "sid", n(x, "sid"), "filename", s(x, "filename"), "cover", abs(s(x, "cover")), "playtime", n(x, "playtime"),
                    "isplay", x == playing ? 1 : 0, "uploading", n(x, "uploading"), "is_down_fail", n(x, "is_down_fail"),
                    "play_state", n(x, "play_state"), "type", n(x, "type"), "under", n(x, "under"), "path", abs(s(x, "path"))));
        int unread = (int) all("msgs").stream().filter(x -> n(x, "uid") == n(u, "id") && !x.get("read").getAsBoolean()).count();
        return ok(info, "state", n(m, "state"), "num", unread, "data", out);
    }

    JsonObject appMould(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String fn = p.getOrDefault("filename", ""), cover = rel(p.getOrDefault("cover", "")), mid = p.getOrDefault("mid", "0"), pid = p.getOrDefault("poster_id", "");
        if (fn.isEmpty()) return fail("模板名称不能为空");
        JsonObject m = pid.isEmpty() ? null : poster(pid);
        if (!pid.isEmpty() && !can(m, u)) return fail("无权操作该设备");
        JsonObject a = app(u, fn);
        if (a == null) { a = o("id", next("app"), "uid", n(u, "id"), "filename", fn, "cover", "", "under", 0); arr("apps").add(a); }
        if (!cover.isEmpty()) a.addProperty("cover", cover);
        a.addProperty("direction", num(p.getOrDefault("direction", ""), 1));
        a.addProperty("mid", mid);
        if (num(mid, 0) > 0) { JsonArray us = set("uses", mid); if (!has(us, n(u, "id"))) us.add(n(u, "id")); }
        if (m != null) {
            JsonObject r = play(pid, fn);
            if (r == null) addPlay(pid, n(u, "id"), fn, s(a, "cover"), num(p.getOrDefault("uploading", "0"), 0), mid, 0, 15);
            else if (!cover.isEmpty()) r.addProperty("cover", cover);
        }
        return ok("保存成功");
    }

    /** The user's registered template of that name, or null. */
    JsonObject app(JsonObject u, String fn) {
        return all("apps").stream().filter(x -> n(x, "uid") == n(u, "id") && s(x, "filename").equals(fn)).findFirst().orElse(null);
    }

    JsonObject getAppMould(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        List<JsonObject> l = all("apps").stream().filter(x -> n(x, "uid") == n(u, "id"))
                .map(x -> o("id", n(x, "id"), "filename", s(x, "filename"), "cover", abs(s(x, "cover")), "direction", n(x, "direction"), "under", n(x, "under")))
                .collect(Collectors.toList());
        Collections.reverse(l);
        return ok("", "data", l);
    }

    /** The zip of a template folder: an uploaded zip if one was recorded, else the library template it came from. */
    JsonObject getMouldUrl(Map<String, String> p) {
        String pid = p.getOrDefault("poster_id", ""), fn = p.getOrDefault("filename", "");
        JsonObject r = pid.isEmpty() ? null : play(pid, fn);
        String path = r == null ? "" : s(r, "path");
        for (Map.Entry<String, JsonElement> e : st.getAsJsonObject("delivered").entrySet())
            if (path.isEmpty() && e.getKey().endsWith("/" + fn)) path = s(e.getValue().getAsJsonObject(), "path");
        if (!path.isEmpty() && fileSize(path) >= 0) return ok("", "url", abs(path));
        JsonObject a = all("apps").stream().filter(x -> s(x, "filename").equals(fn)).findFirst().orElse(null);
        JsonObject t = a == null ? null : template(num(s(a, "mid"), 0));
        if (t != null) return ok("", "url", abs("/upload/mould/" + n(t, "id") + "_" + (n(t, "direction") == 0 && n(a, "direction") == 0 ? 0 : 1) + ".zip"));
        return fail(r == null && a == null ? "模板不存在" : "模板文件不存在");
    }

    JsonObject addone(Map<String, String> p) {
        JsonObject u = user(p), m = poster(p.getOrDefault("poster_id", ""));
        if (u == null) return fail("用户不存在");
        if (m == null) return fail("设备不存在");
        String name = p.getOrDefault("name", "").trim();
        int dir = num(p.getOrDefault("direction", ""), n(m, "direction"));
        if ("0".equals(p.get("is_add"))) {
            if (!owns(m, u)) return fail("无权操作该设备");
            if (name.isEmpty()) return fail("请输入设备名称");
            m.addProperty("name", name);
            m.addProperty("direction", dir);
            return ok("修改成功");
        }
        if (owns(m, u)) return fail("您已绑定该设备");
        if (n(m, "owner") != 0) return fail("该设备已被绑定");
        m.addProperty("owner", n(u, "id"));
        m.addProperty("name", name.isEmpty() ? s(m, "poster_id") : name);
        m.addProperty("direction", dir);
        m.addProperty("lng", p.getOrDefault("lng", ""));
        m.addProperty("lat", p.getOrDefault("lat", ""));
        addMsg(n(u, "id"), o("type", "0", "title_name", "系统消息", "title_content", "绑定成功", "des_name", "设备", "des_content", s(m, "name") + "（" + s(m, "poster_id") + "）", "isv", 1), false);
        return ok("绑定成功");
    }

    JsonObject getInfo(Map<String, String> p) {
        JsonObject u = user(p), m = poster(p.getOrDefault("poster_id", ""));
        if (!can(m, u)) return fail("无权操作该设备");
        double used = Double.parseDouble(s(m, "used")) + plays(s(m, "poster_id")).stream().mapToLong(x -> n(x, "size")).sum() / 1073741824.0;
        return ok("", "poster", o("name", s(m, "name"), "direction", n(m, "direction"), "used", String.format(Locale.ROOT, "%.2f", used), "storage", s(m, "storage")));
    }

    JsonObject cmdPoster(Map<String, String> p) {
        JsonObject u = user(p), m = poster(p.getOrDefault("poster_id", ""));
        if (!can(m, u)) return fail("无权操作该设备");
        String act = p.getOrDefault("active", ""), pid = s(m, "poster_id");
        if (act.equals("restart")) {
            if (n(m, "state") != 1) return fail("设备不在线");
            System.out.println("CMD restart " + pid);
        } else if (act.equals("speedup")) {
            removePlays(pid, x -> n(x, "under") == 1);
        } else if (act.equals("delete")) {
            if (owns(m, u)) { m.addProperty("owner", 0); m.add("authors", new JsonArray()); removePlays(pid, x -> n(x, "sid") == 0); }
            else drop(m.getAsJsonArray("authors"), n(u, "id"));
        } else return fail("未知操作");
        return ok("操作成功");
    }

    JsonObject editPoster(Map<String, String> p) {
        JsonObject u = user(p), m = poster(p.getOrDefault("poster_id", ""));
        if (!owns(m, u)) return fail("无权操作该设备");
        int dir = num(p.getOrDefault("direction", ""), -1);
        if (dir != 0 && dir != 1) return fail("方向错误");
        if (dir != n(m, "direction")) { m.addProperty("direction", dir); removePlays(s(m, "poster_id"), x -> n(x, "sid") == 0); }
        return ok("修改成功");
    }

    void deliver(String pid, String fn, String path, int size) {
        st.getAsJsonObject("delivered").add(pid + "/" + fn, o("path", path, "size", size));
        JsonObject r = play(pid, fn);
        if (r != null) { r.addProperty("uploading", 0); r.addProperty("is_down_fail", 0); if (!path.isEmpty()) r.addProperty("path", path); if (size > 0) r.addProperty("size", size); }
    }

    JsonObject beforeSend(Map<String, String> p) {
        JsonObject u = user(p), m = poster(p.getOrDefault("poster_id", ""));
        String fn = p.getOrDefault("filename", "");
        if (!can(m, u)) return fail("无权操作该设备");
        if (fn.isEmpty()) return fail("模板名称不能为空");
        String pid = s(m, "poster_id");
        JsonObject d = st.getAsJsonObject("delivered").getAsJsonObject(pid + "/" + fn);
        deliver(pid, fn, d == null ? "" : s(d, "path"), d == null ? 0 : n(d, "size"));
        if (play(pid, fn) == null) {
            JsonObject a = app(u, fn);
            addPlay(pid, n(u, "id"), fn, a == null ? "" : s(a, "cover"), 0, a == null ? "0" : s(a, "mid"), 0, 15);
        }
        m.addProperty("last", fn);
        return ok("发送成功");
    }

    JsonObject setCover(Map<String, String> p) {
        JsonObject u = user(p), m = poster(p.getOrDefault("poster_id", ""));
        if (!can(m, u)) return fail("无权操作该设备");
        String pid = s(m, "poster_id"), cover = rel(p.getOrDefault("cover", ""));
        int mid = num(p.getOrDefault("mid", "0"), 0);
        JsonObject r = plays(pid).stream().filter(x -> n(x, "id") == mid).findFirst().orElse(play(pid, s(m, "last")));
        if (r == null) return fail("模板不存在");
        r.addProperty("cover", cover);
        all("apps").stream().filter(x -> n(x, "uid") == n(u, "id") && s(x, "filename").equals(s(r, "filename"))).forEach(x -> x.addProperty("cover", cover));
        return ok("设置成功");
    }

    JsonObject saveFile(Map<String, String> p) {
        JsonObject u = user(p), m = poster(p.getOrDefault("poster_id", ""));
        if (!can(m, u)) return fail("无权操作该设备");
        String path = rel(p.getOrDefault("url", ""));
        if (fileSize(path) < 0) return fail("文件不存在");
        String fn = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.zip$", "");
        deliver(s(m, "poster_id"), fn, path, (int) fileSize(path));
        return ok("保存成功");
    }

    JsonObject authorList(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        Map<Integer, Integer> cnt = new LinkedHashMap<>();
        for (JsonObject m : all("posters")) if (owns(m, u)) for (JsonElement e : m.getAsJsonArray("authors")) cnt.merge(e.getAsInt(), 1, Integer::sum);
        List<JsonObject> l = new ArrayList<>();
        cnt.forEach((id, c) -> { JsonObject a = userById(id); if (a != null) l.add(o("uid", id, "nickname", s(a, "nickname"), "mobile", s(a, "mobile"), "headimg", abs(s(a, "headimg")), "num", c)); });
        return ok("", "list", l);
    }

    JsonObject author(Map<String, String> p) {
        JsonObject u = user(p), a = userBy("mobile", p.getOrDefault("phone", "").trim());
        if (u == null) return fail("用户不存在");
        if (a == null) return fail("该手机号未注册");
        if (a == u) return fail("不能授权给自己");
        int c = 0;
        for (String id : p.getOrDefault("pid", "").split(","))
            for (JsonObject m : all("posters")) if (n(m, "id") == num(id, -1) && owns(m, u)) { if (!has(m.getAsJsonArray("authors"), n(a, "id"))) m.getAsJsonArray("authors").add(n(a, "id")); c++; }
        if (c == 0) return fail("请选择广告机");
        addMsg(n(a, "id"), o("type", "0", "title_name", "系统消息", "title_content", s(u, "nickname") + "授权你管理" + c + "台广告机", "des_name", "", "des_content", "", "isv", 1), false);
        return ok("授权成功", "list", new JsonArray());
    }

    JsonObject authorDel(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        int cid = num(p.getOrDefault("cid", ""), -1);
        for (JsonObject m : all("posters")) if (owns(m, u)) drop(m.getAsJsonArray("authors"), cid);
        return ok("删除成功");
    }

    // ---- template library
    JsonObject template(int id) { return objs(seed.getAsJsonArray("templates")).stream().filter(t -> n(t, "id") == id).findFirst().orElse(null); }
    JsonObject brief(JsonObject t, String idKey, boolean strId) {
        return o(idKey, strId ? (Object) String.valueOf(n(t, "id")) : (Object) n(t, "id"), "name", s(t, "name"), "cover", abs(s(t, "cover")), "author", s(t, "author"));
    }

    JsonObject banner(Map<String, String> p) {
        List<JsonObject> l = objs(seed.getAsJsonArray("banner")).stream().map(b -> o("cover", abs(s(b, "cover")), "mid", n(b, "mid"), "type", n(b, "type"), "url", s(b, "url"))).collect(Collectors.toList());
        return ok("", "banner", l);
    }

    JsonObject depot(Map<String, String> p) {
        List<JsonObject> l = objs(seed.getAsJsonArray("categories")).stream().map(c -> o("cid", n(c, "cid"), "name", s(c, "name"),
                "mould", objs(seed.getAsJsonArray("templates")).stream().filter(t -> n(t, "cid") == n(c, "cid")).limit(6).map(t -> brief(t, "mid", false)).collect(Collectors.toList())))
                .collect(Collectors.toList());
        return ok("", "data", l);
    }

    JsonObject page(String key, Map<String, String> p, java.util.function.Predicate<JsonObject> f) {
        String kw = p.getOrDefault("keyword", "").trim().toLowerCase();
        List<JsonObject> l = objs(seed.getAsJsonArray("templates")).stream().filter(f)
                .filter(t -> (s(t, "name") + " " + s(t, "author") + " " + s(t, "intro") + " " + t.get("tags")).toLowerCase().contains(kw))
                .map(t -> brief(t, "id", true)).collect(Collectors.toList());
        return ok("", key, paged(l, num(p.getOrDefault("p", "1"), 1)));
    }

    JsonObject detail(Map<String, String> p) {
        JsonObject t = template(num(p.getOrDefault("mid", ""), -1));
        if (t == null) return fail("模板不存在");
        String id = String.valueOf(n(t, "id"));
        JsonArray likes = set("likes", id);
        boolean both = n(t, "direction") == 0;
        JsonObject m = o("id", n(t, "id"), "cid", n(t, "cid"), "name", s(t, "name"), "intro", s(t, "intro"), "cover", abs(s(t, "cover")),
                "author", s(t, "author"), "zan", likes.size(), "tags", t.get("tags"), "direction", n(t, "direction"),
                "web", abs("/mould/" + id + "_1/index.html"), "web1", both ? abs("/mould/" + id + "_0/index.html") : "",
                "upload", abs("/upload/mould/" + id + "_1.zip"), "upload1", both ? abs("/upload/mould/" + id + "_0.zip") : "");
        List<JsonObject> commend = objs(seed.getAsJsonArray("templates")).stream().filter(x -> n(x, "cid") == n(t, "cid") && x != t)
                .limit(4).map(x -> { JsonObject b = brief(x, "id", false); b.addProperty("mid", n(x, "id")); return b; }).collect(Collectors.toList());
        List<JsonObject> use = new ArrayList<>();
        for (JsonElement e : set("uses", id)) { JsonObject a = userById(e.getAsInt()); if (a != null) use.add(o("uid", n(a, "id"), "nickname", s(a, "nickname"), "headimg", abs(s(a, "headimg")))); }
        JsonObject u = user(p);
        return ok("", "islike", u != null && has(likes, n(u, "id")) ? 1 : 0, "mould", m, "commend", commend, "use", use);
    }

    JsonObject likethis(Map<String, String> p) {
        JsonObject u = user(p), t = template(num(p.getOrDefault("mid", ""), -1));
        if (u == null) return fail("请先登录");
        if (t == null) return fail("模板不存在");
        JsonArray likes = set("likes", String.valueOf(n(t, "id")));
        if (has(likes, n(u, "id"))) { drop(likes, n(u, "id")); return ok("已取消点赞"); }
        likes.add(n(u, "id"));
        return ok("点赞成功");
    }

    // ---- messages, shares, service
    JsonObject msgIndex(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ty : objs(seed.getAsJsonArray("msgTypes"))) {
            List<JsonObject> ms = all("msgs").stream().filter(x -> n(x, "uid") == n(u, "id") && s(x, "type").equals(s(ty, "type"))).collect(Collectors.toList());
            JsonObject last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
            rows.add(o("title", s(ty, "title"), "des", last == null ? "暂无消息" : s(last, "title_content"), "last_time", last == null ? "" : s(last, "create_time"),
                    "num", (int) ms.stream().filter(x -> !x.get("read").getAsBoolean()).count(), "isv", n(ty, "isv")));
        }
        List<JsonObject> faq = objs(seed.getAsJsonArray("faq"));
        return ok("", "data", rows, "faq", o("title", s(seed, "faqTitle"), "des", faq.isEmpty() ? "" : s(faq.get(0), "title")));
    }

    JsonObject msgList(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String type = p.getOrDefault("type", "");
        List<JsonObject> ms = all("msgs").stream().filter(x -> n(x, "uid") == n(u, "id") && s(x, "type").equals(type)).collect(Collectors.toList());
        Collections.reverse(ms);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : ms) {
            x.addProperty("read", true);
            out.add(o("create_time", s(x, "create_time"), "title_name", s(x, "title_name"), "title_content", s(x, "title_content"),
                    "des_name", s(x, "des_name"), "des_content", s(x, "des_content"), "headimg", abs(s(x, "headimg")), "img", abs(s(x, "img")),
                    "img_name", s(x, "img_name"), "img_des", s(x, "img_des"), "isv", n(x, "isv"), "url", abs(s(x, "url"))));
        }
        return ok("", "data", out, "page", o("dataTotal", out.size(), "page", 1, "pageSize", out.size(), "pageTotal", 1));
    }

    JsonObject shareBefore(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String kw = p.getOrDefault("keywords", "").trim();
        if (kw.isEmpty()) return ok("", "data", new JsonArray());
        List<JsonObject> l = all("users").stream().filter(x -> x != u && (s(x, "mobile").contains(kw) || s(x, "nickname").contains(kw)))
                .map(x -> o("id", n(x, "id"), "nickname", s(x, "nickname"), "mobile", s(x, "mobile"), "headimg", abs(s(x, "headimg")))).collect(Collectors.toList());
        return ok("", "data", l);
    }

    JsonObject shareSubmit(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String url = rel(p.getOrDefault("url", "")), img = rel(p.getOrDefault("img", "")), name = p.getOrDefault("name", "");
        if (url.isEmpty() || fileSize(url) < 0) return fail("文件不存在");
        List<String> names = new ArrayList<>();
        for (String id : p.getOrDefault("ids", "").split(",")) {
            JsonObject to = userById(num(id, -1));
            if (to == null || to == u) continue;
            names.add(s(to, "nickname"));
            addMsg(n(to, "id"), o("type", "20", "title_name", s(u, "nickname"), "title_content", "分享了一个模板给你", "headimg", s(u, "headimg"),
                    "img", img, "img_name", name, "img_des", "点击导入模板", "url", url, "isv", 0), false);
        }
        if (names.isEmpty()) return fail("请选择分享人");
        addMsg(n(u, "id"), o("type", "30", "title_name", "群发记录", "title_content", "分享给" + names.size() + "位用户", "des_name", "接收人",
                "des_content", String.join("、", names), "headimg", s(u, "headimg"), "img", img, "img_name", name, "url", url, "isv", 0), true);
        return ok("分享成功");
    }

    JsonObject shareWx(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String url = rel(p.getOrDefault("url", ""));
        if (url.isEmpty() || fileSize(url) < 0) return fail("文件不存在");
        int id = next("share");
        arr("shares").add(o("id", id, "uid", n(u, "id"), "url", url, "img", rel(p.getOrDefault("img", "")), "name", p.getOrDefault("name", "")));
        return ok("", "share", o("shareUrl", abs("/share/" + id + ".html"), "shareTitle", s(u, "nickname") + "分享的海报",
                "shareDes", "点击查看海报", "shareImg", abs(rel(p.getOrDefault("img", "")))));
    }

    JsonObject faq(Map<String, String> p) {
        List<JsonObject> l = objs(seed.getAsJsonArray("faq")).stream().map(f -> o("id", n(f, "id"), "title", s(f, "title"), "url", abs("/faq/" + n(f, "id") + ".html"))).collect(Collectors.toList());
        return ok("", "news", l);
    }

    JsonObject feedback(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String q = p.getOrDefault("question", "").trim();
        if (q.isEmpty()) return fail("请输入问题描述");
        arr("feedback").add(o("id", next("fb"), "uid", n(u, "id"), "question", q, "imgs", rel(p.getOrDefault("imgs", "")), "contact", p.getOrDefault("contact", ""),
                "mobile", p.getOrDefault("mobile", ""), "answer", "", "create_time", now(), "update_time", now()));
        return ok("反馈成功");
    }

    /** HTML pages: the about page, FAQ answers and shared posters; null when unknown. */
    String html(String path) {
        String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>";
        if (path.equals("/api/article/info/type/about.html")) return head + s(seed, "about") + "</body></html>";
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("^/(faq|share)/(\\d+)\\.html$").matcher(path);
        if (!mt.matches()) return null;
        int id = Integer.parseInt(mt.group(2));
        List<JsonObject> src = mt.group(1).equals("faq") ? objs(seed.getAsJsonArray("faq")) : all("shares");
        JsonObject x = src.stream().filter(f -> n(f, "id") == id).findFirst().orElse(null);
        if (x == null) return null;
        if (mt.group(1).equals("faq")) return head + "<h3>" + s(x, "title") + "</h3><p>" + s(x, "body") + "</p></body></html>";
        return head + (s(x, "img").isEmpty() ? "" : "<img style=\"width:100%\" src=\"" + abs(s(x, "img")) + "\">")
                + "<p><a href=\"" + abs(s(x, "url")) + "\">下载模板 " + s(x, "name") + "</a></p></body></html>";
    }
}
