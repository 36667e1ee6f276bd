/*
 * Runs MeetingApiClient over real HTTP against MeetingApiStandIn on a free port. Each test gets a
 * fresh server with token "tok" and minutes for "Weekly", which is stopped afterwards. fail runs a
 * call and returns the HttpException it throws, so tests can check the status code and whether it
 * can be retried.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// MeetingApiClient against the stand-in of the meeting API; org.json needs Robolectric.
@RunWith(RobolectricTestRunner.class)
public class MeetingApiClientTest {
    private MeetingApiStandIn server;
    private MeetingApiClient client;

    @Before
    public void start() throws Exception {
        server = MeetingApiStandIn.start(0, "tok",
                "{\"minutes\":{\"Weekly\":{\"decisions\":[\"ship\"],\"tasks\":[\"a\",\"b\"]}}}");
        client = new MeetingApiClient(server.baseUrl(), "tok", 7);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void chunksThenFinalizeGiveAReadyMeetingWithItsMinutes() throws Exception {
        // Two chunks, given the byte offsets 0 to 3 and 3 to 5, are sent and then finalized. The
        // server must then hold the whole file and report the meeting ready with the minutes for
        // its title: one decision and two tasks.
        String id = client.createMeeting("ref-1", "Weekly", null);
        File file = File.createTempFile("rec", ".aac");
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
        client.uploadChunk(id, 0, file, 0, 3, 0, 1000);
        client.uploadChunk(id, 1, file, 3, 5, 1000, 2000);
        client.finalizeChunks(id);

        JSONObject data = new JSONObject(client.sendRequest("GET", "/meetings/" + id, null))
                .getJSONObject("data");
        assertEquals("ready", data.getString("state"));
        assertEquals("Weekly", data.getString("title"));
        assertEquals(1, data.getJSONObject("minutes").getJSONArray("decisions").length());
        assertEquals(2, data.getJSONObject("minutes").getJSONArray("tasks").length());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, server.meeting(id).audio());
    }

    @Test
    public void wrongTokenIsAClientError() throws Exception {
        // A wrong token gets 401, a client error that is not retried.
        MeetingApiClient stranger = new MeetingApiClient(server.baseUrl(), "other", 0);
        HttpException error = fail(() -> stranger.createMeeting("ref-2", null, null));
        assertEquals(401, error.statusCode);
        assertFalse(error.isRetryable());
        assertTrue(error.isClientError());
    }

    @Test
    public void unknownMeetingIs404() throws Exception {
        // Finalizing an unknown meeting gets 404.
        assertEquals(404, fail(() -> client.finalizeChunks("no-such-meeting")).statusCode);
    }

    @Test
    public void serverDownIsRetryable() throws Exception {
        // With the server stopped there is no HTTP status, so the code is 0 and the error can be
        // retried.
        server.stop();
        HttpException error = fail(() -> client.fetchUpcomingCalendar());
        assertEquals(0, error.statusCode);
        assertTrue(error.isRetryable());
    }

    @Test
    public void answerWithoutMeetingUuidIsCode0() throws Exception {
        // A server that accepts the meeting but names no uuid.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            // The 11 declared bytes are exactly the body. The answer has no uuid, so the client
            // fails with code 0.
            exchange.sendResponseHeaders(201, 11);
            exchange.getResponseBody().write("{\"data\":{}}".getBytes());
            exchange.close();
        });
        bare.start();
        try {
            String base = "http://127.0.0.1:" + bare.getAddress().getPort();
            MeetingApiClient odd = new MeetingApiClient(base, "tok", 0);
            assertEquals(0, fail(() -> odd.createMeeting("ref-3", "T", null)).statusCode);
        } finally {
            bare.stop(0);
        }
    }

    interface Call {
        void run() throws Exception;
    }

    /**
     * Any other exception propagates to the test, and a call that throws nothing fails the test
     * with an AssertionError.
     */
    private static HttpException fail(Call call) throws Exception {
        try {
            call.run();
        } catch (HttpException e) {
            return e;
        }
        throw new AssertionError("no HttpException");
    }
}
