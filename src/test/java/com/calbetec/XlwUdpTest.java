/*
 * Checks XlwUdp against a loopback socket. Both SocketSend forms must deliver their bytes in
 * order, each reply must reach the listener as "addr:port text", and SetRunning(false) must let
 * the thread end within 5 s.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XlwUdpTest {

    @Test
    public void sendsAndHandsRepliesToListener() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            BlockingQueue<String> replies = new LinkedBlockingQueue<>();
            XlwUdp udp = new XlwUdp();
            udp.SetXlwUdpListener((addr, port, data, len) -> replies.add(addr + ":" + port + " " + new String(data, 0, len)));
            udp.start();

            udp.SocketSend("127.0.0.1", peer.getLocalPort(), new byte[]{1, 2}, 2);
            udp.SocketSend("127.0.0.1", peer.getLocalPort(), "hello");
            byte[] buf = new byte[64];
            // The byte-array send is expected first and the string send second, so the loop also
            // checks their order.
            for (String expected : new String[]{"\1\2", "hello"}) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                peer.receive(p);
                assertEquals(expected, new String(buf, 0, p.getLength()));
                Thread.sleep(50);
                // The reply length is the text's length plus 3 for "re ". It goes back to the
                // address the datagram came from, which is XlwUdp's own socket.
                peer.send(new DatagramPacket(("re " + expected).getBytes(), expected.length() + 3, p.getSocketAddress()));
                assertEquals("127.0.0.1:" + peer.getLocalPort() + " re " + expected, replies.poll(5, TimeUnit.SECONDS));
            }
            udp.SetRunning(false);
            udp.join(5000);
            // The thread must have ended after SetRunning(false), not merely have timed out in
            // join.
            assertEquals(Thread.State.TERMINATED, udp.getState());
        }
    }
}
