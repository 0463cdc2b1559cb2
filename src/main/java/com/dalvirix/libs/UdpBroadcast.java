package com.dalvirix.libs;

import com.dalvirix.Constants.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a text to the controllers' setup port at a broadcast address and hands on the replies
 * that came back to it.
 */
public abstract class UdpBroadcast {

    /**
     * How long replies to one send are gathered, in ms.
     */
    private static final int REPLY_WINDOW = 1500;

    private final String ip;
    private DatagramSocket socket;

    public UdpBroadcast(String ip) {
        this.ip = ip;
    }

    /**
     * Called once a send with every reply that came back to it, none included, on a worker thread.
     */
    public abstract void onReceived(List<DatagramPacket> packets);

    public boolean open() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            return true;
        } catch (SocketException e) {
            return false;
        }
    }

    /**
     * Sends on a worker thread, then gathers the replies. A listener closed before that ends
     * reports nothing.
     */
    public void send(final String text) {
        final DatagramSocket socket = this.socket;
        if (socket == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
                try {
                    byte[] data = text.getBytes();
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip),
                            Constants.SETUP_UDP_PORT));
                    long end = System.currentTimeMillis() + REPLY_WINDOW;
                    for (long left = REPLY_WINDOW; left > 0; left = end - System.currentTimeMillis()) {
                        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                        socket.setSoTimeout((int) left);
                        socket.receive(packet);
                        packets.add(packet);
                    }
                } catch (SocketTimeoutException e) {
                    // the window is over
                } catch (IOException e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
                onReceived(packets);
            }
        }).start();
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
