// Forum server stand-in (stubs/server): a small working replacement for the forum's API server,
// on 127.0.0.1, with its state in memory (State, seeded from stubserver/seed.json). The paths are
// those of src/main/assets/properties/path1.properties and path2.properties.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubserver.State.set;
import static stubserver.State.str;

public class ForumServer {
    private static final int PAGE_SIZE = 10;
    /** Credits a user may offer as question rewards in one day. */
    private static final int DAILY_REWARD = 100;
    private static final String WEB = "http://www.forum.example";
    private static final Pattern ATTACH = Pattern.compile("\\[attach\\](\\w+)\\[/attach\\]");
    /** The sort of a topic posted as feedback (topics of no sort answer "0"). */
    private static final String FEEDBACK_SORTID = "1";

    private final HttpServer mServer;
    private volatile State mState;
    private final String mHost;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();

    private interface Handler {
        Reply handle(Req r) throws IOException;
    }

    /** One request: path, method, query and form parameters merged, the cookie user. */
    private static class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, List<String>> multi = new LinkedHashMap<>();
        String uid;          // from the cookie, may name no user yet
        JsonObject user;     // the signed-in user, or null
        byte[] fileData;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    private static class Reply {
        int status = 200;
        int errorCode;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String id;           // the tid or aid newTopic or upload made, for the callers that go on with it
    }

    private ForumServer(int port) throws IOException {
        // Listens on the loopback address only, so only clients on the same host can reach it,
        // while the forum's real API server is reached over the network.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHost = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mState = new State(mHost);
        routes();
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.start();
    }

    public static ForumServer start(int port) {
        try {
            return new ForumServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("forum server stand-in could not start", e);
        }
    }

    /** Forgets everything done since the start: the state is the seed data again. */
    public void reset() {
        mState = new State(mHost);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
    }

    // ---------------------------------------------------------------- dispatch

    private void routes() {
        // start, home and forum tabs
        mRoutes.put("/restful/advertising", this::ads);
        mRoutes.put("/app/forum/device", this::device);
        mRoutes.put("/app2/index/recommend", this::indexRecommend);
        mRoutes.put("/app2/index/slide", r -> json(slides()));
        mRoutes.put("/app2/index/tabs", this::tabs);
        mRoutes.put("/app2/index/new", this::newIndex);
        mRoutes.put("/app2/forum/recommend", this::forumRecommend);
        mRoutes.put("/app/forum/list", r -> json(forumList()));
        mRoutes.put("/app/forum/phonemenu", r -> json(phoneGroups()));
        mRoutes.put("/app/forum/tree", r -> json(forumTree()));
        mRoutes.put("/app/forum/filter", this::forumFilter);
        mRoutes.put("/app/forum/topictype", this::topicTypes);
        mRoutes.put("/app2/config/app", this::appConfig);
        mRoutes.put("/app/config/globaltab", this::globalTab);
        mRoutes.put("/app2/privacy/check", r -> biz(0, "1"));
        mRoutes.put("/app2/privacy/agree", r -> biz(0, "ok"));
        mRoutes.put("/app2/activity/triggerlogin", r -> biz(0, "ok"));
        mRoutes.put("/app2/activity/appaction", r -> biz(0, "ok"));
        // account
        mRoutes.put("/app/user/getuser", this::user);
        mRoutes.put("/app2/user/info", this::myInfo);
        mRoutes.put("/app/user/setnickname", this::setNickname);
        mRoutes.put("/app/user/avatar", this::avatar);
        mRoutes.put("/app/user/subscribes", this::subscribes);
        mRoutes.put("/app2/user/home", this::userHome);
        // check-in, missions
        mRoutes.put("/common/sign/signCheck", this::checkInfo);
        mRoutes.put("/app/checkin/status", this::checkInStatus);
        mRoutes.put("/app/checkin/sign", this::checkIn);
        mRoutes.put("/common/sign/doSign", this::checkIn);
        mRoutes.put("/app/checkin/todayrank", r -> checkRank(r, false));
        mRoutes.put("/app/checkin/totalrank", r -> checkRank(r, true));
        mRoutes.put("/app/checkin/monthinfo", this::checkInMonth);
        mRoutes.put("/app2/mission/list", this::missions);
        mRoutes.put("/app2/mission/info", this::missionInfo);
        mRoutes.put("/app2/mission/status", this::missionStatus);
        mRoutes.put("/app2/mission/prizes", this::prizes);
        // feedback, search
        mRoutes.put("/app/feedback/options", r -> json(mState.mSeed.getAsJsonArray("feedbackOptions")));
        mRoutes.put("/app/feedback/list", this::feedback);
        mRoutes.put("/app/feedback/new", this::newFeedback);
        mRoutes.put("/app2/search/hot", this::searchHot);
        mRoutes.put("/app2/search/query", this::search);
        // reading a forum and a topic
        mRoutes.put("/app2/forum/display", this::forumDisplay);
        mRoutes.put("/app2/thread/detail", this::topic);
        mRoutes.put("/app/thread/posts", this::posts);
        mRoutes.put("/app/thread/getlike", r -> getMark(r, true));
        mRoutes.put("/app/thread/setlike", r -> setMark(r, true));
        mRoutes.put("/app/thread/getfavorite", r -> getMark(r, false));
        mRoutes.put("/app/thread/setfavorite", r -> setMark(r, false));
        mRoutes.put("/app/post/setlike", this::setPostLike);
        mRoutes.put("/app2/vote/check", this::voteCheck);
        mRoutes.put("/app2/vote/join", this::voteJoin);
        mRoutes.put("/app2/thread/report", this::report);
        mRoutes.put("/forum.php", this::attachment);
        mRoutes.put("/app2/thread/share", this::share);
        // the mall's config and log server (ecom.api.host)
        mRoutes.put("/config", this::mallConfig);
        mRoutes.put("/log", this::mallLog);
        // writing
        mRoutes.put("/app/thread/new", this::newTopic);
        mRoutes.put("/app/thread/reply", this::reply);
        mRoutes.put("/app/attachment/upload", this::upload);
        mRoutes.put("/app/thread/delete", this::deleteTopic);
        mRoutes.put("/app/thread/deletepost", this::deletePost);
        // messages
        mRoutes.put("/app/user/notification", this::notifications);
        mRoutes.put("/app/user/pm", this::conversations);
        mRoutes.put("/app/user/pmlist", this::privateMessages);
        mRoutes.put("/app/user/sendpm", this::sendMessage);
        mRoutes.put("/app/user/grouppm", this::publicMessages);
        mRoutes.put("/app/user/marknotification", this::markNotification);
        mRoutes.put("/app/user/markpm", this::markConversation);
        mRoutes.put("/app/user/markgrouppm", this::markPublicMessage);
        // my space
        mRoutes.put("/app2/user/myposts", this::myPosts);
        mRoutes.put("/app2/user/mythreads", r -> myThreads(r, "threads"));
        mRoutes.put("/app2/user/mylikes", r -> myThreads(r, "likes"));
        mRoutes.put("/app2/user/myfavorites", r -> myThreads(r, "favourites"));
        mRoutes.put("/app2/user/history", this::history);
        mRoutes.put("/app2/user/history/clear", this::clearHistory);
        mRoutes.put("/app2/user/userfollows", this::userFollows);
        mRoutes.put("/app2/user/follow", this::followUser);
        mRoutes.put("/app2/user/follow/status", r -> r.user == null ? needLogin()
                : status(set(mState.mUserFollows, r.uid).contains(r.p("uid"))));
        // circles (the forums, seen as circles)
        mRoutes.put("/app2/circle/tree", this::circleTree);
        mRoutes.put("/app2/circle/follow", this::followCircle);
        mRoutes.put("/app2/circle/sort", this::sortCircles);
        mRoutes.put("/app2/circle/threads", r -> circleThreads(r, true));
        mRoutes.put("/app2/circle/newest", r -> circleThreads(r, false));
        mRoutes.put("/app2/circle/display", this::circleDisplay);
        mRoutes.put("/app2/circle/indexbanner", r -> json(banner(0)));
        mRoutes.put("/app2/circle/latestbanner", r -> json(banner(1)));
        mRoutes.put("/app2/circle/recommend", r -> circleList(r, false));
        mRoutes.put("/app2/user/follows", r -> circleList(r, true));
        // questions and answers (topics of a "Question" type)
        mRoutes.put("/app/config/answertab", this::answerTab);
        mRoutes.put("/app2/qa/list", this::questions);
        mRoutes.put("/app2/user/qa/questions", r -> myQuestions(r, false));
        mRoutes.put("/app2/user/qa/answers", r -> myQuestions(r, true));
        mRoutes.put("/app2/qa/bestanswer", this::bestAnswer);
        mRoutes.put("/app2/qa/dailycredit", r -> r.user == null ? needLogin()
                : json(obj("error", 0, "desc", "", "usercredit", credit(r.user), "rewardleft", rewardLeft(r.uid))));
        // more of my space
        mRoutes.put("/app2/user/profile/locationOptions", this::locations);
        mRoutes.put("/app2/user/avatar/upload", this::uploadAvatar);
        mRoutes.put("/app2/user/vip", this::vip);
        mRoutes.put("/app2/user/medals", this::medals);
        mRoutes.put("/app2/credit/market", this::creditMarket);
        // web pages the app opens in a WebView
        mRoutes.put("/app2/h5/index", this::webIndex);
        mRoutes.put("/app2/h5/forums", this::webIndex);
        mRoutes.put("/app2/h5/forum", this::webIndex);
        mRoutes.put("/app2/h5/download", this::webIndex);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            if (r.path.startsWith("/static/") || r.path.startsWith("/attachment/")) {
                reply = image(r.path);
            } else {
                Handler h = mRoutes.get(r.path);
                if (h == null && r.path.startsWith("/app2/config/app/")) {
                    h = mRoutes.get("/app2/config/app");
                }
                if (h == null) {
                    reply = biz(4, "no such endpoint: " + r.path);
                    reply.status = 404;
                } else {
                    synchronized (mState) {
                        reply = h.handle(r);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = biz(1, "bad request: " + e);
            reply.status = 400;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("X-Error-Code", String.valueOf(reply.errorCode));
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (r.path.length() > 1 && r.path.endsWith("/")) {
            r.path = r.path.substring(0, r.path.length() - 1);
        }
        addForm(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(r, body, type);
        } else if (body.length > 0) {
            addForm(r, new String(body, StandardCharsets.UTF_8));
        }
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        String uid = cookies.get("cUserId");
        String token = cookies.get("serviceToken");
        // Any non-empty serviceToken is accepted, and its value is never checked, so the request
        // acts as whatever user cUserId names; the real server checks the session before it trusts
        // a user id.
        if (uid != null && !uid.isEmpty() && token != null && !token.isEmpty()) {
            r.uid = uid;
            r.user = mState.mUsers.get(uid);
            for (JsonObject u : mState.mUsers.values()) {
                // an account may also sign in under its forum name
                if (r.user == null && uid.equalsIgnoreCase(str(u, "username"))) {
                    r.user = u;
                    r.uid = str(u, "uid");
                }
            }
        }
        return r;
    }

    private static void addForm(Req r, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            r.params.put(k, v);
            r.multi.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Keeps the first part that carries a filename (HttpUtil.postAsFile sends one, "Filedata"). */
    private static void readMultipart(Req r, byte[] body, String type) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!m.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find() && r.fileData == null) {
                r.fileData = data.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                r.params.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- reply helpers

    private static Reply json(JsonElement e) {
        return text(e.toString(), "application/json; charset=utf-8");
    }

    private static Reply text(String s) {
        return text(s, "text/plain; charset=utf-8");
    }

    private static Reply text(String s, String type) {
        Reply reply = new Reply();
        reply.body = s.getBytes(StandardCharsets.UTF_8);
        reply.type = type;
        return reply;
    }

    /** BizResult {error, desc}; the error also goes to X-Error-Code. */
    private static Reply biz(int error, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("desc", desc);
        Reply reply = json(o);
        reply.errorCode = error;
        return reply;
    }

    /** BaseResponse {error:0, desc, data}. */
    private static Reply base(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("desc", "ok");
        o.add("data", data);
        return json(o);
    }

    private static Reply needLogin() {
        return biz(1001, "Please sign in first");
    }

    /** StatusInfo {error:"0", type:"on"|"off"}. */
    private static Reply status(boolean on) {
        JsonObject o = new JsonObject();
        o.addProperty("error", "0");
        o.addProperty("type", on ? "on" : "off");
        return json(o);
    }

    /** The items on page "page" (PAGE_SIZE a page). */
    private static <T> List<T> slice(Req r, List<T> items) {
        int from = (r.page() - 1) * PAGE_SIZE;
        List<T> page = new ArrayList<>();
        for (int i = from; i < Math.min(items.size(), from + PAGE_SIZE); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** A bare JSON array page of items, with a Link header naming the next page when there is one. */
    private static Reply page(Req r, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : slice(r, items)) {
            a.add(o);
        }
        Reply reply = json(a);
        if (r.page() * PAGE_SIZE < items.size()) {
            Map<String, String> q = new LinkedHashMap<>(r.params);
            q.put("page", String.valueOf(r.page() + 1));
            StringBuilder sb = new StringBuilder(r.path);
            char sep = '?';
            for (Map.Entry<String, String> e : q.entrySet()) {
                sb.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
                sep = '&';
            }
            reply.headers.put("Link", "<" + sb + ">; rel=\"next\"");
        }
        return reply;
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Any /static/NAME.png is a generated picture whose colour follows the name; uploads are served back. */
    private Reply image(String path) throws IOException {
        Reply reply = new Reply();
        if (path.startsWith("/attachment/")) {
            byte[] data;
            synchronized (mState) {
                data = mState.mUploads.get(path.substring("/attachment/".length()));
            }
            if (data == null) {
                Reply missing = biz(4, "no such attachment");
                missing.status = 404;
                return missing;
            }
            reply.body = data;
            reply.type = "image/png";
            return reply;
        }
        // Each /static/ path gets a picture drawn on demand: a solid colour picked from the path's
        // hash, with a darker disc on it. The real server sends stored files instead. Each picture
        // is cached by path in mImages for as long as this server runs, and reset() leaves that
        // cache alone.
        synchronized (mImages) {
            byte[] png = mImages.get(path);
            if (png == null) {
                BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                int h = path.hashCode();
                Color c = Color.getHSBColor((h & 0xff) / 255f, 0.45f, 0.85f);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(c);
                g.fillRect(0, 0, 160, 120);
                g.setColor(c.darker());
                g.fillOval(50, 30, 60, 60);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                mImages.put(path, png);
            }
            reply.body = png;
        }
        reply.type = "image/png";
        return reply;
    }

    // ---------------------------------------------------------------- views of the state

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    private static String topicUrl(String tid) {
        return WEB + "/forum.php?mod=viewthread&tid=" + tid;
    }

    private static String forumUrl(String fid) {
        return WEB + "/forum.php?mod=forumdisplay&fid=" + fid;
    }

    private JsonObject userOf(String uid) {
        JsonObject u = mState.mUsers.get(uid);
        return u != null ? u : obj("uid", uid, "username", "User " + uid, "groupid", "10", "group", "Member");
    }

    /** UserInfo {id, uid, name, avatar, group{name}}. */
    private JsonObject userInfo(String uid) {
        JsonObject u = userOf(uid);
        return obj("id", uid, "uid", uid, "name", str(u, "username"), "avatar", avatarUrl(uid),
                "group", obj("name", str(u, "group")));
    }

    private String avatarUrl(String uid) {
        JsonObject u = mState.mUsers.get(uid);
        return u != null && u.has("avatar") ? str(u, "avatar") : mHost + "/static/avatar-" + uid + ".png";
    }

    private JsonArray posts(JsonObject topic) {
        return topic.getAsJsonArray("posts");
    }

    private List<JsonObject> topicsBy(Comparator<JsonObject> order, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : mState.mTopics.values()) {
            if (keep.test(t)) {
                list.add(t);
            }
        }
        list.sort(order);
        return list;
    }

    /** The topics of forum fid, of type typeid ("" or "0": of every type), newest "order" first. */
    private List<JsonObject> forumTopics(String fid, String typeid, String order) {
        return topicsBy(newest(order), t -> fid.equals(str(t, "fid"))
                && (typeid.isEmpty() || "0".equals(typeid) || typeid.equals(str(t, "typeid"))));
    }

    private static Comparator<JsonObject> newest(String field) {
        return Comparator.comparingLong((JsonObject t) -> t.get(field).getAsLong()).reversed();
    }

    private JsonArray imgs(JsonObject topic) {
        return topic.getAsJsonArray("images");
    }

    private String lastPostText(JsonObject topic) {
        JsonArray posts = posts(topic);
        return posts.size() > 1 ? str(posts.get(posts.size() - 1).getAsJsonObject(), "message") : "";
    }

    /** The votes cast in a topic's vote. */
    private int voters(JsonObject topic) {
        int n = 0;
        for (JsonElement o : topic.getAsJsonObject("vote").getAsJsonArray("options")) {
            n += o.getAsJsonObject().get("votes").getAsInt();
        }
        return n;
    }

    /** ForumRecommendInfo / CircleRecommendInfo: one topic in a forum list; its circle's "following" is uid's (false when null). */
    private JsonObject recommendInfo(JsonObject t, String uid) {
        String tid = str(t, "tid");
        String fid = str(t, "fid");
        JsonObject forum = mState.mForums.get(fid);
        JsonObject o = obj("id", tid, "fid", fid, "title", str(t, "subject"), "reply", lastPostText(t).isEmpty() ? str(t, "summary") : lastPostText(t),
                "views", str(t, "views"), "replies", String.valueOf(posts(t).size() - 1),
                "likes", String.valueOf(set(mState.mLikes, tid).size()),
                "lastpost", t.get("lastpost").getAsLong(), "dateline", t.get("dateline").getAsLong(), "url", topicUrl(tid),
                "attachment", imgs(t).size() > 0 ? "2" : "0", "displayOrder", "0", "fromClient", "Phone One",
                "user", userInfo(str(t, "authorid")),
                "forum", obj("fid", fid, "name", str(forum, "name"), "url", forumUrl(fid)),
                "circle", circle(fid, uid),
                "firstPost", obj("imgUrls", imgs(t).deepCopy()),
                "stamp", str(t, "stamp").isEmpty() ? null : obj("name", str(t, "stamp")));
        if (t.has("vote")) {
            o.addProperty("voters", String.valueOf(voters(t)));
        }
        return o;
    }

    /** Circle {id, fid, typeid, name, icon, description, threads, follows, following}. */
    private JsonObject circle(String fid, String uid) {
        JsonObject f = mState.mForums.get(fid);
        int threads = 0;
        for (JsonObject t : mState.mTopics.values()) {
            threads += fid.equals(str(t, "fid")) ? 1 : 0;
        }
        int follows = 0;
        for (Set<String> s : mState.mFollows.values()) {
            follows += s.contains(fid) ? 1 : 0;
        }
        return obj("id", fid, "fid", fid, "typeid", "0", "name", str(f, "name"), "icon", str(f, "icon"),
                "description", str(f, "description"), "url", forumUrl(fid), "threads", threads, "follows", follows,
                "following", uid != null && set(mState.mFollows, uid).contains(fid), "allowPost", 1, "displayorder", 0);
    }

    /** ForumNode {fid, fup, name, type, icon, description, allowPost, children}; a forum's fup is its section. */
    private JsonArray forumTree() {
        JsonArray tree = new JsonArray();
        for (JsonObject s : mState.mSections) {
            JsonArray children = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("forums")) {
                JsonObject node = forumNode(e.getAsJsonObject());
                node.addProperty("fup", str(s, "fid"));
                children.add(node);
            }
            tree.add(obj("fid", str(s, "fid"), "name", str(s, "name"), "type", "group", "icon", str(s, "icon"),
                    "allowPost", 0, "children", children));
        }
        return tree;
    }

    /** FORUM_LIST: flat Forum {fid, fup, name, url, posts, todayposts}, each section (fup 0) before its forums. */
    private JsonArray forumList() {
        JsonArray list = new JsonArray();
        for (JsonObject s : mState.mSections) {
            JsonArray forums = new JsonArray();
            long posts = 0, today = 0;
            for (JsonElement e : s.getAsJsonArray("forums")) {
                JsonObject f = e.getAsJsonObject();
                long forumPosts = 0;
                for (JsonObject t : mState.mTopics.values()) {
                    forumPosts += str(f, "fid").equals(str(t, "fid")) ? posts(t).size() : 0;
                }
                long forumToday = parseInt(str(f, "todayposts"), 0);
                forums.add(obj("fid", str(f, "fid"), "fup", str(s, "fid"), "name", str(f, "name"), "url", forumUrl(str(f, "fid")),
                        "posts", forumPosts, "todayposts", forumToday));
                posts += forumPosts;
                today += forumToday;
            }
            list.add(obj("fid", str(s, "fid"), "fup", "0", "name", str(s, "name"), "url", forumUrl(str(s, "fid")),
                    "posts", posts, "todayposts", today));
            list.addAll(forums);
        }
        return list;
    }

    /** app/forum/phonemenu: PhoneGroup {name, fids}, the seeded groups with the forums that still stand. */
    private JsonArray phoneGroups() {
        JsonArray groups = new JsonArray();
        for (JsonElement e : mState.mSeed.getAsJsonArray("phoneGroups")) {
            JsonArray fids = new JsonArray();
            for (JsonElement fid : e.getAsJsonObject().getAsJsonArray("fids")) {
                if (mState.mForums.containsKey(fid.getAsString())) {
                    fids.add(fid.getAsInt());
                }
            }
            if (fids.size() > 0) {
                groups.add(obj("name", str(e.getAsJsonObject(), "name"), "fids", fids));
            }
        }
        return groups;
    }

    private static JsonObject forumNode(JsonObject f) {
        return obj("fid", str(f, "fid"), "name", str(f, "name"), "type", "forum", "icon", str(f, "icon"),
                "description", str(f, "description"), "allowPost", 1, "children", new JsonArray());
    }

    private JsonArray slides() {
        return mState.mSeed.getAsJsonArray("slides").deepCopy();
    }

    // ---------------------------------------------------------------- start, home and forum tabs

    /** /restful/advertising: the seeded ads of the asked type (an empty array is "no ad"). */
    private Reply ads(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : mState.mSeed.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (str(ad, "type").equals(r.p("type")) && a.size() < Math.max(1, parseInt(r.p("limit"), 1))) {
                JsonObject out = ad.deepCopy();
                out.addProperty("id", str(ad.getAsJsonObject("data"), "id"));
                out.addProperty("adType", str(ad, "type"));
                a.add(out);
            }
        }
        return json(a);
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** GET_DEVICE: the forum of the phone the app runs on (ForumNode). */
    private Reply device(Req r) {
        return json(forumNode(mState.mForums.get(mState.mSeed.get("deviceForum").getAsString())));
    }

    /** INDEX_RECOMMEND: recommended topics, newest first, as IndexRecommendInfo, paged by "page". */
    private Reply indexRecommend(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : topicsBy(newest("dateline"), t -> !t.has("recommend") || t.get("recommend").getAsBoolean())) {
            String tid = str(t, "tid");
            JsonArray images = imgs(t);
            String image;
            if (images.size() == 0) {
                image = "@" + mHost + "/static/topic-" + tid + ".png";
            } else if (images.size() > 1) {
                List<String> urls = new ArrayList<>();
                images.forEach(i -> urls.add(i.getAsString()));
                image = String.join("\r\n", urls);
            } else {
                image = (t.has("smallImage") && t.get("smallImage").getAsBoolean() ? "@" : "") + images.get(0).getAsString();
            }
            items.add(obj("id", tid, "name", str(t, "subject"), "authorName", str(userOf(str(t, "authorid")), "username"),
                    "url", topicUrl(tid), "summary", str(t, "summary"), "image", image, "type", "thread",
                    "displayOrder", "0", "replies", String.valueOf(posts(t).size() - 1), "views", str(t, "views"),
                    "likes", String.valueOf(set(mState.mLikes, tid).size()),
                    "thread", obj("tid", tid, "subject", str(t, "subject"),
                            "stamp", str(t, "stamp").isEmpty() ? null : obj("name", str(t, "stamp")))));
        }
        return page(r, items);
    }

    /** TAB_LIST: the tabs of one type (forum_tab, recommend_tab) as TabInfo {name, url, icon, flag}. */
    private Reply tabs(Req r) {
        JsonObject tabs = mState.mSeed.getAsJsonObject("tabs");
        return json(tabs.has(r.p("type")) ? tabs.getAsJsonArray(r.p("type")) : new JsonArray());
    }

    /** NEW_INDEX: NewIndexBean {banners, headlineList, searchList, indexTab}. */
    private Reply newIndex(Req r) {
        JsonArray banners = new JsonArray();
        for (JsonElement s : slides()) {
            JsonObject slide = s.getAsJsonObject();
            slide.addProperty("bigImage", str(slide, "image"));
            banners.add(slide);
        }
        JsonArray headlines = new JsonArray();
        JsonArray searches = new JsonArray();
        for (JsonObject t : topicsBy(newest("lastpost"), t -> true)) {
            if (headlines.size() < 3) {
                headlines.add(obj("hot", t.get("views").getAsLong() > 100, "text", str(t, "subject"), "url", topicUrl(str(t, "tid"))));
            }
        }
        for (JsonElement w : mState.mSeed.getAsJsonArray("searchHot")) {
            searches.add(obj("keywords", w.getAsString(), "text", w.getAsString()));
        }
        return json(obj("banners", banners, "headlineList", headlines, "searchList", searches));
    }

    /** FORUM_RECOMMEND: topics by last reply, older than "lastpost" when given, ten at a time. */
    private Reply forumRecommend(Req r) {
        long before = r.p("lastpost").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("lastpost"));
        JsonArray a = new JsonArray();
        for (JsonObject t : topicsBy(newest("lastpost"), t -> t.get("lastpost").getAsLong() < before)) {
            if (a.size() < PAGE_SIZE) {
                a.add(recommendInfo(t, null));
            }
        }
        return json(a);
    }

    /** FORUM_FILTER: ForumFilterInfo[] {key, name, values[{value, label}]}. */
    private Reply forumFilter(Req r) {
        JsonArray types = new JsonArray();
        types.add(obj("value", "0", "label", "All"));
        JsonObject forum = mState.mForums.get(r.p("fid"));
        if (forum != null) {
            for (JsonElement e : forum.getAsJsonArray("threadtypes")) {
                types.add(obj("value", str(e.getAsJsonObject(), "typeid"), "label", str(e.getAsJsonObject(), "name")));
            }
        }
        JsonArray order = new JsonArray();
        order.add(obj("value", "lastpost", "label", "Latest reply"));
        order.add(obj("value", "dateline", "label", "Newest"));
        JsonArray a = new JsonArray();
        a.add(obj("key", "orderBy", "name", "Sort", "values", order));
        a.add(obj("key", "typeid", "name", "Type", "values", types));
        return json(a);
    }

    /** TOPIC_TYPE: TopicType[] {id, name} of a forum. */
    private Reply topicTypes(Req r) {
        JsonArray a = new JsonArray();
        JsonObject forum = mState.mForums.get(r.p("fid"));
        if (forum != null) {
            for (JsonElement e : forum.getAsJsonArray("threadtypes")) {
                a.add(obj("id", str(e.getAsJsonObject(), "typeid"), "typeid", str(e.getAsJsonObject(), "typeid"),
                        "name", str(e.getAsJsonObject(), "name")));
            }
        }
        return json(a);
    }

    /** GLOBAL_TAB: IndexTab {normal: {tabList: [{text, red}]}}, the bottom tabs' titles from the seed. */
    private Reply globalTab(Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.mSeed.getAsJsonArray("globalTabs")) {
            items.add(obj("text", e.getAsString(), "red", false));
        }
        return json(obj("normal", obj("tabList", items)));
    }

    private Reply appConfig(Req r) {
        String device = mState.mSeed.get("deviceForum").getAsString();
        JsonArray core = new JsonArray();
        core.add(1);
        JsonArray official = new JsonArray();
        official.add(1);
        return json(obj("version", 310, "groupConfig", obj("core", core, "official", official),
                "adConfig", obj("bannerExposureTimeout", 3000, "streamOffsetBegin", 3, "streamOffsetInterval", 5),
                "circleRecommendConfig", obj("streamOffsetBegin", 3, "streamOffsetInterval", 5),
                "threadConfig", obj("gifAutoPlayLimit", 0, "minSubjectLength", 3, "maxSubjectLength", 80),
                "forumConfig", obj("deviceForum", obj("name", str(mState.mForums.get(device), "name"), "url", forumUrl(device)))));
    }

    // ---------------------------------------------------------------- account

    /** MyInfo of a user; numbers as strings. */
    private JsonObject myInfo(String uid) {
        JsonObject u = mState.mUsers.get(uid);
        int threads = 0;
        for (JsonObject t : mState.mTopics.values()) {
            threads += uid.equals(str(t, "authorid")) ? 1 : 0;
        }
        JsonObject o = u.deepCopy();
        o.addProperty("name", str(u, "username"));
        o.addProperty("avatar", avatarUrl(uid));
        o.addProperty("threads", String.valueOf(threads));
        o.addProperty("favorites", String.valueOf(set(mState.mFavourites, uid).size()));
        o.addProperty("lxtime", String.valueOf(set(mState.mCheckIns, uid).size()));
        o.addProperty("resideProvince", str(u, "province"));
        o.addProperty("resideCity", str(u, "city"));
        o.addProperty("resideDist", str(u, "district"));
        o.addProperty("error", "0");
        o.addProperty("desc", "");
        return o;
    }

    /** USER: bare MyInfo of "uid" or of the signed-in user; a session without a forum account gets no username. */
    private Reply user(Req r) {
        String uid = !r.p("uid").isEmpty() ? r.p("uid") : r.uid;
        if (uid == null) {
            return json(obj("error", "1", "desc", "Please sign in first"));
        }
        if (!mState.mUsers.containsKey(uid)) {
            return json(r.p("uid").isEmpty() ? obj("error", "0", "desc", "No forum account yet")
                    : obj("error", "1", "desc", "No such user"));
        }
        return json(myInfo(uid));
    }

    private Reply myInfo(Req r) {
        return r.user == null ? needLogin() : base(myInfo(r.uid));
    }

    /** SET_NICKNAME: {status, info}; names the account, making the forum user on first use. */
    private Reply setNickname(Req r) {
        String name = r.p("nickname").trim();
        if (r.uid == null) {
            return json(obj("status", 1, "info", "Please sign in first"));
        }
        if (name.isEmpty()) {
            return json(obj("status", 1, "info", "The nickname is empty"));
        }
        for (JsonObject u : mState.mUsers.values()) {
            if (name.equalsIgnoreCase(str(u, "username")) && !r.uid.equals(str(u, "uid"))) {
                return json(obj("status", 1, "info", "That nickname is taken"));
            }
        }
        JsonObject u = mState.mUsers.computeIfAbsent(r.uid, k -> obj("uid", k, "gender", 0, "groupid", "10",
                "group", "Member", "credits", "0", "extcredits7", "0", "bio", "", "city", ""));
        u.addProperty("username", name);
        return json(obj("status", 0, "info", "ok"));
    }

    private Reply avatar(Req r) {
        return json(obj("avatar", avatarUrl(r.p("uid").isEmpty() ? String.valueOf(r.uid) : r.p("uid"))));
    }

    /** SYNC_SUBSCRIBES: the user's subscribed topic categories as a bare array; a POST with "topic" adds one. */
    private Reply subscribes(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        Set<String> topics = set(mState.mSubscribes, r.uid);
        if ("POST".equals(r.method) && !r.p("topic").isEmpty()) {
            topics.add(r.p("topic"));
        }
        JsonArray a = new JsonArray();
        for (String t : topics) {
            a.add(t);
        }
        return json(a);
    }

    /** USER_HOME: MySpaceResult. */
    private Reply userHome(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        int unread = 0;
        for (JsonObject n : mState.mNotifications) {
            unread += r.uid.equals(str(n, "uid")) && "1".equals(str(n, "new")) ? 1 : 0;
        }
        return json(obj("avatar", avatarUrl(r.uid), "gender", r.user.get("gender").getAsInt(), "uid", r.uid.matches("\\d+") ? Long.parseLong(r.uid) : 0,
                "name", str(r.user, "username"), "level", str(r.user, "group"), "followCount", set(mState.mUserFollows, r.uid).size(),
                "fansCount", fansOf(r.uid).size(), "newPrompt", unread, "newPm", 0));
    }

    /** The users who follow the user, in user order. */
    private List<String> fansOf(String uid) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : mState.mUserFollows.entrySet()) {
            if (e.getValue().contains(uid)) {
                fans.add(e.getKey());
            }
        }
        fans.sort(Comparator.naturalOrder());
        return fans;
    }

    /**
     * USER_FOLLOWS: MyFollowResult {dataList:[{avatar, name, status, uid, bio}]}, tab 0 the users
     * followed, tab 1 the fans; status 1 when the two follow each other, 0 otherwise.
     */
    private Reply userFollows(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        boolean fans = "1".equals(r.p("tab"));
        JsonArray list = new JsonArray();
        for (String uid : fans ? fansOf(r.uid) : new ArrayList<>(set(mState.mUserFollows, r.uid))) {
            boolean both = set(mState.mUserFollows, fans ? r.uid : uid).contains(fans ? uid : r.uid);
            list.add(obj("avatar", avatarUrl(uid), "name", str(userOf(uid), "username"), "status", both ? 1 : 0,
                    "uid", uid.matches("\\d+") ? Long.parseLong(uid) : 0, "bio", str(userOf(uid), "bio")));
        }
        return json(obj("dataList", list));
    }

    /** USER_FOLLOW: type "on" follows the user "uid", "off" unfollows; StatusInfo of the new relation. */
    private Reply followUser(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        String uid = r.p("uid");
        if (!mState.mUsers.containsKey(uid) || uid.equals(r.uid)) {
            return biz(1003, "No such user to follow");
        }
        if ("on".equals(r.p("type"))) {
            set(mState.mUserFollows, r.uid).add(uid);
        } else {
            set(mState.mUserFollows, r.uid).remove(uid);
        }
        return status(set(mState.mUserFollows, r.uid).contains(uid));
    }

    // ---------------------------------------------------------------- check-in, missions

    private Reply checkInfo(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        Set<String> days = set(mState.mCheckIns, r.uid);
        return json(obj("error", days.contains(LocalDate.now().toString()) ? 1 : 0, "total", days.size(),
                "continuum", streak(days), "level", 1, "lasttime", System.currentTimeMillis() / 1000));
    }

    private static int streak(Set<String> days) {
        LocalDate d = LocalDate.now();
        if (!days.contains(d.toString())) {
            d = d.minusDays(1);
        }
        int n = 0;
        for (; days.contains(d.toString()); d = d.minusDays(1)) {
            n++;
        }
        return n;
    }

    /** The users who checked in on a day, first one first. */
    private List<String> checkInOrder(LocalDate day) {
        List<String> uids = new ArrayList<>();
        for (String uid : mState.mUsers.keySet()) {
            if (set(mState.mCheckIns, uid).contains(day.toString())) {
                uids.add(uid);
            }
        }
        uids.sort(Comparator.comparingLong((String u) -> mState.mCheckInTimes.getOrDefault(u + " " + day, 0L)));
        return uids;
    }

    /** The reward of the n-th check-in of a day: {wealth, experience}; from the 101st on, experience only. */
    private static int[] reward(int rank) {
        int wealth = rank == 1 ? 100 : rank == 2 ? 50 : rank == 3 ? 40 : rank <= 10 ? 30 : rank <= 50 ? 20 : rank <= 100 ? 10 : 0;
        return new int[] {wealth, wealth == 0 ? 4 : 0};
    }

    /** The users with check-ins, most days first, counting the days up to "until". */
    private List<String> totalOrder(LocalDate until) {
        List<String> uids = new ArrayList<>();
        Map<String, Integer> totals = new HashMap<>();
        for (String uid : mState.mUsers.keySet()) {
            int n = 0;
            for (String day : set(mState.mCheckIns, uid)) {
                n += LocalDate.parse(day).isAfter(until) ? 0 : 1;
            }
            if (n > 0) {
                uids.add(uid);
                totals.put(uid, n);
            }
        }
        uids.sort(Comparator.comparingInt((String u) -> -totals.get(u)));
        return uids;
    }

    /** WeekSignInfo of one day: the reward its check-in got (or would get today) and whether it was signed. */
    private JsonObject daySign(String uid, LocalDate d) {
        boolean signed = set(mState.mCheckIns, uid).contains(d.toString());
        List<String> order = checkInOrder(d);
        int[] reward = reward(signed ? order.indexOf(uid) + 1 : order.size() + 1);
        return obj("date", d.getMonthValue() + "." + d.getDayOfMonth(), "rich", String.valueOf(reward[0]),
                "credit", String.valueOf(reward[1]), "sign", signed ? "1" : "0");
    }

    /** CheckStatusInfo of the signed-in user: the award is the one got today, or the one a check-in would get now. */
    private JsonObject checkStatus(String uid) {
        Set<String> days = set(mState.mCheckIns, uid);
        JsonArray week = new JsonArray();
        for (int i = 2; i >= -2; i--) {
            week.add(daySign(uid, LocalDate.now().minusDays(i)));
        }
        List<String> today = checkInOrder(LocalDate.now());
        boolean signed = today.contains(uid);
        int rank = signed ? today.indexOf(uid) + 1 : today.size() + 1;
        int[] reward = reward(rank);
        return obj("lxtimes", String.valueOf(streak(days)), "rich", str(mState.mUsers.get(uid), "extcredits7"),
                "checkSign", signed ? "1" : "0", "weekSignInfo", week,
                "award", obj("rank", String.valueOf(rank), "rich", String.valueOf(reward[0]), "credit", String.valueOf(reward[1])),
                "copyright", obj("word", "Check in every day to climb the ranks", "button", "Missions", "url", WEB + "/app/needLogin/myMission"));
    }

    private Reply checkInStatus(Req r) {
        return r.user == null ? needLogin() : base(checkStatus(r.uid));
    }

    /** CHECK_IN: once a day; the reward follows the rank of the check-in that day. */
    private Reply checkIn(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        LocalDate today = LocalDate.now();
        if (!set(mState.mCheckIns, r.uid).add(today.toString())) {
            return biz(1, "You have checked in today already");
        }
        mState.mCheckInTimes.put(r.uid + " " + today, System.currentTimeMillis() / 1000);
        int[] reward = reward(checkInOrder(today).size());
        r.user.addProperty("extcredits7", String.valueOf(parseInt(str(r.user, "extcredits7"), 0) + reward[0]));
        r.user.addProperty("credits", String.valueOf(parseInt(str(r.user, "credits"), 0) + reward[1]));
        return base(checkStatus(r.uid));
    }

    /** CHECK_IN_TODAY_RANK (today's check-ins in order) and CHECK_IN_TOTAL_RANK (most days first, offset: places moved since yesterday). */
    private Reply checkRank(Req r, boolean total) {
        LocalDate today = LocalDate.now();
        List<String> uids = total ? totalOrder(today) : checkInOrder(today);
        List<String> before = totalOrder(today.minusDays(1));
        java.time.format.DateTimeFormatter hhmm = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
        List<JsonObject> items = new ArrayList<>();
        for (int i = 0; i < uids.size(); i++) {
            String uid = uids.get(i);
            JsonObject u = mState.mUsers.get(uid);
            Set<String> days = set(mState.mCheckIns, uid);
            Long time = mState.mCheckInTimes.get(uid + " " + today);
            int was = before.contains(uid) ? before.indexOf(uid) : i;
            items.add(obj("uid", uid, "name", str(u, "username"), "avatar", avatarUrl(uid), "grouptitle", str(u, "group"),
                    "lxtimes", String.valueOf(streak(days)), "totaltimes", String.valueOf(days.size()),
                    "lasttiime", time == null ? "" : java.time.Instant.ofEpochSecond(time).atZone(java.time.ZoneId.systemDefault()).format(hhmm),
                    "rich", total ? str(u, "extcredits7") : String.valueOf(reward(i + 1)[0]), "isdouble", "1",
                    "offset", total ? was - i : 0));
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : slice(r, items)) {
            a.add(o);
        }
        return base(a);
    }

    /** CHECK_IN_MONTH_INFO: WeekSignInfo of each day of "year"/"month" up to today. */
    private Reply checkInMonth(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        LocalDate first;
        try {
            first = LocalDate.of(Integer.parseInt(r.p("year")), Integer.parseInt(r.p("month")), 1);
        } catch (RuntimeException e) {
            return biz(1, "Give a year and a month");
        }
        JsonArray a = new JsonArray();
        for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            a.add(daySign(r.uid, d));
        }
        return base(a);
    }

    /** A mission's status for a user: 0 to accept, 1 doing, 2 done and to claim, 3 claimed. */
    private int missionState(JsonObject m, String uid) {
        String stored = uid == null ? null : mState.mMissionStatus.computeIfAbsent(uid, k -> new HashMap<>()).get(str(m, "id"));
        if (stored == null) {
            return 0;
        }
        if ("3".equals(stored)) {
            return 3;
        }
        String goal = str(m, "goal");
        LocalDate weekAgo = LocalDate.now().minusDays(7);
        long since = weekAgo.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int count = 0;
        if ("checkin".equals(goal)) {
            count = set(mState.mCheckIns, uid).contains(LocalDate.now().toString()) ? 1 : 0;
        }
        for (JsonObject t : mState.mTopics.values()) {
            JsonArray posts = posts(t);
            for (int i = 0; i < posts.size(); i++) {
                JsonObject p = posts.get(i).getAsJsonObject();
                if (uid.equals(str(p, "authorid")) && p.get("dateline").getAsLong() >= since
                        && ("topic".equals(goal) ? i == 0 : "replies".equals(goal) && i > 0)) {
                    count++;
                }
            }
        }
        return count >= ("replies".equals(goal) ? 3 : 1) ? 2 : 1;
    }

    private static final String[] MISSION_WORDS = {"Start", "In progress", "Claim", "Done"};

    private JsonObject mission(JsonObject m, String uid) {
        JsonObject o = m.deepCopy();
        int status = missionState(m, uid);
        o.addProperty("status", status);
        o.addProperty("statusWord", MISSION_WORDS[status]);
        return o;
    }

    private Reply missions(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonArray a = new JsonArray();
        for (JsonElement m : mState.mSeed.getAsJsonArray("missions")) {
            a.add(mission(m.getAsJsonObject(), r.uid));
        }
        return base(a);
    }

    private JsonObject missionOf(String id) {
        for (JsonElement m : mState.mSeed.getAsJsonArray("missions")) {
            if (str(m.getAsJsonObject(), "id").equals(id)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply missionInfo(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonObject m = missionOf(r.p("id"));
        return m == null ? biz(1, "No such mission") : base(mission(m, r.uid));
    }

    /** CHANGE_MISSION_STATUS: "status" is the one the user saw; 0 accepts the mission, 2 claims its reward. */
    private Reply missionStatus(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonObject m = missionOf(r.p("id"));
        if (m == null) {
            return biz(1, "No such mission");
        }
        int status = missionState(m, r.uid);
        if (!r.p("status").equals(String.valueOf(status)) || (status != 0 && status != 2)) {
            return biz(1, "The mission can't change now");
        }
        mState.mMissionStatus.computeIfAbsent(r.uid, k -> new HashMap<>()).put(str(m, "id"), status == 0 ? "1" : "3");
        if (status == 2) {
            r.user.addProperty("extcredits7", String.valueOf(parseInt(str(r.user, "extcredits7"), 0) + m.get("reward").getAsInt()));
        }
        return base(JsonNull.INSTANCE);
    }

    /** PRIZE: PrizeInfo {count, prizes} of the prizes the user won, pages counted from 0. */
    private Reply prizes(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonArray won = new JsonArray();
        for (JsonElement p : mState.mSeed.getAsJsonArray("prizes")) {
            if (r.uid.equals(str(p.getAsJsonObject(), "winnerId"))) {
                won.add(p);
            }
        }
        JsonArray page = new JsonArray();
        int from = Math.max(0, parseInt(r.p("page"), 0)) * PAGE_SIZE;
        for (int i = from; i < Math.min(won.size(), from + PAGE_SIZE); i++) {
            page.add(won.get(i));
        }
        return base(obj("count", won.size(), "prizes", page));
    }

    /** CREDIT_MARKET: the user's wealth and the seeded banners and entries; an entry's status says whether the wealth covers it. */
    private Reply creditMarket(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        int wealth = parseInt(str(r.user, "extcredits7"), 0);
        JsonObject market = mState.mSeed.getAsJsonObject("creditMarket").deepCopy();
        for (String list : new String[] {"activity1", "activity2"}) {
            for (JsonElement e : market.getAsJsonArray(list)) {
                int cost = parseInt(str(e.getAsJsonObject(), "cost"), 0);
                e.getAsJsonObject().addProperty("status", wealth >= cost ? "Available" : "Needs " + (cost - wealth) + " more");
            }
        }
        market.addProperty("wealth", wealth);
        return base(market);
    }

    // ---------------------------------------------------------------- feedback, search

    /** FEEDBACK?tid: the options of the feedback posted as that topic, keyed by option id (Feedback). */
    private Reply feedback(Req r) {
        for (JsonObject f : mState.mFeedback) {
            if (str(f, "tid").equals(r.p("tid"))) {
                return json(f);
            }
        }
        return json(new JsonObject());
    }

    /**
     * NEW_FEEDBACK: a topic in the forum "fid" whose text is the description option (79) and whose
     * pictures are the attachments; the log (option 83) is kept with the options, not shown.
     */
    private Reply newFeedback(Req r) {
        JsonObject options;
        try {
            options = JsonParser.parseString(r.p("options")).getAsJsonObject();
        } catch (RuntimeException e) {
            return biz(1, "The options are missing");
        }
        String log = str(options, "83");
        JsonArray pictures = new JsonArray();
        if (!r.p("attachnew").isEmpty()) {
            for (JsonElement aid : JsonParser.parseString(r.p("attachnew")).getAsJsonArray()) {
                if (!aid.getAsString().equals(log)) {
                    pictures.add(aid);
                }
            }
        }
        r.params.put("attachnew", pictures.toString());
        r.params.put("message", (str(options, "79") + "\n" + r.p("message")).trim());
        Reply reply = newTopic(r);
        if (reply.errorCode == 0) {
            JsonObject feedback = options.deepCopy();
            feedback.addProperty("tid", reply.id);
            feedback.addProperty("fid", r.p("fid"));
            feedback.addProperty("subject", r.p("subject").trim());
            mState.mFeedback.add(feedback);
            mState.mTopics.get(reply.id).addProperty("sortid", FEEDBACK_SORTID);
        }
        return reply;
    }

    private Reply searchHot(Req r) {
        JsonArray threads = new JsonArray();
        for (JsonObject t : topicsBy(newest("views"), t -> true)) {
            if (threads.size() < 5) {
                threads.add(obj("tid", str(t, "tid"), "text", str(t, "subject"), "subject", str(t, "subject"), "url", topicUrl(str(t, "tid"))));
            }
        }
        return base(obj("word", mState.mSeed.getAsJsonArray("searchHot"), "thread", threads));
    }

    /** SEARCH: searchType 3 finds forums (ForumNode[]), else topics (Topic[]), by name or subject. */
    private Reply search(Req r) {
        String q = r.p("query").toLowerCase();
        int offset = parseInt(r.p("offset"), 0);
        int length = parseInt(r.p("length"), PAGE_SIZE);
        JsonArray a = new JsonArray();
        if ("3".equals(r.p("searchType"))) {
            for (JsonObject f : mState.mForums.values()) {
                if (!q.isEmpty() && str(f, "name").toLowerCase().contains(q)) {
                    a.add(forumNode(f));
                }
            }
        } else {
            // orderBy: "replies" or "views" (most first), else the newest first.
            Comparator<JsonObject> order = "replies".equals(r.p("orderBy"))
                    ? Comparator.comparingInt((JsonObject t) -> posts(t).size()).reversed()
                    : newest("views".equals(r.p("orderBy")) ? "views" : "dateline");
            for (JsonObject t : topicsBy(order, t -> true)) {
                if (!q.isEmpty() && (str(t, "subject") + " " + str(t, "summary")).toLowerCase().contains(q)) {
                    a.add(topicJson(t, r.uid));
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(a.size(), offset + length); i++) {
            page.add(a.get(i));
        }
        return base(page);
    }

    // ---------------------------------------------------------------- reading

    /** FORUM_DISPLAY_NATIVE: SectionInfo {forum, sticky, list, subforums} of "fid", paged by "page". */
    private Reply forumDisplay(Req r) {
        String fid = r.p("fid");
        JsonObject forum = mState.mForums.get(fid);
        if (forum == null) {
            return biz(1003, "No such forum");
        }
        String typeid = r.p("typeid");
        String order = "dateline".equals(r.p("orderBy")) ? "dateline" : "lastpost";
        List<JsonObject> topics = forumTopics(fid, typeid, order);
        JsonArray list = new JsonArray();
        JsonArray sticky = new JsonArray();
        for (JsonObject t : slice(r, topics)) {
            list.add(recommendInfo(t, null));
        }
        for (JsonObject t : topics) {
            if (!str(t, "stamp").isEmpty() && sticky.size() < 2 && r.page() == 1) {
                sticky.add(obj("id", str(t, "tid"), "title", str(t, "subject"), "url", topicUrl(str(t, "tid")),
                        "dateline", str(t, "dateline"), "user", userInfo(str(t, "authorid"))));
            }
        }
        JsonObject header = obj("fid", fid, "name", str(forum, "name"), "icon", str(forum, "icon"),
                "todayposts", str(forum, "todayposts"), "subForum", "0", "bugForum", forum.has("bugForum") && forum.get("bugForum").getAsBoolean());
        return json(obj("forum", header, "sticky", sticky, "list", list, "subforums", new JsonArray(),
                "threadtypes", forum.getAsJsonArray("threadtypes")));
    }

    /** Topic {tid, fid, subject, author, dateline, views, replies, likes, vote, ...}. */
    private JsonObject topicJson(JsonObject t, String uid) {
        String tid = str(t, "tid");
        JsonObject author = userOf(str(t, "authorid"));
        JsonObject o = obj("tid", tid, "fid", str(t, "fid"), "sortid", t.has("sortid") ? str(t, "sortid") : "0", "typeid", str(t, "typeid"),
                "subject", str(t, "subject"), "summary", str(t, "summary"),
                "author", str(author, "username"), "authorid", str(t, "authorid"),
                "dateline", t.get("dateline").getAsLong(), "lastpost", t.get("lastpost").getAsLong(),
                "views", t.get("views").getAsLong(), "replies", posts(t).size() - 1,
                "stamp", str(t, "stamp").isEmpty() ? 0 : 1, "groupid", str(author, "groupid"), "grouptitle", str(author, "group"),
                "fromClient", "Phone One", "likes", set(mState.mLikes, tid).size(), "topic", str(t, "topic"), "url", topicUrl(tid));
        if (t.has("vote")) {
            o.add("vote", t.getAsJsonObject("vote").deepCopy());
        }
        if (t.has("rewardprice")) {
            o.add("reward", obj("rewardprice", t.get("rewardprice").getAsInt()));
        }
        return o;
    }

    private Reply topic(Req r) {
        JsonObject t = mState.mTopics.get(r.p("tid"));
        if (t == null) {
            return biz(2002, "The topic does not exist");
        }
        t.addProperty("views", t.get("views").getAsLong() + 1);
        if (r.user != null) {
            List<String> h = mState.mHistory.computeIfAbsent(r.uid, k -> new ArrayList<>());
            h.remove(r.p("tid"));
            h.add(0, r.p("tid"));
        }
        return json(topicJson(t, r.uid));
    }

    /** Post {pid, tid, author, ..., message: segment array, position}; all values strings. */
    private JsonObject postJson(JsonObject t, JsonObject p, int position) {
        JsonObject author = userOf(str(p, "authorid"));
        JsonArray message = new JsonArray();
        message.add(obj("txt", str(p, "message")));
        for (JsonElement img : p.getAsJsonArray("images")) {
            message.add(obj("img", img.getAsString(), "width", 160, "height", 120,
                    "img_small", img.getAsString(), "img_org", img.getAsString()));
        }
        return obj("pid", str(p, "pid"), "tid", str(t, "tid"), "author", str(author, "username"), "authorid", str(p, "authorid"),
                "avatar", avatarUrl(str(p, "authorid")),
                "subject", position == 1 ? str(t, "subject") : "", "dateline", str(p, "dateline"), "message", message,
                "position", String.valueOf(position), "sticky", "0", "groupid", str(author, "groupid"),
                "grouptitle", str(author, "group"), "fromClient", "Phone One",
                "likes", String.valueOf(set(mState.mPostLikes, str(p, "pid")).size()));
    }

    /** POST_LIST: posts of "tid" (or the one "pid"), after "lastposition" (before it with reverse=1), "limit" of them. */
    private Reply posts(Req r) {
        JsonObject t = mState.mTopics.get(r.p("tid"));
        if (t == null) {
            return biz(2002, "The topic does not exist");
        }
        JsonArray all = posts(t);
        boolean reverse = "1".equals(r.p("reverse"));
        int last = parseInt(r.p("lastposition"), 0);
        int limit = parseInt(r.p("limit"), PAGE_SIZE);
        JsonArray a = new JsonArray();
        for (int k = 0; k < all.size(); k++) {
            int i = reverse ? all.size() - 1 - k : k;
            JsonObject p = all.get(i).getAsJsonObject();
            int position = i + 1;
            if (!r.p("pid").isEmpty()) {
                if (r.p("pid").equals(str(p, "pid"))) {
                    a.add(postJson(t, p, position));
                }
            } else if (a.size() < limit && (last <= 0 || (reverse ? position < last : position > last))) {
                a.add(postJson(t, p, position));
            }
        }
        if (!r.p("pid").isEmpty() && a.size() == 0) {
            return biz(2001, "The post does not exist");
        }
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("isliked", r.uid != null && set(mState.mPostLikes, str(o, "pid")).contains(r.uid) ? "1" : "0");
        }
        answerMarks(t, a, r);
        return json(a);
    }

    private Reply getMark(Req r, boolean like) {
        if (r.user == null) {
            return status(false);
        }
        Set<String> s = like ? set(mState.mLikes, r.p("tid")) : set(mState.mFavourites, r.uid);
        return status(s.contains(like ? r.uid : r.p("tid")));
    }

    /** SET_LIKE / SET_FAVORATE: sets the mark to "type"; a like counts once per user. */
    private Reply setMark(Req r, boolean like) {
        if (r.user == null) {
            JsonObject o = obj("error", "1001", "type", "off", "desc", "Please sign in first");
            Reply reply = json(o);
            reply.errorCode = 1001;
            return reply;
        }
        if (!mState.mTopics.containsKey(r.p("tid"))) {
            Reply reply = json(obj("error", "2002", "type", "off", "desc", "The topic does not exist"));
            reply.errorCode = 2002;
            return reply;
        }
        Set<String> s = like ? set(mState.mLikes, r.p("tid")) : set(mState.mFavourites, r.uid);
        String member = like ? r.uid : r.p("tid");
        boolean on = "on".equals(r.p("type"));
        if (on) {
            s.add(member);
        } else {
            s.remove(member);
        }
        return status(on);
    }

    private Reply setPostLike(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        Set<String> s = set(mState.mPostLikes, r.p("pid"));
        boolean on = "on".equals(r.p("type"));
        if (on) {
            s.add(r.uid);
        } else {
            s.remove(r.uid);
        }
        return status(on);
    }

    private Reply voteCheck(Req r) {
        Map<String, long[]> votes = mState.mVotes.computeIfAbsent(r.p("tid"), k -> new HashMap<>());
        long[] mine = r.uid == null ? null : votes.get(r.uid);
        JsonArray options = new JsonArray();
        if (mine != null) {
            for (long id : mine) {
                options.add(id);
            }
        }
        return base(obj("voted", mine != null, "options", options));
    }

    /** VOTE_JOIN: takes "options" as options=, options[]=, options[N]=, a comma list or a JSON array; once per user. */
    private Reply voteJoin(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonObject t = mState.mTopics.get(r.p("tid"));
        if (t == null || !t.has("vote")) {
            return biz(2002, "There is no vote in this topic");
        }
        Map<String, long[]> votes = mState.mVotes.computeIfAbsent(r.p("tid"), k -> new HashMap<>());
        if (votes.containsKey(r.uid)) {
            return biz(4, "You have voted already");
        }
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : r.multi.entrySet()) {
            if (e.getKey().startsWith("options")) {
                for (String v : e.getValue()) {
                    for (String id : v.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                        if (!id.isEmpty()) {
                            ids.add(Long.parseLong(id));
                        }
                    }
                }
            }
        }
        JsonObject vote = t.getAsJsonObject("vote");
        if (ids.isEmpty() || ids.size() > Math.max(1, vote.get("maxChoices").getAsInt())) {
            return biz(1, "Choose one option");
        }
        for (JsonElement o : vote.getAsJsonArray("options")) {
            JsonObject option = o.getAsJsonObject();
            if (ids.contains(option.get("id").getAsLong())) {
                option.addProperty("votes", option.get("votes").getAsInt() + 1);
            }
        }
        votes.put(r.uid, ids.stream().mapToLong(Long::longValue).toArray());
        return base(JsonNull.INSTANCE);
    }

    private Reply report(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        if (r.p("message").trim().isEmpty()) {
            return biz(1, "Give a reason");
        }
        mState.mReports.add(obj("uid", r.uid, "rtype", r.p("rtype"), "rid", r.p("rid"), "tid", r.p("tid"), "message", r.p("message")));
        return biz(0, "Reported, thank you");
    }

    /** ON_SHARE: counts a share of the topic its "url" names (tid=N or thread-N-...). */
    private Reply share(Req r) {
        Matcher m = Pattern.compile("(?:tid=|thread-)(\\d+)").matcher(r.p("url"));
        JsonObject topic = m.find() ? mState.mTopics.get(m.group(1)) : null;
        if (topic == null) {
            return biz(1, "No such topic");
        }
        topic.addProperty("shares", (topic.has("shares") ? topic.get("shares").getAsInt() : 0) + 1);
        return biz(0, "ok");
    }

    /**
     * The mall's config: {success, result: {key: value}}, AES/CBC encrypted with the key and vector
     * the app's ecom util.AESCoder names, in URL-safe Base64, as that class reads it.
     */
    private Reply mallConfig(Req r) {
        JsonObject result = obj("ecom_server_default_shop_url", mHost + "/views/shop.jsp",
                "ecom_server_default_cid", "2001", "ecom_server_default_subcid", "0001");
        String plain = obj("success", true, "result", result).toString();
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // The reply is encrypted with a fixed key and vector built into this code, rather than
            // values kept on a real server.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec("RandomInitVector".getBytes(StandardCharsets.UTF_8)));
            return text(java.util.Base64.getUrlEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mall's click log (UploadLogTask posts a Base64 JSON event); the answer is not read. */
    private Reply mallLog(Req r) {
        return text("ok");
    }

    /** forum.php?mod=attachment&aid=: a seeded attachment file, its name in Content-Disposition. */
    private Reply attachment(Req r) {
        for (JsonElement e : mState.mSeed.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            if ("attachment".equals(r.p("mod")) && str(a, "aid").equals(r.p("aid"))) {
                Reply reply = text(str(a, "text"));
                reply.headers.put("Content-Disposition", "attachment; filename=\"" + str(a, "name") + "\"");
                return reply;
            }
        }
        Reply missing = biz(4, "no such attachment");
        missing.status = 404;
        return missing;
    }

    // ---------------------------------------------------------------- writing

    /** Turns [attach]aid[/attach] into images served from /attachment/aid; returns the text left. */
    private String takeImages(String message, JsonArray images) {
        Matcher m = ATTACH.matcher(message);
        while (m.find()) {
            if (mState.mUploads.containsKey(m.group(1))) {
                images.add(mHost + "/attachment/" + m.group(1));
            }
        }
        return m.replaceAll("").trim();
    }

    private JsonObject newPost(Req r, String message) {
        JsonArray images = new JsonArray();
        String text = takeImages(message, images);
        if (!r.p("attachnew").isEmpty()) {
            for (JsonElement aid : JsonParser.parseString(r.p("attachnew")).getAsJsonArray()) {
                String url = mHost + "/attachment/" + aid.getAsString();
                if (mState.mUploads.containsKey(aid.getAsString()) && !images.contains(new JsonPrimitive(url))) {
                    images.add(url);
                }
            }
        }
        return obj("pid", mState.nextId(), "authorid", r.uid, "dateline", System.currentTimeMillis() / 1000,
                "message", text, "images", images);
    }

    private Reply newTopic(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        if ("4".equals(str(r.user, "groupid")) || "5".equals(str(r.user, "groupid"))) {
            return biz(1004, "You may not post");
        }
        if (!mState.mForums.containsKey(r.p("fid"))) {
            return biz(1003, "Choose a forum");
        }
        if (r.p("subject").trim().isEmpty() || r.p("message").trim().isEmpty()) {
            return biz(1, "The subject and the message must not be empty");
        }
        String typeid = r.p("typeid");
        int reward = parseInt(r.p("rewardprice"), 0);
        if ("3".equals(r.p("special"))) {
            if (reward < 0 || reward > Math.min(credit(r.user), rewardLeft(r.uid))) {
                return biz(1, "Not enough credits for this reward");
            }
            for (JsonElement e : mState.mForums.get(r.p("fid")).getAsJsonArray("threadtypes")) {
                if (typeid.isEmpty() && "Question".equals(str(e.getAsJsonObject(), "name"))) {
                    typeid = str(e.getAsJsonObject(), "typeid");
                }
            }
            r.user.addProperty("extcredits7", String.valueOf(credit(r.user) - reward));
        }
        JsonObject post = newPost(r, r.p("message"));
        long now = post.get("dateline").getAsLong();
        String tid = mState.nextId();
        JsonArray posts = new JsonArray();
        posts.add(post);
        String text = str(post, "message");
        JsonObject topic = obj("tid", tid, "fid", r.p("fid"), "typeid", typeid, "subject", r.p("subject").trim(),
                "authorid", r.uid, "dateline", now, "lastpost", now, "views", 0, "stamp", "", "recommend", true,
                "summary", text.length() > 80 ? text.substring(0, 80) : text,
                "images", post.getAsJsonArray("images").deepCopy(), "posts", posts);
        if ("3".equals(r.p("special"))) {
            topic.addProperty("special", "3");
            topic.addProperty("rewardprice", reward);
        }
        mState.mTopics.put(tid, topic);
        Reply reply = biz(0, "Posted");
        reply.body = obj("error", 0, "desc", "Posted", "tid", tid).toString().getBytes(StandardCharsets.UTF_8);
        reply.id = tid;
        return reply;
    }

    private Reply reply(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonObject t = mState.mTopics.get(r.p("tid"));
        if (t == null) {
            return biz(2002, "The topic does not exist");
        }
        if (r.p("message").trim().isEmpty() && r.p("attachnew").replaceAll("[\\[\\]\\s]", "").isEmpty()) {
            return biz(1, "The message must not be empty");
        }
        JsonObject post = newPost(r, r.p("message"));
        posts(t).add(post);
        t.addProperty("lastpost", post.get("dateline").getAsLong());
        String to = str(t, "authorid");
        if (!r.p("replyTo").isEmpty()) {
            for (JsonElement p : posts(t)) {
                if (r.p("replyTo").equals(str(p.getAsJsonObject(), "pid"))) {
                    to = str(p.getAsJsonObject(), "authorid");
                }
            }
        }
        if (!to.equals(r.uid)) {
            mState.mNotifications.add(obj("id", mState.nextId(), "uid", to, "type", "post", "new", "1", "authorid", r.uid,
                    "author", str(r.user, "username"), "note", str(r.user, "username") + " replied to " + str(t, "subject"),
                    "dateline", String.valueOf(post.get("dateline").getAsLong())));
        }
        return json(obj("error", 0, "desc", "Replied", "pid", str(post, "pid")));
    }

    /** UPLOAD_FILE: one multipart file part ("Filedata"); AttachmentResult {error, desc, aid}. */
    private Reply upload(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        if (r.fileData == null || r.fileData.length == 0) {
            return biz(1, "No file");
        }
        String aid = mState.nextId();
        mState.mUploads.put(aid, r.fileData);
        Reply reply = json(obj("error", 0, "desc", "", "aid", aid, "url", mHost + "/attachment/" + aid));
        reply.id = aid;
        return reply;
    }

    private boolean isModerator(Req r) {
        return r.user != null && "1".equals(str(r.user, "groupid"));
    }

    private Reply deleteTopic(Req r) {
        JsonObject t = mState.mTopics.get(r.p("tid"));
        if (t == null) {
            return biz(2002, "The topic does not exist");
        }
        if (!isModerator(r) && (r.uid == null || !r.uid.equals(str(t, "authorid")))) {
            return biz(1002, "You may not delete this topic");
        }
        mState.mTopics.remove(r.p("tid"));
        return biz(0, "Deleted");
    }

    private Reply deletePost(Req r) {
        JsonObject t = mState.mTopics.get(r.p("tid"));
        if (t == null) {
            return biz(2002, "The topic does not exist");
        }
        JsonArray posts = posts(t);
        for (int i = 1; i < posts.size(); i++) {
            JsonObject p = posts.get(i).getAsJsonObject();
            if (str(p, "pid").equals(r.p("pid"))) {
                if (!isModerator(r) && (r.uid == null || !r.uid.equals(str(p, "authorid")))) {
                    return biz(1002, "You may not delete this post");
                }
                posts.remove(i);
                return biz(0, "Deleted");
            }
        }
        return biz(2001, "The post does not exist");
    }

    // ---------------------------------------------------------------- messages

    private Reply notifications(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        List<JsonObject> items = new ArrayList<>();
        String type = r.p("type");
        for (int i = mState.mNotifications.size() - 1; i >= 0; i--) {
            JsonObject n = mState.mNotifications.get(i);
            boolean system = "system".equals(str(n, "type")) || "task".equals(str(n, "type"));
            if (r.uid.equals(str(n, "uid")) && (type.isEmpty() || ("system".equals(type) == system))) {
                items.add(n);
            }
        }
        return page(r, items);
    }

    private Reply markNotification(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        for (JsonObject n : mState.mNotifications) {
            if (str(n, "id").equals(r.p("id")) && r.uid.equals(str(n, "uid"))) {
                n.addProperty("new", "0");
            }
        }
        return base(JsonNull.INSTANCE);
    }

    /** PRIVATE_CONVERSATION_LIST: one PrivateConversation per other user. */
    private Reply conversations(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject m : mState.mMessages) {
            String other = r.uid.equals(str(m, "from")) ? str(m, "to") : r.uid.equals(str(m, "to")) ? str(m, "from") : null;
            if (other == null) {
                continue;
            }
            counts.merge(other, 1, Integer::sum);
            boolean unread = r.uid.equals(str(m, "to")) && !"1".equals(str(m, "read"))
                    || byUser.containsKey(other) && "1".equals(str(byUser.get(other), "new"));
            byUser.remove(other);
            byUser.put(other, obj("id", other, "touid", other, "tousername", str(userOf(other), "username"),
                    "lastauthorid", str(m, "from"), "lastauthor", str(userOf(str(m, "from")), "username"),
                    "message", str(m, "message"), "new", unread ? "1" : "0",
                    "dateline", str(m, "dateline"), "pmnum", String.valueOf(counts.get(other))));
        }
        List<JsonObject> items = new ArrayList<>(byUser.values());
        java.util.Collections.reverse(items);
        return page(r, items);
    }

    /** MARK_PM: id names the conversation (the other user); their messages to this user become read. */
    private Reply markConversation(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        for (JsonObject m : mState.mMessages) {
            if (r.uid.equals(str(m, "to")) && r.p("id").equals(str(m, "from"))) {
                m.addProperty("read", "1");
            }
        }
        return base(JsonNull.INSTANCE);
    }

    private Reply privateMessages(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        String other = r.p("touid");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : mState.mMessages) {
            if ((r.uid.equals(str(m, "from")) && other.equals(str(m, "to"))) || (r.uid.equals(str(m, "to")) && other.equals(str(m, "from")))) {
                items.add(obj("pmid", str(m, "pmid"), "plid", other, "msgfromid", str(m, "from"),
                        "msgfrom", str(userOf(str(m, "from")), "username"), "message", str(m, "message"), "dateline", str(m, "dateline")));
            }
        }
        return page(r, items);
    }

    private Reply sendMessage(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        if (r.p("message").trim().isEmpty() || !mState.mUsers.containsKey(r.p("touid"))) {
            return biz(1, "Write a message to an existing user");
        }
        mState.mMessages.add(obj("pmid", mState.nextId(), "from", r.uid, "to", r.p("touid"), "message", r.p("message"),
                "dateline", String.valueOf(System.currentTimeMillis() / 1000)));
        return biz(0, "Sent");
    }

    private Reply publicMessages(Req r) {
        List<JsonObject> items = new ArrayList<>();
        Set<String> read = set(mState.mReadPublicMessages, String.valueOf(r.uid));
        for (JsonElement e : mState.mSeed.getAsJsonArray("publicMessages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (read.contains(str(m, "id"))) {
                m.addProperty("new", "0");
            }
            items.add(m);
        }
        return page(r, items);
    }

    /** MARK_GROUPPM: the public message id becomes read for this user. */
    private Reply markPublicMessage(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        set(mState.mReadPublicMessages, r.uid).add(r.p("id"));
        return base(JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- questions and answers

    private static boolean isQuestion(JsonObject forum, JsonObject t) {
        for (JsonElement e : forum.getAsJsonArray("threadtypes")) {
            if (str(e.getAsJsonObject(), "typeid").equals(str(t, "typeid"))) {
                return "Question".equals(str(e.getAsJsonObject(), "name"));
            }
        }
        return false;
    }

    private static int credit(JsonObject user) {
        return parseInt(str(user, "extcredits7"), 0);
    }

    /** What a user may still offer as rewards today: DAILY_REWARD less the rewards of today's questions. */
    private int rewardLeft(String uid) {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int left = DAILY_REWARD;
        for (JsonObject t : mState.mTopics.values()) {
            if (uid.equals(str(t, "authorid")) && t.get("dateline").getAsLong() >= today) {
                left -= parseInt(str(t, "rewardprice"), 0);
            }
        }
        return left;
    }

    /**
     * The marks a question's answers carry for the viewer: the best one, whether the viewer (the
     * asker, while no best answer is chosen) may choose this one, and whether the viewer may delete it.
     */
    private void answerMarks(JsonObject t, JsonArray posts, Req r) {
        String best = str(t, "bestanswer");
        for (JsonElement e : posts) {
            JsonObject p = e.getAsJsonObject();
            String author = str(p, "authorid");
            boolean question = "1".equals(str(p, "position"));
            p.addProperty("bestanswer", str(p, "pid").equals(best) ? "1" : "0");
            p.addProperty("canreward", "3".equals(str(t, "special")) && best.isEmpty() && !question
                    && r.uid != null && r.uid.equals(str(t, "authorid")) && !r.uid.equals(author));
            p.addProperty("candelete", isModerator(r) || author.equals(r.uid));
        }
    }

    /** Q_AND_A_SET_BEST_ANSWER: the asker marks one answer of "tid" best, once; its author gets the reward. */
    private Reply bestAnswer(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonObject t = mState.mTopics.get(r.p("tid"));
        if (t == null) {
            return biz(2002, "The topic does not exist");
        }
        if (!r.uid.equals(str(t, "authorid")) || !str(t, "bestanswer").isEmpty()) {
            return biz(1002, "You may not choose the best answer");
        }
        JsonArray posts = posts(t);
        for (int i = 1; i < posts.size(); i++) {
            JsonObject p = posts.get(i).getAsJsonObject();
            if (str(p, "pid").equals(r.p("pid")) && !r.uid.equals(str(p, "authorid"))) {
                t.addProperty("bestanswer", str(p, "pid"));
                JsonObject answerer = userOf(str(p, "authorid"));
                answerer.addProperty("extcredits7", String.valueOf(credit(answerer) + parseInt(str(t, "rewardprice"), 0)));
                return biz(0, "Marked as the best answer");
            }
        }
        return biz(2001, "The post does not exist");
    }

    /** ANSWER_TAB: IndexTab whose items link to the app's Q&A list at its page (0 newest, 1 top rewards). */
    private Reply answerTab(Req r) {
        JsonArray list = new JsonArray();
        list.add(obj("text", "Newest", "url", WEB + "/app/qanda?page=0", "red", false));
        list.add(obj("text", "Top rewards", "url", WEB + "/app/qanda?page=1", "red", false));
        JsonObject tab = obj("tabList", list);
        return json(obj("normal", tab, "small", tab.deepCopy()));
    }

    /** Q_AND_A_LIST: questions as QAndAInfoResult, Link-paged; type "unanswered" keeps those without replies. */
    private Reply questions(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : topicsBy(newest("dateline"), t -> isQuestion(mState.mForums.get(str(t, "fid")), t))) {
            JsonArray posts = posts(t);
            if ("unanswered".equals(r.p("type")) && posts.size() > 1
                    || "highreward".equals(r.p("type")) && parseInt(str(t, "rewardprice"), 0) <= 0) {
                continue;
            }
            JsonObject answer = obj("type", "");
            if (posts.size() > 1) {
                JsonObject p = posts.get(1).getAsJsonObject();
                answer = obj("type", "txt", "message", str(p, "message"), "imgUrls", p.getAsJsonArray("images").deepCopy(),
                        "likes", set(mState.mPostLikes, str(p, "pid")).size(), "user", userInfo(str(p, "authorid")));
            }
            items.add(obj("id", str(t, "tid"), "pid", str(posts.get(0).getAsJsonObject(), "pid"), "title", str(t, "subject"),
                    "views", str(t, "views"), "replies", String.valueOf(posts.size() - 1), "url", topicUrl(str(t, "tid")),
                    "dateline", str(t, "dateline"), "user", userInfo(str(t, "authorid")), "recommendAnswer", answer,
                    "specialType", "3".equals(str(t, "special")) ? "1" : "0", "rewardprice", parseInt(str(t, "rewardprice"), 0)));
        }
        if ("highreward".equals(r.p("type"))) {
            items.sort((a, b) -> b.get("rewardprice").getAsInt() - a.get("rewardprice").getAsInt());
        }
        return page(r, items);
    }

    /** USER_MY_ANSWER_THREAD (MyQuestionItem[]) and USER_MY_ANSWER_POST (MyAnswerItem[]) of "uid" or the signed-in user. */
    private Reply myQuestions(Req r, boolean answers) {
        String uid = who(r);
        if (uid == null) {
            return needLogin();
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : topicsBy(newest("dateline"), t -> isQuestion(mState.mForums.get(str(t, "fid")), t))) {
            JsonObject u = userOf(str(t, "authorid"));
            JsonObject question = obj("id", str(t, "tid"), "title", str(t, "subject"), "views", t.get("views").getAsLong(),
                    "replies", posts(t).size() - 1, "url", topicUrl(str(t, "tid")), "dateline", t.get("dateline").getAsLong(),
                    "user", obj("id", str(t, "authorid").matches("\\d+") ? Long.parseLong(str(t, "authorid")) : 0, "avatar", avatarUrl(str(t, "authorid")),
                            "name", str(u, "username"), "group", obj("name", str(u, "group"))),
                    "forum", obj("name", str(mState.mForums.get(str(t, "fid")), "name"), "url", forumUrl(str(t, "fid"))),
                    "firstPost", obj("imgUrls", imgs(t).deepCopy()));
            if (!answers && uid.equals(str(t, "authorid"))) {
                items.add(question);
            }
            for (int i = 1; answers && i < posts(t).size(); i++) {
                JsonObject p = posts(t).get(i).getAsJsonObject();
                if (uid.equals(str(p, "authorid"))) {
                    items.add(obj("message", str(p, "message"), "thread", question, "dateline", str(p, "dateline")));
                }
            }
        }
        return page(r, items);
    }

    // ---------------------------------------------------------------- my space

    /**
     * LOCATION_OPTIONS: the names of the seeded location tree at "level" (1 regions, 2 cities,
     * 3 districts) below the name "parent" (level 1 takes any parent); an unknown parent is refused.
     */
    private Reply locations(Req r) {
        JsonObject regions = mState.mSeed.getAsJsonObject("locations");
        String parent = r.p("parent").trim();
        JsonElement level = null;
        if ("1".equals(r.p("level"))) {
            level = regions;
        } else if ("2".equals(r.p("level"))) {
            level = regions.get(parent);
        } else if ("3".equals(r.p("level"))) {
            for (Map.Entry<String, JsonElement> region : regions.entrySet()) {
                if (region.getValue().getAsJsonObject().has(parent)) {
                    level = region.getValue().getAsJsonObject().get(parent);
                }
            }
        }
        if (level == null) {
            return biz(1, "no such location: " + parent);
        }
        JsonArray a = new JsonArray();
        if (level.isJsonObject()) {
            for (String name : level.getAsJsonObject().keySet()) {
                a.add(name);
            }
        } else {
            a.addAll(level.getAsJsonArray());
        }
        return base(a);
    }

    private Reply uploadAvatar(Req r) {
        Reply reply = upload(r);
        if (reply.errorCode == 0) {
            r.user.addProperty("avatar", mHost + "/attachment/" + reply.id);
        }
        return reply;
    }

    private Reply vip(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonArray progress = new JsonArray();
        progress.add(obj("name", "Check-ins", "icon", mHost + "/static/vip-checkin.png", "iconName", "checkin", "unit", "days",
                "url", WEB + "/app/needLogin/checkIn", "description", "Check in on 30 days", "finish", set(mState.mCheckIns, r.uid).size(), "total", 30));
        return json(obj("icon", mHost + "/static/vip.png", "avatar", avatarUrl(r.uid), "level", str(r.user, "group"),
                "nextLevel", obj("level", "Senior member", "progressList", progress), "privilege", new JsonArray()));
    }

    /**
     * The medals a user has earned, from what the state holds of them: public ones for check-ins,
     * questions and best answers, the special one for moderators.
     */
    private JsonArray earnedMedals(String uid, boolean special) {
        JsonArray a = new JsonArray();
        if (special) {
            if ("1".equals(str(userOf(uid), "groupid"))) {
                a.add(medal("moderator", "Moderator", "Keeps the boards tidy", 1));
            }
            return a;
        }
        if (set(mState.mCheckIns, uid).size() >= 3) {
            a.add(medal("checkin", "Regular", "Checked in on 3 days", 1));
        }
        boolean asked = false;
        boolean best = false;
        for (JsonObject t : mState.mTopics.values()) {
            asked |= uid.equals(str(t, "authorid")) && "3".equals(str(t, "special"));
            for (JsonElement p : posts(t)) {
                best |= str(t, "bestanswer").equals(str(p.getAsJsonObject(), "pid")) && uid.equals(str(p.getAsJsonObject(), "authorid"));
            }
        }
        if (asked) {
            a.add(medal("asker", "Curious", "Asked a question with a reward", 2));
        }
        if (best) {
            a.add(medal("helper", "Helper", "Gave a best answer", 3));
        }
        return a;
    }

    private JsonObject medal(String key, String name, String description, int order) {
        String img = mHost + "/static/medal-" + key + ".png";
        return obj("icon", img, "img", img, "grayImg", img, "bigImage", img, "name", name, "displayorder", order,
                "description", description, "rank", 0, "url", "");
    }

    /** MEDAL_WALL: the signed-in user's medals, counts and rank among the users by medal count. */
    private Reply medals(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonArray pmedal = earnedMedals(r.uid, false);
        JsonArray smedal = earnedMedals(r.uid, true);
        int count = pmedal.size() + smedal.size();
        int rank = 1;
        for (String uid : mState.mUsers.keySet()) {
            rank += earnedMedals(uid, false).size() + earnedMedals(uid, true).size() > count ? 1 : 0;
        }
        return json(obj("pcount", pmedal.size(), "scount", smedal.size(), "avatar", avatarUrl(r.uid),
                "count", count, "rank", rank, "pmedal", pmedal, "smedal", smedal));
    }

    /** The web pages (MAJOR_INDEX, MAJOR_FORUM, FORUM_DISPLAY, DOWNLOADING_PAGE): a plain list of links. */
    private Reply webIndex(Req r) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Forum</title></head><body>");
        for (JsonObject s : mState.mSections) {
            sb.append("<h2>").append(esc(str(s, "name"))).append("</h2><ul>");
            for (JsonElement f : s.getAsJsonArray("forums")) {
                String fid = str(f.getAsJsonObject(), "fid");
                sb.append("<li><a href=\"").append(forumUrl(fid)).append("\">").append(esc(str(f.getAsJsonObject(), "name"))).append("</a><ul>");
                for (JsonObject t : topicsBy(newest("lastpost"), t -> fid.equals(str(t, "fid")))) {
                    sb.append("<li><a href=\"").append(topicUrl(str(t, "tid"))).append("\">").append(esc(str(t, "subject"))).append("</a></li>");
                }
                sb.append("</ul></li>");
            }
            sb.append("</ul>");
        }
        return text(sb.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }


    /** ForumInfo {id, uid, title, views, replies, lastpost, dateline, url, attachment, displayOrder, forum}. */
    private JsonObject forumInfo(JsonObject t, String uid) {
        String fid = str(t, "fid");
        return obj("id", str(t, "tid"), "uid", uid, "title", str(t, "subject"), "views", str(t, "views"),
                "replies", String.valueOf(posts(t).size() - 1), "lastpost", str(t, "lastpost"), "dateline", str(t, "dateline"),
                "url", topicUrl(str(t, "tid")), "attachment", imgs(t).size() > 0 ? "2" : "0", "displayOrder", "0",
                "forum", obj("fid", fid, "name", str(mState.mForums.get(fid), "name"), "url", forumUrl(fid)));
    }

    private String who(Req r) {
        return !r.p("uid").isEmpty() ? r.p("uid") : r.uid;
    }

    private Reply myPosts(Req r) {
        String uid = who(r);
        if (uid == null) {
            return needLogin();
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : topicsBy(newest("lastpost"), t -> true)) {
            JsonArray posts = posts(t);
            for (int i = posts.size() - 1; i >= 1; i--) {
                JsonObject p = posts.get(i).getAsJsonObject();
                if (str(p, "authorid").equals(uid)) {
                    items.add(obj("uid", uid, "message", str(p, "message"), "dateline", str(p, "dateline"), "thread", forumInfo(t, uid)));
                }
            }
        }
        return page(r, items);
    }

    private Reply myThreads(Req r, String kind) {
        String uid = who(r);
        if (uid == null) {
            return needLogin();
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : topicsBy(newest("dateline"), t -> true)) {
            String tid = str(t, "tid");
            boolean mine = "threads".equals(kind) ? uid.equals(str(t, "authorid"))
                    : "likes".equals(kind) ? set(mState.mLikes, tid).contains(uid) : set(mState.mFavourites, uid).contains(tid);
            if (mine) {
                items.add(forumInfo(t, uid));
            }
        }
        return page(r, items);
    }

    private Reply history(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        List<JsonObject> items = new ArrayList<>();
        for (String tid : mState.mHistory.getOrDefault(r.uid, List.of())) {
            JsonObject t = mState.mTopics.get(tid);
            if (t != null) {
                items.add(obj("tid", tid, "subject", str(t, "subject"), "author", str(userOf(str(t, "authorid")), "username"),
                        "dateline", t.get("dateline").getAsLong(), "viewTime", String.valueOf(System.currentTimeMillis() / 1000),
                        "imgs", imgs(t).deepCopy()));
            }
        }
        return page(r, items);
    }

    private Reply clearHistory(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        mState.mHistory.remove(r.uid);
        return text("true");
    }

    // ---------------------------------------------------------------- circles

    /** CIRCLE_TREE: the user's followed circles (in the user's order) first, then one group per section. */
    private Reply circleTree(Req r) {
        JsonArray a = new JsonArray();
        JsonArray followed = new JsonArray();
        for (String fid : r.user == null ? Set.<String>of() : set(mState.mFollows, r.uid)) {
            followed.add(circle(fid, r.uid));
        }
        a.add(obj("name", "Following", "children", followed));
        for (JsonObject s : mState.mSections) {
            JsonArray children = new JsonArray();
            for (JsonElement f : s.getAsJsonArray("forums")) {
                children.add(circle(str(f.getAsJsonObject(), "fid"), r.uid));
            }
            a.add(obj("name", str(s, "name"), "children", children));
        }
        return json(a);
    }

    private Reply followCircle(Req r) {
        String fid = !r.p("circleId").isEmpty() ? r.p("circleId") : r.p("fid");
        if (r.user == null || !mState.mForums.containsKey(fid)) {
            Reply reply = text("false");
            reply.errorCode = r.user == null ? 1001 : 1003;
            return reply;
        }
        if ("on".equals(r.p("type"))) {
            set(mState.mFollows, r.uid).add(fid);
        } else {
            set(mState.mFollows, r.uid).remove(fid);
        }
        return text("true");
    }

    /** SORT_CIRCLE: "orders" names the followed circles in their new order; "true" once stored. */
    private Reply sortCircles(Req r) {
        if (r.user == null) {
            Reply reply = text("false");
            reply.errorCode = 1001;
            return reply;
        }
        Set<String> follows = set(mState.mFollows, r.uid);
        List<String> order = new ArrayList<>();
        for (String fid : r.p("orders").split(",")) {
            if (follows.contains(fid.trim()) && !order.contains(fid.trim())) {
                order.add(fid.trim());
            }
        }
        if (order.size() != follows.size()) {
            Reply reply = text("false");
            reply.errorCode = 1;
            return reply;
        }
        follows.clear();
        follows.addAll(order);
        return text("true");
    }

    private Reply circleThreads(Req r, boolean followed) {
        Set<String> follows = r.uid == null ? Set.of() : set(mState.mFollows, r.uid);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : topicsBy(newest("dateline"), t -> !followed || follows.contains(str(t, "fid")))) {
            JsonObject o = recommendInfo(t, r.uid);
            addMostLikePost(o, t, r.uid);
            items.add(o);
        }
        return page(r, items);
    }

    private Reply circleDisplay(Req r) {
        String fid = !r.p("circleId").isEmpty() ? r.p("circleId") : r.p("fid");
        if (!mState.mForums.containsKey(fid)) {
            return biz(1003, "No such circle");
        }
        String typeid = r.p("type");
        String sort = "dateline".equals(r.p("sort")) ? "dateline" : "lastpost";
        List<JsonObject> topics = forumTopics(fid, typeid, sort);
        JsonArray list = new JsonArray();
        for (JsonObject t : slice(r, topics)) {
            JsonObject o = recommendInfo(t, null);
            addMostLikePost(o, t, r.uid);
            list.add(o);
        }
        JsonArray sortList = new JsonArray();
        sortList.add("lastpost");
        sortList.add("dateline");
        return json(obj("circle", circle(fid, r.uid), "sticky", new JsonArray(), "list", list,
                "threadtypes", mState.mForums.get(fid).getAsJsonArray("threadtypes"), "sortList", sortList,
                "fineThread", 0, "sort", "dateline".equals(sort) ? 1 : 0));
    }

    /** CIRCLE_RECOMMEND (circles not followed yet) and MY_FOLLOWS (followed ones, in the user's order): {id, uid, name, icon, itemType 0, following}. */
    private Reply circleList(Req r, boolean followed) {
        Set<String> follows = r.uid == null ? Set.of() : set(mState.mFollows, r.uid);
        List<JsonObject> items = new ArrayList<>();
        List<String> fids = new ArrayList<>(follows);
        for (String fid : mState.mForums.keySet()) {
            if (!fids.contains(fid)) {
                fids.add(fid);
            }
        }
        for (String fid : fids) {
            if (follows.contains(fid) == followed) {
                JsonObject c = circle(fid, r.uid);
                c.addProperty("uid", fid);
                c.addProperty("itemType", 0);
                items.add(c);
            }
        }
        return page(r, items);
    }

    /** mostLikePost {tid, pid, message:[{txt}], likes, isLiked}: the reply with the most likes, when one has any. */
    private void addMostLikePost(JsonObject o, JsonObject t, String uid) {
        JsonObject best = null;
        int most = 0;
        JsonArray posts = posts(t);
        for (int i = 1; i < posts.size(); i++) {
            JsonObject p = posts.get(i).getAsJsonObject();
            int likes = set(mState.mPostLikes, str(p, "pid")).size();
            if (likes > most) {
                best = p;
                most = likes;
            }
        }
        if (best != null) {
            JsonArray message = new JsonArray();
            message.add(obj("txt", str(best, "message")));
            o.add("mostLikePost", obj("tid", str(t, "tid"), "pid", str(best, "pid"), "message", message, "likes", most,
                    "isLiked", uid != null && set(mState.mPostLikes, str(best, "pid")).contains(uid) ? "1" : "0"));
        }
    }

    /** CircleBannerInfo {image, bigImage, url}: the seeded circle banners (0 my circles, 1 newest). */
    private JsonObject banner(int index) {
        JsonObject s = mState.mSeed.getAsJsonArray("circleBanners").get(index).getAsJsonObject();
        return obj("image", str(s, "image"), "bigImage", str(s, "image"), "url", str(s, "url"));
    }
}
