package com.dalvirix.network;

/**
 * The protocol that ATCommandListener.onExitCMDMode reports; nothing reports it yet.
 */
public class NetworkProtocol {
}
