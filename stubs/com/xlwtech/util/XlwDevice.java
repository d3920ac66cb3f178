/*
 * Stand-in for the Wi-Fi module maker's device SDK, com.xlwtech.util.XlwDevice, which no package
 * registry serves. It holds only the members that the app calls, written from those calls, and
 * does their work in plain UDP datagrams of its own, not the maker's:
 *   requests  "search", "status\nMAC", "smart\nSSID\nPASSWORD", "data\nMAC\n" + bytes
 *   answers   "search|status|smart\nMAC\nIP\nVERSION", "data\nMAC\n" + bytes
 * Search and smart config go to the host and port of the system properties xlw.host and xlw.port
 * (defaults 127.0.0.1 and 28899); a device is then reached at the address its answers came from.
 */
package com.xlwtech.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class XlwDevice {
    static final int PORT = Integer.getInteger("xlw.port", 28899);
    private static final SocketAddress HOST =
            new InetSocketAddress(System.getProperty("xlw.host", "127.0.0.1"), PORT);

    private static XlwDevice m_inst;

    public static synchronized XlwDevice getInstance() {
        if (m_inst == null)
            m_inst = new XlwDevice();
        return m_inst;
    }

    public interface XlwDeviceListener {
        boolean onSmartFound(String mac, String ip, String version, String capability);

        boolean onSearchFound(String mac, String ip, String version, String capability, String ext);

        void onStatusChange(String mac, int status);

        void onReceive(String mac, byte[] data, int len);

        void onSendError(String mac, int sn, int err);
    }

    private volatile XlwDeviceListener m_listener;
    private final DatagramSocket m_socket;
    private final ScheduledExecutorService m_timer = Executors.newScheduledThreadPool(3, r -> {
        Thread t = new Thread(r, "XlwDevice");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> m_search, m_status, m_smart;
    private final AtomicInteger m_sn = new AtomicInteger();

    // Per mac: where the device answers from, what it last reported from there, when it last
    // answered, and whether the status check counts it online.
    private final Map<String, SocketAddress> m_addr = new ConcurrentHashMap<>();
    private final Map<String, String> m_found = new ConcurrentHashMap<>();
    private final Map<String, Long> m_seen = new ConcurrentHashMap<>();
    private final Set<String> m_online = ConcurrentHashMap.newKeySet();
    private long m_lastCheck = 0;

    private XlwDevice() {
        try {
            m_socket = new DatagramSocket();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread t = new Thread(this::receive, "XlwDevice-receive");
        t.setDaemon(true);
        t.start();
    }

    public void SetXlwDeviceListener(XlwDeviceListener listener) {
        m_listener = listener;
    }

    public synchronized void DeviceSearch() {
        if (m_search == null)
            m_search = m_timer.scheduleWithFixedDelay(() -> send("search".getBytes(), HOST), 0, 1000, TimeUnit.MILLISECONDS);
    }

    public synchronized void SetStatusCheck(int ms) {
        if (m_status != null)
            m_status.cancel(false);
        m_status = m_timer.scheduleAtFixedRate(this::checkStatus, ms, ms, TimeUnit.MILLISECONDS);
    }

    public int DoSend(String mac, byte[] data, int len) {
        int sn = m_sn.incrementAndGet();
        SocketAddress addr = m_addr.get(mac);
        if (addr == null) {
            m_listener.onSendError(mac, sn, -3);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(("data\n" + mac + "\n").getBytes(StandardCharsets.UTF_8));
            out.write(data, 0, len);
            send(out.toByteArray(), addr);
        }
        return sn;
    }

    public synchronized void SmartConfigStart(String ssid, String password, int timeoutMs) {
        SmartConfigStop();
        long end = System.currentTimeMillis() + timeoutMs;
        byte[] request = ("smart\n" + ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        m_smart = m_timer.scheduleWithFixedDelay(() -> {
            if (System.currentTimeMillis() > end)
                SmartConfigStop();
            else
                send(request, HOST);
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    public synchronized void SmartConfigStop() {
        if (m_smart != null)
            m_smart.cancel(false);
        m_smart = null;
    }

    private void checkStatus() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, SocketAddress> device : m_addr.entrySet()) {
            String mac = device.getKey();
            boolean alive = m_seen.get(mac) >= m_lastCheck;
            if (alive ? m_online.add(mac) : m_online.remove(mac))
                m_listener.onStatusChange(mac, alive ? 10 : 11);
            send(("status\n" + mac).getBytes(StandardCharsets.UTF_8), device.getValue());
        }
        m_lastCheck = now;
    }

    private void send(byte[] data, SocketAddress to) {
        try {
            m_socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // A device that cannot be reached is told by the status check.
        }
    }

    private void receive() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                m_socket.receive(p);
            } catch (IOException e) {
                continue;
            }
            String text = new String(buf, 0, p.getLength(), StandardCharsets.ISO_8859_1);
            String[] f = text.split("\n", 4);
            if (f.length < 3)
                continue;
            String mac = f[1];
            m_seen.put(mac, System.currentTimeMillis());
            if (f[0].equals("data")) {
                int start = f[0].length() + mac.length() + 2;
                byte[] data = Arrays.copyOfRange(buf, start, p.getLength());
                m_listener.onReceive(mac, data, data.length);
                continue;
            }
            String ip = f[2];
            String version = f.length > 3 ? f[3] : "";
            m_addr.put(mac, p.getSocketAddress());
            if (f[0].equals("smart") && stopSmart()) {
                m_listener.onSmartFound(mac, ip, version, "");
            } else if (f[0].equals("search")) {
                // A device is reported when it first answers, or answers from a new address.
                String where = ip + "@" + p.getSocketAddress();
                if (!where.equals(m_found.put(mac, where)))
                    m_listener.onSearchFound(mac, ip, version, "", "");
            }
        }
    }

    private synchronized boolean stopSmart() {
        boolean running = m_smart != null;
        SmartConfigStop();
        return running;
    }
}
