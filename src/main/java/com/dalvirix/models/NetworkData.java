/*
 * Holds one command (an opcode and three values) and packs it into the 12-byte frame that
 * NetworkClient.sendNetworkData sends. The frame starts with 0x55 and ends with 0xaa, carries the
 * shared client's DeviceID and has an additive checksum before the last byte.
 */
package com.dalvirix.models;

import com.dalvirix.models.daoModels.DeviceID;

public class NetworkData {

	private static final  byte firstByte = 0x55 ; 
	private static final  byte lastByte = (byte) 0xaa ; 
	
	private byte opcode ; 
	private byte opvalue1 ; 
	private byte opvalue2 ; 
	private byte opvalue3 ; 

	private byte verifyPlus ; 
	
	private DeviceID deviceID ; 

	/**
	 * 
	 * getters and setters 
	 * 
	 */
	public byte getOpcode() {
		return opcode;
	}

	public void setOpcode(byte opcode) {
		this.opcode = opcode;
	}
	
	public byte getOpvalue1() {
		return opvalue1;
	}

	public void setOpvalue1(byte opvalue1) {
		this.opvalue1 = opvalue1;
	}

	public byte getOpvalue2() {
		return opvalue2;
	}

	public void setOpvalue2(byte opvalue2) {
		this.opvalue2 = opvalue2;
	}

	public byte getOpvalue3() {
		return opvalue3;
	}

	public void setOpvalue3(byte opvalue3) {
		this.opvalue3 = opvalue3;
	}

	public static byte getFirstbyte() {
		return firstByte;
	}

	public DeviceID getDeviceID() {
		return deviceID;
	}

	public static byte getLastbyte() {
		return lastByte;
	}
	
	public void setVerifyPlus(byte verify) {
		verifyPlus = verify;
	}

	public void setDeviceID(DeviceID deviceID) {
		this.deviceID = deviceID;
	}
	
	public byte getVerifyPlus(){
		
		// Recomputed on every call from the opcode, the three values and 1, truncated to a byte,
		// so setVerifyPlus has no lasting effect. For example, 0x02+0x10+0x20+0x30+1 = 0x63, and
		// 0x7f+0x7f+0+0+1 = 255 becomes (byte) 0xff.
		verifyPlus = (byte) (this.opcode + this.opvalue1 + this.opvalue2 + this.opvalue3 + 0x01);
		
		return verifyPlus;
	}
	
	
	/**
	 * get data bytes 
	 * @return byte[] data
	 */
	public byte[] getDataBytes(){
		
		byte[] dataBytes = new byte[12];
	
		// Overwrites any DeviceID set on this object with NetworkClient's; if that is null, the
		// next lines throw NullPointerException. byteValue keeps only the low 8 bits of each ID
		// part.
		deviceID = NetworkClient.getInstance().getDeviceID();

		dataBytes[0] = firstByte; 
		
		dataBytes[1] = deviceID.getFirstID().byteValue();
		dataBytes[2] = deviceID.getMiddleID().byteValue();
		dataBytes[3] = deviceID.getLastID().byteValue();
		
		dataBytes[4] = 0x00 ; 
		dataBytes[5] = 0x01 ;
		
		dataBytes[6] = opcode; 
		dataBytes[7] = opvalue1;
		dataBytes[8] = opvalue2;
		dataBytes[9] = opvalue3;
		
		dataBytes[10] = this.getVerifyPlus();
		
		dataBytes[11] = lastByte; 
		
		return dataBytes ; 
	}

}
