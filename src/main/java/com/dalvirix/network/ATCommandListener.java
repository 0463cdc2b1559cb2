package com.dalvirix.network;

/**
 * Callbacks for AT command steps. Most report only whether one step succeeded; onResponse and
 * onResponseOfSendFile carry response text, and onExitCMDMode also passes the protocol.
 */
public interface ATCommandListener {
    /**
     * EnterCMDMode returned page     进入命令模式
     *
     * @param isSuccess            成功与否
     */
    public void onEnterCMDMode(boolean isSuccess);

    /**
     * 收到指定数据模式的响应
     *
     * @param response            响应内容
     */
    public void onResponseOfSendFile(String response);

    /**
     * ExitCMDMode returned page
     *
     * @param isSuccess            成功与否
     */
    public void onExitCMDMode(boolean isSuccess, NetworkProtocol protocol);

    /**
     * Reload returned page
     *
     * @param isSuccess            成功与否
     */
    public void onReload(boolean isSuccess);

    /**
     * Reset returned page
     *
     * @param isSuccess            成功与否
     */
    public void onReset(boolean isSuccess);

    /**
     * 配置响应
     *
     * @param response            响应内容
     */
    public void onResponse(String response);

    /**
     * 发送数据模式
     *
     * @param isSuccess            成功与否
     */
    public void onSendFile(boolean isSuccess);
}
