/*
 * Plain stand-in for the robot cleaner, on loopback, for tests and tries on this machine. It
 * listens on the port of the XlwDevice stand-in and on UDP port 5001 (the direction pad's LAN
 * mode), prints each frame that it receives in hex after the port it came in on, and answers
 * search, status and smart config with its mac, the ip that it was given and a version. It keeps a
 * remote password, at first "888888", and answers the password-change command with ret=1 when the
 * old password is its own (the new one then is), else ret=0.
 * Start: java -cp target/classes com.xlwtech.util.Robot [MAC [IP]]
 */
package com.xlwtech.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Robot implements Closeable {
    private static final Pattern PLUGPASS =
            Pattern.compile("wifi_req:(\\d+):act=plugpass,oid=[^,]*,opass=([^,]*),newpass=([^,]*),");

    /** Each frame heard, as "PORT HEX". */
    public final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final String mac;
    private final String ip;
    private String password = "888888";
    private final DatagramSocket sdk;
    private final DatagramSocket lan;
    private final List<Thread> listeners = new ArrayList<>();

    public Robot(String mac, String ip) throws IOException {
        this.mac = mac;
        this.ip = ip;
        sdk = listen(XlwDevice.PORT);
        lan = listen(5001);
    }

    public static void main(String[] args) throws Exception {
        Robot robot = new Robot(args.length > 0 ? args[0] : "ACCF23A1B2C3", args.length > 1 ? args[1] : "127.0.0.1");
        System.out.println("robot " + robot.mac + " at " + robot.ip + " on ports " + XlwDevice.PORT + " and 5001");
        Thread.sleep(Long.MAX_VALUE);
    }

    private DatagramSocket listen(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    answer(socket, new String(buf, 0, p.getLength(), StandardCharsets.ISO_8859_1), p.getSocketAddress());
                }
            } catch (IOException closed) {
                // close() ends the robot.
            }
        }, "Robot-" + port);
        t.setDaemon(true);
        t.start();
        listeners.add(t);
        return socket;
    }

    private void answer(DatagramSocket socket, String text, SocketAddress from) throws IOException {
        String frame = text;
        if (socket == sdk) {
            String kind = text.split("\n", 2)[0];
            if (!kind.equals("data")) {
                reply(socket, kind + "\n" + mac + "\n" + ip + "\n1.0", from);
                return;
            }
            frame = text.substring(text.indexOf('\n', 5) + 1);
        }
        StringBuilder hex = new StringBuilder();
        for (char c : frame.toCharArray())
            hex.append(String.format("%02x", (int) c));
        String line = socket.getLocalPort() + " " + hex;
        System.out.println(line);
        heard.add(line);

        Matcher m = PLUGPASS.matcher(frame);
        if (socket == sdk && m.matches()) {
            boolean ok = m.group(2).equals(password);
            if (ok)
                password = m.group(3);
            reply(socket, "data\n" + mac + "\nwifi_rsp:" + m.group(1) + ":ret=" + (ok ? 1 : 0) + "\r\n", from);
        }
    }

    private void reply(DatagramSocket socket, String text, SocketAddress to) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    @Override
    public void close() throws IOException {
        sdk.close();
        lan.close();
        // The ports are free again once the threads that wait on them have left.
        try {
            for (Thread t : listeners)
                t.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
