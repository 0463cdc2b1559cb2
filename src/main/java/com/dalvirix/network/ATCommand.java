package com.dalvirix.network;

import android.os.Handler;
import android.os.Looper;

import com.dalvirix.Constants.Constants;
import com.dalvirix.Utils.Utils;
import com.dalvirix.libs.UdpUnicast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Talks AT commands to a controller over its setup channel. enterCMDMode and reload wait for
 * replies, so they run on a worker thread; the listener is called on the main thread.
 */
public class ATCommand {

    private static final int MAX_TIMES = 3;
    private static final long REPLY_TIMEOUT = 1000;
    private static final long QUIET_TIME = 300;

    private final UdpUnicast udpUnicast;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
    private volatile boolean waiting;
    private ATCommandListener listener;
    private int times;

    public ATCommand(UdpUnicast udpUnicast) {
        this.udpUnicast = udpUnicast;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceive(byte[] data, int length) {
                final String response = new String(data, 0, length);
                if (waiting) {
                    replies.offer(response);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setListener(ATCommandListener listener) {
        this.listener = listener;
    }

    /**
     * Gives enterCMDMode its tries again.
     */
    public void resetTimes() {
        times = 0;
    }

    /**
     * Sends a command; every reply reaches onResponse as received.
     */
    public void send(String cmd) {
        udpUnicast.send(cmd);
    }

    public void enterCMDMode() {
        waiting = true;
        final boolean isSuccess = enter();
        waiting = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnterCMDMode(isSuccess);
                }
            }
        });
    }

    /**
     * Enters command mode and restores the factory settings; every controller that the channel
     * reaches answers, and their replies end the step.
     */
    public void reload() {
        boolean ok = false;
        waiting = true;
        if (enter()) {
            udpUnicast.send(Utils.generateCMD("AT+RELD"));
            try {
                long timeout = REPLY_TIMEOUT;
                for (String reply; (reply = replies.poll(timeout, TimeUnit.MILLISECONDS)) != null; ) {
                    if (reply.startsWith(Constants.RESPONSE_OK)) {
                        ok = true;
                        timeout = QUIET_TIME;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        waiting = false;
        final boolean isSuccess = ok;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReload(isSuccess);
                }
            }
        });
    }

    /**
     * Sends the discovery text until a controller answers, then "+ok". The caller holds the
     * replies back from the listener meanwhile.
     */
    private boolean enter() {
        replies.clear();
        try {
            while (times < MAX_TIMES) {
                times++;
                udpUnicast.send(Constants.CMD_HF);
                if (replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS) != null) {
                    udpUnicast.send(Constants.CMD_ENTER_CMD_MODE);
                    return true;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
