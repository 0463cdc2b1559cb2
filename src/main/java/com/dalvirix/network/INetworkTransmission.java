package com.dalvirix.network;

/**
 * open and send report failure through their boolean result. onReceive passes a length with the
 * array, so only the first length bytes hold data.
 */
public interface INetworkTransmission {
    /**
     * 设置配置参数
     *
     * @param host     主机地址
     * @param port     端口
     */
    public void setParameters(String host, int port);

    /**
     * 打开连接
     *
     * @return true:打开成功，false:打开失败
     */
    public boolean open();

    /**
     * 关闭连接
     */
    public void close();

    /**
     * 发送数据   byte
     * @param data 发送内容
     * @return true:发送成功 false:发送失败
     */
    public boolean send(byte[] data);
    
    /**
     * 发送数据  String
     * @param data 发送内容
     * @return true:发送成功 false:发送失败
     */
    public boolean send(String data);

    /**
     * 接收到数据回调函数数据
     * @param data
     */
    public void onReceive(byte[] data, int length);
}
