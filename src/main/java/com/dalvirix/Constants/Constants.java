/*
 * Shared constants for talking to the HF-A11 RGB(W) controller and for the app's UI. They cover
 * the AT-style command strings and expected replies, the two UDP port numbers, user-facing
 * messages, the database name, colour-type codes and transition-mode codes. Everything is a static
 * final value, so it is inlined where used and never changes at runtime.
 */
package com.dalvirix.Constants;

public class Constants {
    public static final String TAG = "HF-A11 | ";
    /**
     * Test command; the trailing carriage return terminates the AT line.
     */
    public static final String CMD_TEST = "AT+\r";
    /**
     * Same text as RESPONSE_OK, so the mode-entry string and the success reply are one value.
     */
    public static final String CMD_ENTER_CMD_MODE = "+ok";
    public static final String CMD_HF = "HF-A11ASSISTHREAD";
    public static final String CMD_WSCAN = "AT+WSCAN";
    public static final String INCORRECT_NETWORK = "Not connected to a WiFi network, connect to the correct WiFi network.";
    public static final String DEVICE_NOT_FOUND = "No RGB(W) controller found. Connect to the correct WiFi network.";
    public static final String RESPONSE_OK = "+ok";
    /**
     * Prefix of a reply that carries a value after the equals sign, unlike the bare RESPONSE_OK.
     */
    public static final String RESPONSE_OK_OPTION = "+ok=";
    public static final String SETUP_UDP_PORT_BIND_ERROR = "Port bind error";
    /**
     * Port for the setup exchange; CMD_UDP_PORT below is the separate port used for commands.
     */
    public static final int SETUP_UDP_PORT = 48899;
    public static final int CMD_UDP_PORT = 8899;
    public static final int TIMER_CHECK_CMD = 100000;
    public static final String SET_WIFI_SUCCESS = "RGB(W) controller successfully connected to your network. Now connect your mobile device to your network.";
    public static final String SET_WIFI_TIMEOUT = "No WiFi networks found. Ensure that the RGB(W) controller is in range with a WiFi network.";
    public static final String RESTORE_FAIL = "Restore to factory settings failed!";
    public static final String RESTORE_SUCCESS = "WiFi parameters successfully restored to factory settings. Connect your mobile device to the Niko RGB WiFi network.";
    public static final String DIRECT_CONNECT_TIPS = "Is your mobile device connected to the RGB(W) controller?";
    public static final String SET_WIFI_FAIL = "Error,please try again";
    public static final String RESTORE_ALL_ZONE = "Restore to factory settings. Are you sure?";
    public static final String RESTORE_ONE_ZONE = "Restore to factory settings. Are you sure?";
    public static final String SELECT_ZONE_STRING ="Please select Zone";
    public static final String DB_NAME = "niko_db";

    /**
     * Colour-type codes run 0 to 2 and are distinct, so a stored int maps to exactly one type.
     */
    public static final int COLORTYPE_RGB = 0;
    public static final int COLORTYPE_RGBW = 1;
    public static final int COLORTYPE_CWWW = 2;

    /**
     * Transition modes are written as hex but equal 1 and 2.
     */
    public static final int SMOOTH = 0X01;
    public static final int JUMP = 0X02;
}
