package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** The clock offset to network time, loaded once (see MediaCodecAdapterFactory.load). */
public final class Util {
    /** Names the SNTP server, "host" or "host:port", so that it can be changed without a build. */
    private static final String NTP_SERVER_PROPERTY = "raavi.ntp.server";

    public static final Object loaderLock = new Object();
    public static final Object valueLock = new Object();
    // guarded by valueLock
    public static boolean initialized;
    public static long offsetMs;

    // 1900-01-01 to 1970-01-01, and the start of NTP era 1 (2036-02-07 06:28:16 UTC)
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private static final long ERA_1_MS = 2085978496000L;

    private Util() {}

    /**
     * Asks the server once by SNTP (RFC 4330) and returns how far its clock is ahead of ours, in
     * ms: ((t2 - t1) + (t3 - t4)) / 2. A reply that is not a valid answer to this request throws.
     */
    public static long loadOffsetMs() throws IOException {
        String server = System.getProperty(NTP_SERVER_PROPERTY, "pool.ntp.org");
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? 123 : Integer.parseInt(server.substring(colon + 1));
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] request = new byte[48];
            // leap indicator 0, version 4, mode 3 (client)
            request[0] = 0x23;
            // The name is looked up before t1, so that the lookup does not count as round trip.
            InetAddress address = InetAddress.getByName(host);
            long t1 = System.currentTimeMillis();
            writeTimestamp(request, 40, t1);
            socket.send(new DatagramPacket(request, 48, address, port));
            DatagramPacket packet = new DatagramPacket(new byte[48], 48);
            socket.receive(packet);
            long t4 = System.currentTimeMillis();
            byte[] reply = packet.getData();
            int leap = (reply[0] >> 6) & 3;
            int mode = reply[0] & 7;
            int stratum = reply[1] & 0xff;
            // The origin timestamp must echo ours, or the reply answers another request.
            if (packet.getLength() < 48 || leap == 3 || mode != 4 || stratum == 0 || stratum > 15
                    || !Arrays.equals(reply, 24, 32, request, 40, 48)
                    || Arrays.equals(reply, 40, 48, new byte[8], 0, 8)) {
                throw new IOException("Not a valid SNTP reply from " + server);
            }
            long t2 = readTimestamp(reply, 32);
            long t3 = readTimestamp(reply, 40);
            return ((t2 - t1) + (t3 - t4)) / 2;
        }
    }

    private static void writeTimestamp(byte[] buffer, int at, long ms) {
        long seconds = ms >= ERA_1_MS ? (ms - ERA_1_MS) / 1000 : ms / 1000 + SECONDS_1900_TO_1970;
        long fraction = (ms % 1000) * 0x100000000L / 1000;
        ByteBuffer.wrap(buffer).putInt(at, (int) seconds).putInt(at + 4, (int) fraction);
    }

    private static long readTimestamp(byte[] buffer, int at) {
        long seconds = ByteBuffer.wrap(buffer).getInt(at) & 0xffffffffL;
        long fraction = ByteBuffer.wrap(buffer).getInt(at + 4) & 0xffffffffL;
        // RFC 4330: with the top bit clear, the time is in era 1 (from 2036)
        long base = (seconds & 0x80000000L) != 0 ? (seconds - SECONDS_1900_TO_1970) * 1000
                : ERA_1_MS + seconds * 1000;
        return base + fraction * 1000 / 0x100000000L;
    }
}
