/*
 * Calls a JSON HTTP API for meetings under a mobile path and streams audio to it as multipart
 * uploads. Each call opens a connection through openConnection, which sets the auth, accept,
 * timeout and optional version headers. JSON calls then go through sendRequest, and uploads
 * through uploadMultipart, which writes a supplied StreamWriter between a generated head and tail.
 * Both finish in readResponse, which turns a non-2xx status into an HttpException carrying that
 * code. Any other failure becomes an HttpException with code 0, and the connection is always
 * disconnected afterwards.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MeetingApiClient {

    public final String baseUrl;
    public final String authToken;

    // App version code; 0 = unknown — we do not send the header then.
    public final long appVersionCode;

    /**
     * The constructor does no checks. A null token still yields a header value, since concat is
     * only called on the literal prefix.
     */
    public MeetingApiClient(String baseUrl, String authToken, long appVersionCode) {
        this.baseUrl = baseUrl;
        this.authToken = authToken;
        this.appVersionCode = appVersionCode;
    }

    // Opens an authenticated connection to an endpoint of the mobile API.
    public final HttpURLConnection openConnection(String method, String endpoint) throws IOException {
        // Endpoints must start with a slash: "/meetings" gives baseUrl +
        // "/api/v1/mobile/meetings".
        java.net.URL url = new java.net.URL(baseUrl + "/api/v1/mobile" + endpoint);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // The connect timeout is 30 s and the read timeout 120 s; the longer read allows for slow
        // responses after large uploads.
        connection.setConnectTimeout(30_000);
        connection.setReadTimeout(120_000);
        connection.setRequestProperty("Authorization", "Bearer ".concat(authToken));
        connection.setRequestProperty("Accept", "application/json");
        // The version header is only sent when the code is positive, so 0 or a negative value
        // omits it.
        if (appVersionCode > 0) {
            connection.setRequestProperty("X-Acme-App-Version", String.valueOf(appVersionCode));
        }
        return connection;
    }

    // Creates a meeting and returns the meeting_uuid from the answer.
    public final String createMeeting(String clientRef, String title, String templateUuid)
            throws org.json.JSONException, IOException, HttpException {
        // A null title or template is left out of the body rather than sent as JSON null.
        org.json.JSONObject json = new org.json.JSONObject()
                .put("capture_mode", "mobile")
                .put("client_ref", clientRef);
        if (title != null) {
            json.put("title", title);
        }
        if (templateUuid != null) {
            json.put("template_id", templateUuid);
        }
        String answer = sendRequest("POST", "/meetings", json.toString());
        String uuid;
        // Any parse failure, such as a missing "data" object or a missing "meeting_uuid", is
        // reported as an HttpException with code 0.
        try {
            uuid = new org.json.JSONObject(answer)
                    .getJSONObject("data")
                    .getString("meeting_uuid");
        } catch (Exception ex) {
            throw new HttpException("unreadable answer", 0);
        }
        return uuid;
    }

    public final void discardMeeting(String meetingUuid, String reason)
            throws org.json.JSONException, IOException, HttpException {
        String body = new org.json.JSONObject().put("reason", reason).toString();
        sendRequest("POST", "/meetings/" + meetingUuid + "/discard", body);
    }

    public final void finalizeChunks(String meetingUuid) throws IOException, HttpException {
        sendRequest("POST", "/meetings/" + meetingUuid + "/chunks/finalize", "{}");
    }

    public final void uploadAudio(String meetingUuid, java.io.File file, StreamWriter progress)
            throws IOException, HttpException {
        long length = file.length();
        // Never less than 1, so the writer always gets a positive total.
        long progressTotal = length < 1L ? 1L : length;
        String endpoint = "/meetings/" + meetingUuid + "/upload-audio";
        long fileLength = file.length();
        ProgressFileWriter body = new ProgressFileWriter(file, this, progressTotal, progress);
        uploadMultipart(endpoint, java.util.Collections.emptyMap(),
                "audio", "recording.aac", fileLength, body);
    }

    // Uploads the byte range [startByte, endByte) of a file as a numbered chunk.
    public final void uploadChunk(String meetingUuid, int chunkN, java.io.File file,
                                  long startByte, long endByte, long startMs, long endMs)
            throws IOException, HttpException {
        // The chunk number appears both in the path and in the part's filename, as "chunk_3" for
        // chunkN 3.
        String endpoint = "/meetings/" + meetingUuid + "/chunks/" + chunkN;
        // A LinkedHashMap keeps start_ms ahead of end_ms in the multipart body.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("start_ms", String.valueOf(startMs));
        fields.put("end_ms", String.valueOf(endMs));
        // The declared length is endByte - startByte; for bytes 1000 to 5096 that is 4096, and the
        // writer must write exactly that many bytes.
        uploadMultipart(endpoint, fields,
                "chunk", "chunk_" + chunkN, endByte - startByte,
                new ChunkBodyWriter(file, startByte, endByte));
    }

    // Upcoming calendar events: the "data" object of the answer.
    public final org.json.JSONObject fetchUpcomingCalendar()
            throws org.json.JSONException, IOException, HttpException {
        String answer = sendRequest("GET", "/calendar/upcoming", null);
        // This is outside sendRequest's wrapping, so a missing "data" object surfaces as a
        // JSONException.
        return new org.json.JSONObject(answer).getJSONObject("data");
    }

    // Generic multipart upload. The body is streamed to the connection with a fixed length.
    public final void uploadMultipart(String endpoint, Map<String, String> fields,
                                      String fieldName, String fileName,
                                      long length, StreamWriter body) throws IOException, HttpException {
        // A random boundary per request keeps it from colliding with the body content.
        String boundary = "acme-" + java.util.UUID.randomUUID();
        HttpURLConnection connection = openConnection("POST", endpoint);
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=".concat(boundary));
            StringBuilder head = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field.getKey())
                        .append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
            }
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(fieldName)
                    .append("\"; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: ").append("audio/aac").append("\r\n\r\n");
            // With the 41-character boundary this tail is 49 bytes.
            String tail = "\r\n--" + boundary + "--\r\n";
            byte[] headBytes = head.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] tailBytes = tail.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The total must equal exactly what is written below, or the fixed-length stream fails
            // when writing or closing.
            long total = headBytes.length + length + tailBytes.length;
            connection.setFixedLengthStreamingMode(total);

            try (java.io.DataOutputStream out = new java.io.DataOutputStream(connection.getOutputStream())) {
                out.write(headBytes);
                body.write(out);
                out.write(tailBytes);
            }
            // A status outside 2xx throws inside readResponse.
            readResponse(connection);
        } catch (HttpException ex) {
            // HttpException is rethrown as is, so the status code from readResponse is kept.
            throw ex;
        } catch (Exception ex) {
            String message = ex.getMessage();
            // IOExceptions from writing or connecting land here with code 0; a null message
            // becomes "network".
            throw new HttpException(message == null ? "network" : message, 0);
        } finally {
            connection.disconnect();
        }
    }

    // Sends a request with an optional JSON body and returns the response text.
    public final String sendRequest(String method, String endpoint, String jsonBody)
            throws IOException, HttpException {
        HttpURLConnection connection = openConnection(method, endpoint);
        try {
            // With a null body nothing is written, which is how the GET call is made.
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (java.io.OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            return readResponse(connection);
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            String message = ex.getMessage();
            throw new HttpException(message == null ? "network" : message, 0);
        } finally {
            connection.disconnect();
        }
    }

    // Reads the response body (the error stream for non-2xx codes) and throws for codes outside 2xx.
    public static String readResponse(HttpURLConnection connection) throws IOException, HttpException {
        // getResponseCode sends the request if it has not been sent yet and blocks until the
        // status line arrives.
        int responseCode = connection.getResponseCode();
        InputStream inputStream;
        if (200 <= responseCode && responseCode < 300) {
            inputStream = connection.getInputStream();
        } else {
            // The error stream may be null, for example when there is no body, and the text then
            // becomes "".
            inputStream = connection.getErrorStream();
        }
        String text;
        if (inputStream != null) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, java.nio.charset.StandardCharsets.UTF_8), 8192)) {
                StringWriter writer = new StringWriter();
                char[] buffer = new char[8192];
                for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                    writer.write(buffer, 0, read);
                }
                text = writer.toString();
            }
        } else {
            text = "";
        }
        // The thrown message holds only the status: a 404 gives "HTTP 404" with code 404, not the
        // body text read above.
        if (200 > responseCode || responseCode >= 300) {
            throw new HttpException("HTTP " + responseCode, responseCode);
        }
        return text;
    }
}
