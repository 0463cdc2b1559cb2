/*
 * Keeps one TCP connection to a host and port. open connects with a three-second timeout, reports
 * the outcome through the listener's onConnect on the calling thread, then starts a reader thread
 * that passes each chunk it reads to onReceive and on to the listener. send writes through the
 * stored output stream and close shuts the socket. Both hold the object's lock, as does the step
 * in open that stores the socket and stream, so a send never sees half of that pair. Before open
 * succeeds, or after close, send returns false.
 */
package com.dalvirix.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP link to a controller. open connects on the calling thread, which must not be the main
 * thread, and then reads on a thread of its own.
 */
public class TCPClient implements INetworkTransmission {

    public interface TCPClientListener {
        void onReceive(byte[] data, int size);

        void onConnect(boolean isConnected);
    }

    /**
     * Milliseconds that connect waits; running out comes as an IOException and ends in
     * onConnect(false).
     */
    private static final int CONNECT_TIMEOUT = 3000;

    private String host;
    private int port;
    private Socket socket;
    private OutputStream out;
    private TCPClientListener listener;

    public TCPClient(String host, int port) {
        setParameters(host, port);
    }

    public void setListener(TCPClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void setParameters(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public boolean open() {
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            synchronized (this) {
                this.socket = socket;
                out = socket.getOutputStream();
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onConnect(false);
            }
            return false;
        }
        if (listener != null) {
            listener.onConnect(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every read, so the bytes given to the listener stay
                // valid only until its onReceive returns; a listener that keeps them must copy the
                // first size bytes.
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = socket.getInputStream();
                    // read returns -1 at end of stream, which ends the thread; close makes a
                    // blocked read throw, which also ends it.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        onReceive(buffer, n);
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
        return true;
    }

    @Override
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
            out = null;
        }
    }

    @Override
    public synchronized boolean send(byte[] data) {
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean send(String data) {
        // getBytes encodes with the platform's default charset.
        return send(data.getBytes());
    }

    @Override
    public void onReceive(byte[] data, int length) {
        if (listener != null) {
            listener.onReceive(data, length);
        }
    }
}
