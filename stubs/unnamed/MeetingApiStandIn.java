package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the meeting API server (base URL + /api/v1/mobile) that MeetingApiClient calls,
 * which cannot be had here. Loopback only. It keeps meetings in memory and answers only from what
 * the client sent and from an optional JSON data file:
 * {"calendar": {"connected": true, "needs_reconnect": false, "meetings": [{"uuid", "title",
 * "start_ms" or "starts_in_s", "end_ms" or "ends_in_s", "in_person", "bot_expected"}]},
 * "minutes": {"<meeting title>": {"decisions": [...], "tasks": [...]}}}
 * where starts_in_s/ends_in_s count seconds from this server's start.
 * Start: java unnamed.MeetingApiStandIn PORT TOKEN [DATA_FILE]   (PORT 0 = any free port)
 */
public final class MeetingApiStandIn {
    private static final String API = "/api/v1/mobile";
    private static final Pattern MEETING = Pattern.compile(
            API + "/meetings/([^/]+)(/discard|/upload-audio|/chunks/finalize|/chunks/([0-9]{1,9}))?");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    /** What a test reads back about one meeting; audio is null until it is complete. */
    public record MeetingView(String title, String state, int chunkCount, long chunkBytes,
                              byte[] audio, boolean discarded) {
    }

    private static final class Meeting {
        String title;
        final List<byte[]> chunks = new ArrayList<>();
        byte[] audio;
        boolean discarded;

        String state() {
            return audio == null ? "preparing" : audio.length == 0 ? "failed" : "ready";
        }
    }

    private record Reply(int code, Map<?, ?> body) {
    }

    // A refused request; the handler turns it into its status code.
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String token;
    private final JSONObject calendar;
    private final JSONObject minutes;
    private final Map<String, Meeting> meetings = new HashMap<>();
    private final Map<String, String> byClientRef = new HashMap<>();
    private final HttpServer server;

    private MeetingApiStandIn(int port, String token, String dataJson) throws IOException, JSONException {
        this.token = token;
        JSONObject data = new JSONObject(dataJson == null ? "{}" : dataJson);
        // No calendar in the data: the account has none connected.
        calendar = data.has("calendar") ? data.getJSONObject("calendar")
                : new JSONObject("{\"connected\":false,\"needs_reconnect\":false,\"meetings\":[]}");
        toEpochMs(calendar, System.currentTimeMillis());
        minutes = data.has("minutes") ? data.getJSONObject("minutes") : new JSONObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving; dataJson is the data file's text, or null for none. */
    public static MeetingApiStandIn start(int port, String token, String dataJson) throws IOException, JSONException {
        return new MeetingApiStandIn(port, token, dataJson);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The meeting with this uuid, or null when there is none. */
    public synchronized MeetingView meeting(String uuid) {
        Meeting m = meetings.get(uuid);
        if (m == null) {
            return null;
        }
        long bytes = m.chunks.stream().mapToLong(chunk -> chunk.length).sum();
        return new MeetingView(m.title, m.state(), m.chunks.size(), bytes, m.audio, m.discarded);
    }

    public static void main(String[] args) throws IOException, JSONException {
        if (args.length < 2) {
            System.err.println("usage: MeetingApiStandIn PORT TOKEN [DATA_FILE]");
            System.exit(2);
        }
        String data = args.length > 2 ? Files.readString(Path.of(args[2])) : null;
        // The server's thread keeps the JVM running until it is killed.
        System.out.println(start(Integer.parseInt(args[0]), args[1], data).baseUrl());
    }

    // Calendar meetings "a few minutes ahead": starts_in_s/ends_in_s become start_ms/end_ms.
    private static void toEpochMs(JSONObject calendar, long startedMs) throws JSONException {
        JSONArray meetings = calendar.optJSONArray("meetings");
        for (int i = 0; meetings != null && i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            for (String key : new String[] {"start", "end"}) {
                if (meeting.has(key + "s_in_s")) {
                    Object seconds = meeting.remove(key + "s_in_s");
                    meeting.put(key + "_ms", seconds == JSONObject.NULL ? JSONObject.NULL
                            : startedMs + Math.round(((Number) seconds).doubleValue() * 1000));
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // The whole body is read first, so that a refusal never cuts off an upload mid-stream.
        byte[] body = ex.getRequestBody().readAllBytes();
        Reply reply;
        try {
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                throw new Refused(401, "wrong or missing token");
            }
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Refused r) {
            reply = new Reply(r.code, Map.of("error", r.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(400, Map.of("error", "bad request: " + e));
        }
        byte[] out = new JSONObject(reply.body()).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.code(), out.length);
        try (OutputStream stream = ex.getResponseBody()) {
            stream.write(out);
        }
    }

    private Reply route(String method, String path, String contentType, byte[] body) {
        if (path.equals(API + "/meetings") && method.equals("POST")) {
            return create(object(body));
        }
        if (path.equals(API + "/calendar/upcoming") && method.equals("GET")) {
            return ok(200, calendar);
        }
        Matcher route = MEETING.matcher(path);
        String action = route.matches() && route.group(2) != null ? route.group(2) : "";
        if (!route.matches() || !method.equals(action.isEmpty() ? "GET" : "POST")) {
            throw new Refused(404, "no such route");
        }
        Meeting m = meetings.get(route.group(1));
        if (m == null) {
            throw new Refused(404, "no such meeting");
        }
        if (action.equals("/discard")) {
            object(body);
            m.discarded = true;
        } else if (!action.isEmpty() && m.discarded) {
            throw new Refused(409, "meeting discarded");
        } else if (action.equals("/chunks/finalize")) {
            // A second finalize (a retry) keeps the audio it already has.
            if (m.audio == null) {
                ByteArrayOutputStream audio = new ByteArrayOutputStream();
                m.chunks.forEach(audio::writeBytes);
                m.audio = audio.toByteArray();
            }
        } else if (action.equals("/upload-audio")) {
            // The whole file replaces any chunks: it is what the app sends after a failed stream.
            m.audio = part(multipart(contentType, body), "audio");
        } else if (!action.isEmpty()) {
            int n = Integer.parseInt(route.group(3));
            Map<String, byte[]> parts = multipart(contentType, body);
            Long.parseLong(new String(part(parts, "start_ms"), StandardCharsets.UTF_8).trim());
            Long.parseLong(new String(part(parts, "end_ms"), StandardCharsets.UTF_8).trim());
            byte[] chunk = part(parts, "chunk");
            if (m.audio != null) {
                throw new Refused(409, "audio already complete");
            }
            // A lower number is a resend of a chunk that got here already.
            if (n > m.chunks.size()) {
                throw new Refused(409, "expected chunk " + m.chunks.size() + ", got " + n);
            } else if (n == m.chunks.size()) {
                m.chunks.add(chunk);
            } else {
                m.chunks.set(n, chunk);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("state", m.state());
        data.put("title", m.title);
        if (m.state().equals("ready")) {
            Object found = m.title == null ? null : minutes.opt(m.title);
            data.put("minutes", found != null ? found : Map.of("decisions", List.of(), "tasks", List.of()));
        }
        return ok(200, data);
    }

    private Reply create(JSONObject request) {
        // The same client_ref again (a retried create) gets the meeting it made before.
        Object ref = request.isNull("client_ref") ? null : request.opt("client_ref");
        String id = ref == null ? null : byClientRef.get(ref.toString());
        if (id != null) {
            return ok(200, Map.of("meeting_uuid", id));
        }
        Meeting m = new Meeting();
        m.title = request.isNull("title") ? null : (String) request.opt("title");
        id = UUID.randomUUID().toString();
        meetings.put(id, m);
        if (ref != null) {
            byClientRef.put(ref.toString(), id);
        }
        return ok(201, Map.of("meeting_uuid", id));
    }

    private static Reply ok(int code, Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("data", data);
        return new Reply(code, body);
    }

    private static JSONObject object(byte[] body) {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new Refused(400, "body is not a JSON object: " + e.getMessage());
        }
    }

    private static byte[] part(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        if (value == null) {
            throw new Refused(400, "missing part " + name);
        }
        return value;
    }

    // The parts of a multipart/form-data body by field name. ISO-8859-1 keeps each byte as one char.
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new Refused(400, "not multipart/form-data");
        }
        // A leading CRLF makes the first delimiter look like the others.
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary.group(1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int head = text.indexOf("\r\n\r\n", at + delimiter.length());
            int end = head < 0 ? -1 : text.indexOf(delimiter, head + 4);
            Matcher name = NAME.matcher(end < 0 ? "" : text.substring(at, head));
            if (!name.find()) {
                throw new Refused(400, "broken multipart body");
            }
            parts.put(name.group(1), text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            at = end;
        }
        if (at < 0) {
            throw new Refused(400, "multipart body without its closing boundary");
        }
        return parts;
    }
}
