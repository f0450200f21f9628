/*
 * Tests TcpClient against a loopback ServerSocket on a free port. The tests cover exact-length
 * receive, line reads, timeout-bound reads that keep the connection, disconnect from another
 * thread and failure to connect.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TcpClientTest {

    /**
     * Binds a free loopback port with a backlog of one.
     */
    private static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    public void talksToALocalServer() throws Exception {
        final ServerSocket server = listen();
        // The peer reads "ping" and answers "pongping" followed by a line, then sends "xyz" after
        // one more byte. It waits for one last byte, which ends when the client closes.
        Thread peer = new Thread() {
            public void run() {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    byte[] ping = new byte[4];
                    in.readFully(ping);
                    out.write(("pong" + new String(ping) + "line one\n").getBytes());
                    in.read();
                    out.write("xyz".getBytes());
                    in.read();
                } catch (IOException e) {
                }
            }
        };
        peer.start();

        TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
        assertTrue(client.connect(2000));
        assertEquals(4, client.send("ping".getBytes(), 4));
        byte[] buf = new byte[8];
        // recv returns exactly the 8 requested bytes even though the line that follows has arrived
        // too.
        assertEquals(8, client.recv(buf, 8));
        assertEquals("pongping", new String(buf));
        // readLine returns the line without its newline.
        assertEquals("line one", client.readLine());
        // The single byte makes the peer send "xyz".
        client.send("g".getBytes(), 1);
        client.setTimeout(300);
        // readBytes gathers what arrives until the 300 ms timeout passes.
        assertEquals("xyz", new String(client.readBytes()));
        client.disconnect();
        assertFalse(client.isConnected());
        // After disconnect, reading gives null.
        assertNull(client.readBytes());
        peer.join(2000);
        server.close();
    }

    @Test
    public void aTimeoutKeepsTheConnectionAndWhatArrived() throws Exception {
        ServerSocket server = listen();
        TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
        assertTrue(client.connect(2000));
        try (Socket peer = server.accept()) {
            peer.getOutputStream().write("abc".getBytes());
            client.setTimeout(300);
            byte[] buf = new byte[8];
            // When the timeout passes, recv returns the 3 bytes that arrived rather than waiting
            // for 8.
            assertEquals(3, client.recv(buf, 8));
            assertEquals("abc", new String(buf, 0, 3));
            // A readLine that times out returns null but keeps the connection, so the later line
            // is still read.
            assertNull(client.readLine());
            peer.getOutputStream().write("next\n".getBytes());
            assertEquals("next", client.readLine());
        } finally {
            client.disconnect();
            server.close();
        }
    }

    @Test
    public void disconnectUnblocksAWaitingReader() throws Exception {
        ServerSocket server = listen();
        final TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
        assertTrue(client.connect(2000));
        try (Socket peer = server.accept()) {
            Thread reader = new Thread() {
                public void run() {
                    client.readLine();
                }
            };
            reader.start();
            // The pause lets the reader thread block inside readLine before disconnect is called.
            Thread.sleep(300);
            Thread closer = new Thread() {
                public void run() {
                    client.disconnect();
                }
            };
            closer.start();
            closer.join(2000);
            // Both threads must end, showing that disconnect does not block and that it wakes the
            // waiting reader.
            assertFalse(closer.isAlive());
            reader.join(2000);
            assertFalse(reader.isAlive());
        } finally {
            server.close();
        }
    }

    @Test
    public void connectToAClosedPortFails() throws Exception {
        ServerSocket server = listen();
        int port = server.getLocalPort();
        // Closing the server first leaves no listener on the port, so connect must fail within the
        // second allowed.
        server.close();
        assertFalse(new TcpClient("127.0.0.1", port).connect(1000));
    }
}
