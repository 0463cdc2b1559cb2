package com.dalvirix.libs;

import com.dalvirix.network.INetworkTransmission;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A UDP link to controllers: frames to a port of any controller (UdpUnicast(port), openPort,
 * send(data, ip)), or a command channel to one address (UdpUnicast(ip, port), open) whose
 * replies reach the listener. Sends run in order on a worker thread of their own, so callers on
 * the main thread do no socket I/O.
 */
public class UdpUnicast implements INetworkTransmission {

    public interface UdpUnicastListener {
        void onReceive(byte[] data, int length);
    }

    private String ip;
    private int port;
    private DatagramSocket socket;
    private UdpUnicastListener listener;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public UdpUnicast(int port) {
        this.port = port;
    }

    public UdpUnicast(String ip, int port) {
        setParameters(ip, port);
    }

    public void setListener(UdpUnicastListener listener) {
        this.listener = listener;
    }

    @Override
    public void setParameters(String host, int port) {
        this.ip = host;
        this.port = port;
    }

    /**
     * Opens the socket for sending only.
     */
    public boolean openPort() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the socket and hands every datagram that comes back to onReceive until close.
     */
    @Override
    public boolean open() {
        if (!openPort()) {
            return false;
        }
        final DatagramSocket socket = this.socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    onReceive(packet.getData(), packet.getLength());
                }
            }
        }).start();
        return true;
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
        }
        sender.shutdown();
    }

    public boolean send(final byte[] data, final String ip) {
        final DatagramSocket socket = this.socket;
        if (socket == null || socket.isClosed() || sender.isShutdown()) {
            return false;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(ip, port)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    @Override
    public boolean send(byte[] data) {
        return send(data, ip);
    }

    @Override
    public boolean send(String data) {
        return send(data.getBytes(), ip);
    }

    @Override
    public void onReceive(byte[] data, int length) {
        if (listener != null) {
            listener.onReceive(data, length);
        }
    }
}
