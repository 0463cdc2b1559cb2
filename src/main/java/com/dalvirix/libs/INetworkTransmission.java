/*
 * Contract for a transport: set its address, open it, send text commands, receive bytes, then
 * close.
 */
package com.dalvirix.libs;

public interface INetworkTransmission {
    public void onReceive(byte[] data, int dataLength);
    public boolean send(String cmd);
    public void setParameters(String ip, int port);
    public boolean open();
    public void close();

}
