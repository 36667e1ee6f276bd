// Stands in for a network time server: answers SNTP (RFC 4330) requests on the loopback interface
// from its own clock, so that Util.loadOffsetMs can be run without the network.
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.function.LongSupplier;

public final class SntpStandIn implements Closeable {
    private final DatagramSocket socket;
    private final LongSupplier clockMs;

    /** Serves on the port (0: any free one) with the clock, in ms since 1970. */
    public SntpStandIn(int port, LongSupplier clockMs) throws IOException {
        this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        this.clockMs = clockMs;
        Thread thread = new Thread(this::serve, "sntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] request = new byte[48];
        while (true) {
            DatagramPacket packet = new DatagramPacket(request, 48);
            try {
                socket.receive(packet);
                long received = clockMs.getAsLong();
                // only client requests (mode 3) are answered
                if (packet.getLength() < 48 || (request[0] & 7) != 3) {
                    continue;
                }
                byte[] reply = new byte[48];
                // leap indicator 0, the request's version, mode 4 (server)
                reply[0] = (byte) ((request[0] & 0x38) | 4);
                // stratum 1, the request's poll, precision about 1 us, reference id "LOCL"
                reply[1] = 1;
                reply[2] = request[2];
                reply[3] = (byte) -20;
                reply[12] = 'L';
                reply[13] = 'O';
                reply[14] = 'C';
                reply[15] = 'L';
                writeTimestamp(reply, 16, received);
                // origin = the request's transmit timestamp, as sent
                System.arraycopy(request, 40, reply, 24, 8);
                writeTimestamp(reply, 32, received);
                writeTimestamp(reply, 40, clockMs.getAsLong());
                socket.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
                return;
            }
        }
    }

    // NTP era 0 only: clocks before 2036
    private static void writeTimestamp(byte[] buffer, int at, long ms) {
        long seconds = ms / 1000 + 2208988800L;
        long fraction = (ms % 1000) * 0x100000000L / 1000;
        ByteBuffer.wrap(buffer).putInt(at, (int) seconds).putInt(at + 4, (int) fraction);
    }

    @Override
    public void close() {
        socket.close();
    }
}
