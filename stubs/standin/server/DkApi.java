/*
 * Part of the stand-in server (StandInServer): the DK server that com.bridetra.platform talks to
 * (session and float-window data, notices, splash logos, the pause ad, the exit-dialog games,
 * statistics and image upload). A request is a POST of JSON text (an upload: multipart/form-data)
 * to one of the paths below; the reply is a JSON object with "errorcode" 0, or another code and
 * an "errorstring", which the client hands to its onError. Every request except the upload names
 * its app by "appid" and "appkey"; an app not added with addApp is refused with errorcode 1000.
 * All state is in memory; a test seeds and reads it through the public methods.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DkApi {

    public static final String SESSION_PATH = "/dk/tipsinfo";
    public static final String ANNOUNCEMENT_PATH = "/dk/announcement";
    public static final String STATISTIC_PATH = "/dk/statistic";
    public static final String LOGO_PATH = "/dk/logo";
    public static final String AD_PATH = "/dk/ad";
    public static final String BACK_AD_PATH = "/dk/backad";
    /** Not named by the client: the float pages pass it to the upload bridge. */
    public static final String UPLOAD_PATH = "/dk/upload";

    /** Refusal of a request (unknown app, missing user, unreadable body). */
    public static final int ERROR_REQUEST = 1000;

    /** One stored upload: the text fields and the file part. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final String fieldName;
        public final String fileName;
        public final byte[] data;

        Upload(Map<String, String> fields, String fieldName, String fileName, byte[] data) {
            this.fields = fields;
            this.fieldName = fieldName;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> apps = new HashMap<>();
    /** Platform uid -> DK user id; a uid gets one on its first session request. */
    private final Map<String, String> userIds = new HashMap<>();
    /** Platform uid -> DK session id of its last session request. */
    private final Map<String, String> sessionIds = new HashMap<>();
    /** Platform uid -> float-window fields, named as in the session reply. */
    private final Map<String, Map<String, Object>> floatInfo = new HashMap<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<JSONObject> actionNotices = new ArrayList<>();
    private final List<JSONObject> logos = new ArrayList<>();
    private final List<JSONObject> ads = new ArrayList<>();
    private int nextAd = 0;
    private String backAdType = "0";
    private String hotGameUrl;
    private final List<JSONObject> backAds = new ArrayList<>();
    private final List<Map<String, String>> statEvents = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();

    public DkApi(StandInServer server) {
        server.route(SESSION_PATH, exchange -> answer(exchange, this::session));
        server.route(ANNOUNCEMENT_PATH, exchange -> answer(exchange, this::announcements));
        server.route(STATISTIC_PATH, exchange -> answer(exchange, this::statistic));
        server.route(LOGO_PATH, exchange -> answer(exchange, this::logos));
        server.route(AD_PATH, exchange -> answer(exchange, this::ad));
        server.route(BACK_AD_PATH, exchange -> answer(exchange, this::backAds));
        server.route(UPLOAD_PATH, this::upload);
    }

    // ---- state a test seeds or reads ----

    public synchronized void addApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** Sets a float-window field of a user, e.g. "floaturl", "hintflag", "unreadcount", "bubbletype". */
    public synchronized void setFloatInfo(String uid, String field, Object value) {
        floatInfo.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(field, value);
    }

    /** The DK user id given to a platform uid, or null before its first session request. */
    public synchronized String userId(String uid) {
        return userIds.get(uid);
    }

    /** The DK session id of a platform uid's last session request, or null. */
    public synchronized String sessionId(String uid) {
        return sessionIds.get(uid);
    }

    public synchronized void addNotice(String title, String content, String time) {
        JSONObject notice = new JSONObject();
        put(notice, "title", title);
        put(notice, "content", content);
        put(notice, "time", time);
        notices.add(notice);
    }

    /** actionType "1": text notice (time, title, content, link); "2": page at noticeUrl. */
    public synchronized void addActionNotice(String actionType, String time, String title,
            String content, String link, String noticeUrl) {
        JSONObject notice = new JSONObject();
        put(notice, "actiontype", actionType);
        put(notice, "time", time);
        put(notice, "title", title);
        put(notice, "content", content);
        put(notice, "link", link);
        put(notice, "actionnoticeurl", noticeUrl);
        actionNotices.add(notice);
    }

    /** orient 0 portrait, 1 landscape; dates "yyyy-MM-dd HH:mm:ss". */
    public synchronized void addLogo(int orient, String url, String clickUrl, String startDate,
            String endDate, int level) {
        JSONObject logo = new JSONObject();
        put(logo, "orient", orient);
        put(logo, "url", url);
        put(logo, "click_url", clickUrl);
        put(logo, "sdate", startDate);
        put(logo, "edate", endDate);
        put(logo, "level", level);
        logos.add(logo);
    }

    /** The ads are handed out in turn, one per ad request. */
    public synchronized void addAd(String imageUrl, String clickUrl, String desc) {
        JSONObject ad = new JSONObject();
        put(ad, "imageurl", imageUrl);
        put(ad, "clickurl", clickUrl);
        put(ad, "desc", desc);
        ads.add(ad);
    }

    /** type "1" shows all exit games, "2" picks games not installed, "0" none. */
    public synchronized void setBackAdType(String type, String hotGameUrl) {
        this.backAdType = type;
        this.hotGameUrl = hotGameUrl;
    }

    public synchronized void addBackAd(String packageName, String imageUrl, String operateUrl,
            String title) {
        JSONObject game = new JSONObject();
        put(game, "packagename", packageName);
        put(game, "imageurl", imageUrl);
        put(game, "operateurl", operateUrl);
        put(game, "title", title);
        backAds.add(game);
    }

    /** Each recorded event: event, earned, pay, appid, userid. */
    public synchronized List<Map<String, String>> statEvents() {
        return new ArrayList<>(statEvents);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    // ---- handlers ----

    private interface Handler {
        JSONObject handle(JSONObject request) throws Refused;
    }

    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        JSONObject reply;
        try {
            JSONObject request;
            try {
                request = new JSONObject(new String(StandInServer.readBody(exchange),
                        StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new Refused("bad request");
            }
            synchronized (this) {
                String appId = request.optString("appid", null);
                String appKey = request.optString("appkey", null);
                if (appId == null || appKey == null || !appKey.equals(apps.get(appId))) {
                    throw new Refused("unknown app");
                }
                reply = handler.handle(request);
            }
            put(reply, "errorcode", 0);
        } catch (Refused e) {
            reply = new JSONObject();
            put(reply, "errorcode", ERROR_REQUEST);
            put(reply, "errorstring", e.getMessage());
        }
        send(exchange, reply);
    }

    // 600: a new DK session for the platform user, with its float-window data.
    private JSONObject session(JSONObject request) throws Refused {
        String uid = request.optString("uid", null);
        String token = request.optString("accesstoken", null);
        if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) {
            throw new Refused("no user");
        }
        String userId = userIds.computeIfAbsent(uid, k -> "dk" + (userIds.size() + 1));
        String sessionId = newId();
        sessionIds.put(uid, sessionId);
        JSONObject reply = new JSONObject();
        Map<String, Object> fields = floatInfo.get(uid);
        if (fields != null) {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                put(reply, e.getKey(), e.getValue());
            }
        }
        put(reply, "userid", userId);
        put(reply, "sessionid", sessionId);
        return reply;
    }

    // 110
    private JSONObject announcements(JSONObject request) {
        JSONObject reply = new JSONObject();
        put(reply, "notices", new JSONArray(notices));
        put(reply, "actions", new JSONArray(actionNotices));
        return reply;
    }

    // 104
    private JSONObject statistic(JSONObject request) {
        Map<String, String> event = new LinkedHashMap<>();
        for (String key : new String[] {"event", "earned", "pay", "appid", "userid"}) {
            event.put(key, request.optString(key, null));
        }
        statEvents.add(event);
        return new JSONObject();
    }

    // 43: the logos of the orientation asked for.
    private JSONObject logos(JSONObject request) {
        int orient = request.optInt("orient");
        JSONArray list = new JSONArray();
        for (JSONObject logo : logos) {
            if (logo.optInt("orient") == orient) {
                list.put(logo);
            }
        }
        JSONObject reply = new JSONObject();
        put(reply, "logos", list);
        return reply;
    }

    // 44
    private JSONObject ad(JSONObject request) {
        if (ads.isEmpty()) {
            return new JSONObject();
        }
        JSONObject ad = ads.get(nextAd % ads.size());
        nextAd++;
        JSONObject reply = new JSONObject();
        for (String key : new String[] {"imageurl", "clickurl", "desc"}) {
            put(reply, key, ad.opt(key));
        }
        return reply;
    }

    // 601
    private JSONObject backAds(JSONObject request) {
        JSONObject reply = new JSONObject();
        put(reply, "code", backAdType);
        put(reply, "message", hotGameUrl);
        put(reply, "apps", new JSONArray(backAds));
        return reply;
    }

    // 105: stores the text fields and the file part of a multipart/form-data body.
    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        JSONObject reply = new JSONObject();
        if (at < 0) {
            put(reply, "errorcode", ERROR_REQUEST);
            put(reply, "errorstring", "not multipart");
            send(exchange, reply);
            return;
        }
        byte[] body = StandInServer.readBody(exchange);
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()))
                .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        String fieldName = null;
        String fileName = null;
        byte[] data = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // the CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break; // "--" after the closing delimiter
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1),
                    partStart);
            String headers = new String(body, partStart, headersEnd - partStart,
                    StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerParam(headers, "name");
            String file = headerParam(headers, "filename");
            if (file != null) {
                fieldName = name;
                fileName = file;
                data = content;
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (data == null) {
            put(reply, "errorcode", ERROR_REQUEST);
            put(reply, "errorstring", "no file");
        } else {
            int id;
            synchronized (this) {
                uploads.add(new Upload(fields, fieldName, fileName, data));
                id = uploads.size();
            }
            JSONObject stored = new JSONObject();
            put(stored, "id", id);
            put(stored, "filename", fileName);
            put(stored, "size", data.length);
            put(reply, "errorcode", 0);
            put(reply, "errorstring", stored.toString());
        }
        send(exchange, reply);
    }

    // ---- helpers ----

    private String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            id.append(String.format("%02x", random.nextInt(256)));
        }
        return id.toString();
    }

    private static void send(HttpExchange exchange, JSONObject reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StandInServer.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // name="value" in a part's Content-Disposition header
    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
