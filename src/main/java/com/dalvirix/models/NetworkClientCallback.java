/*
 * Notified with the sorted device list after each scan reply.
 */
package com.dalvirix.models;

import com.dalvirix.models.daoModels.Device;

import java.util.List;

public interface NetworkClientCallback {

	void deviceScanFinished(List<Device> devices); 
	
}
