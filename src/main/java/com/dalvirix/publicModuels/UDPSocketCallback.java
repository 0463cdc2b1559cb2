/*
 * Receives a UDPSocketFactory's connect result and the bytes of each received packet.
 */
package com.dalvirix.publicModuels;

public interface UDPSocketCallback {
    public static final int UDP_DATA = 1<<0;

    public void udp_connect(UDPSocketFactory responser, Boolean isConnectSuccess);

    public void udp_receive(byte[] data);
}
