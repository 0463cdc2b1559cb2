/*
 * Pretends to be a set of LED controllers on the network. Each listed local IPv4 address gets
 * AT-command and frame sockets, served by daemon threads from start() until stop(). A test reads
 * back what arrived through frames(), commands() and discoveries(). A discovery on the wildcard
 * broadcast socket is answered by every controller, and AT commands get replies only after "+ok"
 * has put that controller into command mode.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stand-in for WiFi RGB(W) LED controllers (the device), for tests and manual runs.
 * It is a stand-in for the controller device as seen from the network, not the device's firmware.
 *
 * Each controller is identified by an IPv4 address present on this machine. Per controller:
 * UDP ip:48899 (AT channel), UDP ip:8899 (frames), TCP ip:8899 (12-byte frames).
 * One wildcard UDP socket 0.0.0.0:48899 takes broadcasts; what arrives there goes to every controller.
 */
public class ControllerStandIn {

    private static final int AT_PORT = 48899;
    private static final int DATA_PORT = 8899;
    private static final int FRAME_LENGTH = 12;
    private static final String DISCOVERY = "HF-A11ASSISTHREAD";
    private static final String MODULE = "HF-LPB100";
    private static final String OK = "+ok\r\n\r\n";
    private static final String SCAN_HEADER = "+ok=\nCh,SSID,BSSID,Security,Indicator\n";
    private static final String[] ROUTERS = {
        "1,HomeNet,AA:BB:CC:DD:EE:01,WPA2PSK/AES,86\n",
        "6,GuestOpen,AA:BB:CC:DD:EE:02,OPEN/NONE,60\n",
        "11,Office,AA:BB:CC:DD:EE:03,WPAPSK/TKIP,40\n",
    };
    private static final List<String> SETTINGS = List.of("WSSSID", "WSKEY", "WMODE", "NETP", "WAP");

    private final List<Controller> controllers = new ArrayList<>();
    private final Map<String, Controller> byIp = new HashMap<>();
    private final List<AutoCloseable> closeables = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger discoveries = new AtomicInteger();
    private volatile boolean running;
    private boolean verbose;

    private static final class Controller {
        final String ip;
        final String mac;
        volatile boolean commandMode;
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        final List<String> commands = Collections.synchronizedList(new ArrayList<>());

        Controller(String ip, int index) {
            this.ip = ip;
            this.mac = String.format("ACCF23A%05X", index);
        }
    }

    public ControllerStandIn(String... ips) {
        for (int i = 0; i < ips.length; i++) {
            Controller c = new Controller(ips[i], i + 1);
            controllers.add(c);
            byIp.put(ips[i], c);
        }
    }

    public void start() throws IOException {
        running = true;
        try {
            DatagramSocket wildcard = udp(new InetSocketAddress("0.0.0.0", AT_PORT));
            wildcard.setBroadcast(true);
            serve("standin-broadcast", () -> receiveAt(wildcard, controllers));
            for (Controller c : controllers) {
                InetAddress address = InetAddress.getByName(c.ip);
                DatagramSocket at = udp(new InetSocketAddress(address, AT_PORT));
                serve("standin-at-" + c.ip, () -> receiveAt(at, List.of(c)));
                DatagramSocket data = udp(new InetSocketAddress(address, DATA_PORT));
                serve("standin-udp-" + c.ip, () -> receiveFrames(data, c));
                ServerSocket tcp = new ServerSocket();
                closeables.add(tcp);
                tcp.setReuseAddress(true);
                tcp.bind(new InetSocketAddress(address, DATA_PORT));
                serve("standin-tcp-" + c.ip, () -> accept(tcp, c));
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        running = false;
        List<AutoCloseable> all;
        synchronized (closeables) {
            all = new ArrayList<>(closeables);
            closeables.clear();
        }
        for (AutoCloseable closeable : all) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing anyway
            }
        }
    }

    public List<byte[]> frames(String ip) {
        Controller c = controller(ip);
        synchronized (c.frames) {
            List<byte[]> copy = new ArrayList<>();
            for (byte[] frame : c.frames) {
                copy.add(frame.clone());
            }
            return copy;
        }
    }

    public List<String> commands(String ip) {
        Controller c = controller(ip);
        synchronized (c.commands) {
            return new ArrayList<>(c.commands);
        }
    }

    public int discoveries() {
        return discoveries.get();
    }

    public static void main(String[] args) throws Exception {
        String[] ips = args.length > 0 ? args : new String[] {"127.0.0.2", "127.0.0.3"};
        ControllerStandIn standIn = new ControllerStandIn(ips);
        standIn.verbose = true;
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        standIn.print("stand-in controllers on " + String.join(" ", ips));
        Thread.currentThread().join();
    }

    private Controller controller(String ip) {
        Controller c = byIp.get(ip);
        if (c == null) {
            throw new IllegalArgumentException("no stand-in controller on " + ip);
        }
        return c;
    }

    private DatagramSocket udp(InetSocketAddress address) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        closeables.add(socket);
        socket.setReuseAddress(true);
        socket.bind(address);
        return socket;
    }

    private interface Loop {
        void run() throws IOException;
    }

    private void serve(String name, Loop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                if (running) {
                    System.err.println(name + ": " + e);
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void receiveAt(DatagramSocket socket, List<Controller> targets) throws IOException {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
            SocketAddress sender = packet.getSocketAddress();
            if (text.trim().equals(DISCOVERY)) {
                discoveries.incrementAndGet();
                print("discovery from " + sender + " on " + socket.getLocalSocketAddress());
            }
            for (Controller c : targets) {
                handle(c, text, socket, sender);
            }
        }
    }

    private void handle(Controller c, String text, DatagramSocket socket, SocketAddress sender)
            throws IOException {
        if (text.trim().equals(DISCOVERY)) {
            send(socket, sender, c.ip + "," + c.mac + "," + MODULE);
        } else if (text.trim().equals("+ok")) {
            c.commandMode = true;
        } else if (text.startsWith("AT")) {
            String command = text;
            while (command.endsWith("\r") || command.endsWith("\n")) {
                command = command.substring(0, command.length() - 1);
            }
            c.commands.add(command);
            print(c.ip + " command " + command);
            if (c.commandMode) {
                answer(c, command, socket, sender);
            }
        }
    }

    private void answer(Controller c, String command, DatagramSocket socket, SocketAddress sender)
            throws IOException {
        int eq = command.indexOf('=');
        String name = command.startsWith("AT+") && eq > 3 ? command.substring(3, eq) : "";
        if (command.equals("AT+")) {
            send(socket, sender, OK);
        } else if (command.equals("AT+WSCAN")) {
            send(socket, sender, SCAN_HEADER);
            // The scan always returns these three fixed routers, unlike a real module, which
            // reports the networks it actually hears.
            for (String router : ROUTERS) {
                send(socket, sender, router);
            }
            send(socket, sender, "\n");
        } else if (SETTINGS.contains(name)) {
            send(socket, sender, OK);
        } else if (command.equals("AT+RELD")) {
            send(socket, sender, "+ok=rebooting\r\n\r\n");
        } else if (command.equals("AT+Z")) {
            c.commandMode = false;
        } else {
            send(socket, sender, "+ERR=-2\r\n\r\n");
        }
    }

    private static void send(DatagramSocket socket, SocketAddress to, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

    private void receiveFrames(DatagramSocket socket, Controller c) throws IOException {
        byte[] buffer = new byte[65535];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            record(c, Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }

    private void accept(ServerSocket server, Controller c) throws IOException {
        while (running) {
            Socket connection = server.accept();
            closeables.add(connection);
            if (!running) {
                connection.close();
                return;
            }
            serve("standin-tcp-conn-" + c.ip, () -> readFrames(connection, c));
        }
    }

    private void readFrames(Socket connection, Controller c) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            byte[] frame = new byte[FRAME_LENGTH];
            int filled = 0;
            int n;
            while ((n = in.read(frame, filled, FRAME_LENGTH - filled)) > 0) {
                filled += n;
                if (filled == FRAME_LENGTH) {
                    record(c, frame.clone());
                    filled = 0;
                }
            }
        } catch (IOException e) {
            // the peer reset or the stand-in stopped: the connection just ends
        } finally {
            closeables.remove(connection);
        }
    }

    /**
     * Frames are only recorded and, when verbose, printed; no light output changes as it would on
     * a real controller.
     */
    private void record(Controller c, byte[] frame) {
        c.frames.add(frame);
        if (verbose) {
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                hex.append(String.format(" %02x", b & 0xff));
            }
            print(c.ip + " frame" + hex);
        }
    }

    private void print(String line) {
        if (verbose) {
            synchronized (System.out) {
                System.out.println(line);
                System.out.flush();
            }
        }
    }
}
