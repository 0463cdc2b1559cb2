/*
 * Sends and receives UDP packets on one socket opened at construction, so replies to sent packets
 * arrive where receive listens. setSendAddress must be called before send. receive hands each
 * packet's bytes to the callback set by setUDPSocketCallback. After close the socket field is
 * null, so later send or receive calls throw.
 */
package com.dalvirix.publicModuels;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class UDPSocketFactory {

    /**
     * Caps both directions. The receive buffer holds 1024 bytes, so longer incoming packets are
     * cut short, and send rejects data of 1024 bytes or more; for example, 1023 bytes pass.
     */
    private int dataLength = 1024;
    private SocketAddress sendAddress;
    private byte[] receiveData = new byte[dataLength];
    private byte[] temp = null;
    private DatagramPacket sendPacket;
    private DatagramPacket receivePacket;
    private DatagramSocket mSocket;
    private UDPSocketCallback callback;

    public void setUDPSocketCallback(UDPSocketCallback callback){
        this.callback = callback;
    }

    public UDPSocketFactory() throws SocketException {
        receivePacket = new DatagramPacket(receiveData, receiveData.length);
        mSocket = new DatagramSocket();
    }

    /*
     * 接收一个数据包
     */
    public void  receive() throws IOException {
        // Blocks until one packet arrives on the socket that send uses, so replies to it are
        // heard.
        mSocket.receive(receivePacket);
        if (callback != null)
        {
            // Copies only the received length out of the reused buffer, since the next receive
            // overwrites it.
            temp = new byte[receivePacket.getLength()];
            System.arraycopy(receivePacket.getData(), 0, temp, 0, receivePacket.getLength());
            callback.udp_receive(temp);
            temp = null;
        }
    }

    /*
     * 设置APP设备IP和端口
     */
    public void setSendAddress(String ip, int port) {
        sendAddress = new InetSocketAddress(ip, port);
    }

    /*
     * 发送数据
     */
    public void send(byte[] data ) throws IOException {
        if (data.length >= dataLength) {
            throw new IOException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0770\ufffd\ufffd\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd\ufffd\ufffd");
        }
        DatagramPacket packet = new DatagramPacket(data, data.length, sendAddress);
        mSocket.send(packet);
    }


    public void close(){
        if (mSocket != null)
        {
            if (mSocket.isConnected())
            {
                mSocket.disconnect();
            }
            if (!mSocket.isClosed())
            {
                mSocket.close();
            }
        }
        mSocket = null;
    }
}
