/*
 * Keeps one shared client that finds devices on the local network and sends them command frames.
 * startDeviceScanning builds a broadcast address by replacing the last octet of the phone's IPv4
 * address with 255 and broadcasts a query. When replies arrive, it replaces the device list,
 * clears the selection, saves the devices and notifies the NetworkClientCallback. The subnet picks
 * the transport: 10.10.100.x uses one TCP connection to a fixed address, and any other subnet uses
 * UDP unicast to each device's IP. Selection state (one device or all) is held here and read by
 * getFrequency, setSelectedDeviceLoop and sendNetworkData, which sends NetworkData frames to the
 * selected devices on a background thread.
 */
package com.dalvirix.models;

import android.util.Log;

import com.dalvirix.Constants.Constants;
import com.dalvirix.Utils.Utils;
import com.dalvirix.libs.UdpBroadcast;
import com.dalvirix.libs.UdpUnicast;
import com.dalvirix.models.daoModels.DaoSession;
import com.dalvirix.models.daoModels.Device;
import com.dalvirix.models.daoModels.DeviceID;
import com.dalvirix.network.TCPClient;
import com.dalvirix.publicModuels.NikoApplication;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetworkClient {

	private UdpBroadcast udpBroadcast;
	private TCPClient tcpClient;

	/**
	 * Null until the first scan reply or setDevices; each scan reply replaces the whole list.
	 */
	private List<Device> devices; 
	/**
	 * Must be set before scan replies arrive, since onReceived calls it without a null check.
	 */
	private NetworkClientCallback callback;
	/**
	 *  current ip and the broadcast ip used by UdpBroadcast
	 */
	private String curIP;
	private String curSetUpIP;

	/**
	 * Set by selectDeviceAtIndex and cleared by resetAllDevicesSelectState; the readers below
	 * ignore it while allDevicesSelected is true.
	 */
	private Device selectedDevice;
	private boolean allDevicesSelected;
	private String selectedDeviceName;

	private static volatile NetworkClient singleton;
	/**
	 * 0 until the first startDeviceScanning call, then one of the two constants below;
	 * sendNetworkData picks its transport from it.
	 */
	private int networkConnectType;
	private final int NetworkConnectTypeUDP = 1;
	private final int NetworkConnectTypeTCP = 2;
	
	/**
	 * Fixed peer for TCP mode; openTCP connects here on port 8899 whatever device IPs the scan
	 * reported.
	 */
	private final String TCPIP = "10.10.100.254" ; 
	
	private UdpUnicast udpUnicast;
	/**
	 * singleton for NetworkClient
	 */
	private NetworkClient(){}

	public boolean isAllDevicesSelected() {
		return allDevicesSelected;
	}

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
	 * built instance, and the second check inside the lock stops two threads from each creating
	 * one.
	 */
	public static NetworkClient getInstance() {

		if (singleton == null) {
			synchronized (NetworkClient.class) {
				if (singleton == null) {
					singleton = new NetworkClient();
				}
			}
		}
		return singleton;
	}

	public boolean isDevicesFound(){
		if(devices != null && devices.size() > 0){
			return true;
		}else{
			return false;  
		}
	}

	/**
	 * Returns "ALL" when all are selected, else the single device's name, else
	 * Constants.SELECT_ZONE_STRING; the result is also cached in selectedDeviceName.
	 */
	public String getSelectedDeviceName(){
		if(allDevicesSelected){
			selectedDeviceName = "ALL";
		}else					
			if(selectedDevice!= null){
				selectedDeviceName=selectedDevice.getName();
			}else{
				selectedDeviceName = Constants.SELECT_ZONE_STRING;
			}
		return selectedDeviceName;
			
	}
	
	/**
	 * Compares each device's colour type with the first one's and stops at the first mismatch; a
	 * one-device list gives true, and an empty or null list gives false.
	 */
	public boolean isAllDeviceHasSameColorType(){
		if(devices == null || devices.size() == 0){
			return false;
		}
		
		boolean flag = true; 
		
		int deviceColorType = NetworkClient.getInstance().getDevices().get(0).getColorType(); 
		for (int k = 1; k < NetworkClient.getInstance().getDevices().size(); k++) {
			Device currentDevice = NetworkClient.getInstance().getDevices().get(k) ;
			int currentColorType = currentDevice.getColorType() ; 
			if(currentColorType != deviceColorType){
				flag = false; 
				break; 
			}
		}
		
		return flag; 
				
	}
	
	/**
	 * select all devices
	 */
	public void selectAllDevices() {

		// Marks every device selected but leaves selectedDevice unchanged; the readers check
		// allDevicesSelected first.
		if (devices != null) {

			allDevicesSelected = true;

			for (int k = 0; k < NetworkClient.getInstance().getDevices().size(); k++) {
				Device currentDevice = NetworkClient.getInstance().getDevices().get(k);
				currentDevice.setSelected(true);
			}
		}
	}

	/**
	 * get the selected single device frequency
	 * @return frequency
	 */

	public int getFrequency(){

		// Stays 0 when no devices were found or nothing is selected.
		int frequency = 0;

		if(isDevicesFound()){
			if(allDevicesSelected){
				// With all devices selected, the first device's frequency stands for the whole
				// group.
				Device device = NetworkClient.getInstance().getDevices().get(0);
				frequency =  device.getFrequency();

			}else{

				if(selectedDevice != null){
					frequency =  selectedDevice.getFrequency();
				}
			}

		}

		return frequency;

	}


	/**
	 * set a value to the frequency of the selected single device
	 * @param frequency
	 */
	public void setFrequency(int frequency){

		if(isDevicesFound()){
			if(allDevicesSelected){
				// In the all-selected case only the first device is written, which is the one
				// getFrequency reads back.
				Device device = NetworkClient.getInstance().getDevices().get(0);
				device.setFrequency(frequency);
			}else{

				if(selectedDevice != null){
					selectedDevice.setFrequency(frequency);
				}
			}

		}

	}

	/**
	 * set is loop flag to the selected devices
	 * @param isLoop
	 */
	public void setSelectedDeviceLoop(Boolean isLoop) {

		if (isDevicesFound()) {

			// Unlike setFrequency, the all-selected case writes the loop flag to every device.
			if (allDevicesSelected) {

				for (int k = 0; k < NetworkClient.getInstance().getDevices().size(); k++) {
					Device currentDevice = NetworkClient.getInstance().getDevices().get(k);
					currentDevice.setRunning(isLoop);
				}

			} else {

				if (selectedDevice != null) {
					selectedDevice.setRunning(isLoop);
				}
			}

		}
	}

	/**
	 * select the device at the given index
	 * @param index
	 */
	public void selectDeviceAtIndex(int index) {
		// Throws IndexOutOfBoundsException for an index outside the list. Other devices keep their
		// selected flag, and sendNetworkData sends to every device whose flag is set.
		Device device = NetworkClient.getInstance().getDevices().get(index);
		device.setSelected(true);
		selectedDevice = device;
		allDevicesSelected = false;
	}

	public Device getSelectedDevice(){
		return selectedDevice;
	}

	/**
	 * save devices data through the DAO session
	 */
	public void saveDevices(){

		// Writes each device back with update, so the flags cleared by resetAllDevicesSelectState
		// during a scan reply reach the database.
		if(devices != null){
			DaoSession daoSession = NikoApplication.getDaoSession(null);
			for (int k = 0; k < devices.size(); k++) {
				Device currentDevice = devices.get(k);
				daoSession.update(currentDevice);
			}
		}

	}

	/**
	 * call this method to reset select all devices
	 */
	public void resetAllDevicesSelectState(){
		// Clears the per-device flags that sendNetworkData reads, as well as the single and all
		// selections.
		if(devices != null){

			for (int k = 0; k < devices.size(); k++) {
				Device currentDevice = devices.get(k);
				currentDevice.setSelected(false);
			}
		}

		selectedDevice = null;
		allDevicesSelected=false;
	}

	/**
	 * get the devies object
	 * @return devices
	 */
	public List<Device> getDevices() {
		return devices;
	}

	/**
	 * set devices instance variables
	 * @param devices
	 */
	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	public void setCallback(NetworkClientCallback callback) {
		this.callback = callback;
	}

	/**
	 * start devices scanning
	 * 
	 * @return null if the broadcast listener was set up and the broadcast data sent, otherwise an Error
	 */
	public synchronized Error startDeviceScanning(){

		// The returned boolean is not used; curIP is checked again just below with Utils.isIP.
		refreshIP();

		String setupIP = "";

		if (Utils.isIP(curIP) == false) {
			curIP = null;
		}
		if(curIP == null || curIP.length() == 0){
			return new Error(Constants.INCORRECT_NETWORK, new Throwable());
		}

		// split takes a regex, so the dot is escaped; an unescaped dot would match every
		// character.
		String ipParts[] = curIP.split("\\.");

		for (int i = 0; i < ipParts.length - 1; i++) {

			String ipPart = ipParts[i];

			setupIP += ipPart + ".";				
		}
		
		if (setupIP.equals("10.10.100.")){
			networkConnectType = NetworkConnectTypeTCP;
		}
		else {
			networkConnectType = NetworkConnectTypeUDP;
		}
		
		setupIP = setupIP+"255";

		curSetUpIP = setupIP;

		// Only one broadcaster is kept; the previous one is closed before it is replaced.
		if(udpBroadcast != null)
		{
			udpBroadcast.close();
			udpBroadcast = null;
		}

		udpBroadcast = new UdpBroadcast(setupIP) {

			// Runs when UdpBroadcast delivers replies. The order matters: build and sort the list,
			// clear the selection, save, open TCP if needed, then notify the callback with the
			// final list.
			@Override
			public void onReceived(List<DatagramPacket> packets) {
				udpBroadcast.close();

				// Collections.sort below needs Device to implement Comparable.
				devices = Utils.decodePackets(packets);

				/**
				 *  sort devices array list
				 */
				Collections.sort(devices);
				

				// reset the select state of all devices
				NetworkClient.getInstance().resetAllDevicesSelectState(); 

				//save devices to the database
				NetworkClient.getInstance().saveDevices(); 

				// TCP mode connects only once devices are known; sendNetworkData also opens the
				// connection if it is still missing.
				if(networkConnectType == NetworkConnectTypeTCP){
					openTCP(); 
				}
				callback.deviceScanFinished(devices);
			}
		};



		if (udpBroadcast == null) {

			return new Error(Constants.SETUP_UDP_PORT_BIND_ERROR, new Throwable());
		}

		// The listener is opened before the query is sent.
		udpBroadcast.open();
		udpBroadcast.send(Constants.CMD_HF);

		return null;
	}
	
	
	
	
	/**
	 * Replaces any existing connection with a new one to TCPIP:8899; received data is ignored, and
	 * the connection state is only logged.
	 */
	private void openTCP(){

		if(tcpClient != null)
		{
			tcpClient.close();
			tcpClient = null;
		}
				
		tcpClient = new TCPClient(TCPIP, 8899);
		tcpClient.setListener(new TCPClient.TCPClientListener() {
			
			@Override
			public void onReceive(byte[] data, int size) {
				 
				
			}
			
			@Override
			public void onConnect(boolean isConnected) {
				 
				if(isConnected){
					Log.d("TCP\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\u04f3\u0279\ufffd");
				}else{
					Log.d("TCP\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
				}
				
			}
		});
		tcpClient.open();
	
		
	}

	public String getCurIP(){
		return curIP;
	}

	public String getCurSetUpIP(){
		return curSetUpIP;
	}

	/**
	 * get current ip from wifi
	 * 
	 * @return true if get current wifi ip correctly
	 */
	public boolean refreshIP() {

		boolean isValid = false;

		try {
			// curIP is overwritten even when the result is invalid; on SocketException it keeps
			// its previous value.
			curIP = getLocalIPAddress();
			if (curIP != null && Utils.isIP(curIP)) {
				isValid = true;
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}

		return isValid;
	}
	

	/**
	 * get current ip address with inet4 matches
	 * 
	 * @return ip without validation
	 * @throws SocketException
	 */
	private String getLocalIPAddress() throws SocketException {

		// Returns the first non-loopback IPv4 address in interface enumeration order, which need
		// not be the Wi-Fi one. When there is none, it returns the text "null", which refreshIP
		// then tests with Utils.isIP.
		for (Enumeration<NetworkInterface> en = NetworkInterface
				.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf
					.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();

				if (!inetAddress.isLoopbackAddress()
						&& inetAddress instanceof Inet4Address) {
					return inetAddress.getHostAddress().toString();
				}
			}
		}

		return "null";
	}

	/**
	 * send network data to devices
	 * 
	 * @param networkData
	 */
	public void sendNetworkData(NetworkData networkData) {
		
		
		// Does nothing until an address and a non-empty device list exist.
		if (curIP == null || networkData == null) {

			return;
		}

		if (devices == null || devices.size() == 0) {
			return;
		}
		
		// The unicast socket is opened once here and reused by later calls.
		if(networkConnectType == NetworkConnectTypeUDP && udpUnicast == null){
			// open default port 8899 
			udpUnicast = new UdpUnicast(Constants.CMD_UDP_PORT);
			udpUnicast.openPort(); 
		}
		
		// Built on the calling thread; getDataBytes reads NetworkClient's DeviceID, so that must
		// already be set.
		final byte[] datas = networkData.getDataBytes();
		// A scan may replace the list while the frames go out; they go to the devices of this call.
		final List<Device> devices = this.devices;
		 
		new Thread(new Runnable(){

			@Override
			public void run() { 
				
				// Each selected device gets the same frame twice, 30 ms apart.
				for (int k = 0; k < devices.size(); k++) {

					Device device = devices.get(k);
					
					if(device.getSelected()){
						
						// In TCP mode every selected device's frames go down the one connection to
						// TCPIP, so two selected devices mean four sends to the same peer.
						if(networkConnectType == NetworkConnectTypeTCP){
							
							// A rescan sets TCP before its replies open the client.
							if(tcpClient == null){
								openTCP();
							}
							tcpClient.send(datas);
							Log.d("发送指令", "发送指令: "+datas);
							
							try {
								Thread.sleep(30);
							} catch (InterruptedException e1) {
								 
								e1.printStackTrace();
							}
							
							tcpClient.send(datas);
							Log.d("发送指令", "发送指令: "+datas);
							
							
						}
						else{							
							
							// UDP frames go to each device's own reported IP.
							udpUnicast.send(datas, device.getIp());
							try {
								Thread.sleep(30);
								Log.d("发送指令", "发送指令: "+datas);
							} catch (InterruptedException e1) {
								 
								e1.printStackTrace();
							}
							udpUnicast.send(datas, device.getIp());
							Log.d("发送指令", "发送指令: "+datas);
						}
					}
				}     
				
			}}).start();
 
	}
	
	/**
	 * Read by NetworkData.getDataBytes to fill bytes 1 to 3 of every frame.
	 */
	private DeviceID deviceID;
	public void setDeviceID(DeviceID curDeviceID){
		deviceID = curDeviceID;
	}
	
	public DeviceID getDeviceID(){
		return deviceID;
	}
}
