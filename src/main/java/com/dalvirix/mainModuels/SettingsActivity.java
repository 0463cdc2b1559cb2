/*
 * Settings screen with three switches that start device-network tasks: opening a router list, a
 * direct-connection check that can rename the device's access point, and a restore. Each switch
 * opens a dialog and is reset afterwards. Scans run through the shared NetworkClient, whose finish
 * callback posts the current msgType to the main-thread handler; that handler closes the scan
 * dialog and, for a restore, sends a reload command. Device commands travel over a UDP unicast
 * socket wrapped by ATCommand, and one listener reports both the SSID change and the reload. The
 * socket is closed on pause, stop and destroy.
 */
package com.dalvirix.mainModuels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalvirix.Constants.Constants;
import com.dalvirix.Utils.Utils;
import com.dalvirix.libs.DialogUtils;
import com.dalvirix.libs.SwitchButton;
import com.dalvirix.libs.ToastUtils;
import com.dalvirix.libs.UdpUnicast;
import com.dalvirix.models.NetworkClient;
import com.dalvirix.models.NetworkClientCallback;
import com.dalvirix.models.daoModels.Device;
import com.dalvirix.network.ATCommand;
import com.dalvirix.network.ATCommandListener;
import com.dalvirix.network.NetworkProtocol;

import java.lang.reflect.Field;
import java.util.List;

public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	SwitchButton directConnectSwitchButton, reloadSwitchButton;
	SwitchButton setWifiSwitchButton;

	/**
	 * True only between launching RouterListActivity and the next onRestart, so returning from
	 * that screen skips the automatic rescan once.
	 */
	private boolean isFromActivity;
	/**
	 * Non-null only while a scan dialog is on screen; the handler dismisses it and clears it when
	 * the scan ends.
	 */
	private ProgressDialog scanProgressDialog;
	private Handler handler;

	private final static int HandlerMessage_RefreshRoom = 0;
	private final static int HandlerMessage_Direct_Connection = 1;
	private final static int HandlerMessage_Restore = 2;
	/**
	 * Set before each scan and read by the scan callback when the scan ends, so the handler
	 * receives the value that was current at that moment, not the one at scan start.
	 */
	private int msgType;

	private ATCommand mATCommand;
	private UdpUnicast mUdpUnicast;
	private ATCommandListener mATCommandListener;

	/**
	 * Shared by the SSID change and the reload; listener callbacks hide it rather than dismiss it
	 * so it can be shown again, and only onDestroy dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by the Confirm click and read later by onEnterCMDMode to build the access-point
	 * command.
	 */
	private String newSSID;

	private PowerManager.WakeLock wakeLock;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		final ImageButton backImageButton = (ImageButton) findViewById(R.id.imageButton1);
		backImageButton
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch unconsumed, so other handling of the
						// event still runs.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							backImageButton
									.setImageResource(R.drawable.btn_back_white);
							finish();
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

							backImageButton
									.setImageResource(R.drawable.btn_back);
						}
						return false;
					}
				});

		setWifiSwitchButton = (SwitchButton) findViewById(R.id.SetWIFI);
		directConnectSwitchButton = (SwitchButton) findViewById(R.id.DirectConnectWIFI);
		reloadSwitchButton = (SwitchButton) findViewById(R.id.Reload);

		setWifiSwitchButton.setOnCheckedChangeListener(this);
		directConnectSwitchButton.setOnCheckedChangeListener(this);
		reloadSwitchButton.setOnCheckedChangeListener(this);

		progressDialog = DialogUtils.defaultDialog(this, null, "Processing");
		progressDialog.setCancelable(false);

		// Created on the UI thread in onCreate, so scan-finished messages sent from the network
		// callback are handled on the main thread, where dialogs and toasts may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Every message ends the scan, so the scan dialog is closed first; only the
				// Restore message goes on to send a command.
				if (scanProgressDialog != null) {
					scanProgressDialog.dismiss();
					scanProgressDialog = null;
				}
				if (msg.what == HandlerMessage_Restore) {
					// A restore needs a found device; otherwise only a toast is shown and no
					// socket is opened.
					if (!NetworkClient.getInstance().isDevicesFound()) {
						ToastUtils
								.showToast(
										SettingsActivity.this,
										Constants.DEVICE_NOT_FOUND);
					} else {

						sendReloadCMD(NetworkClient.getInstance()
								.getCurSetUpIP());
					}
				}
			}
		};
	}

	protected void onRestart() {
		super.onRestart();
		// Coming back from the background rescans and posts RefreshRoom, which only closes the
		// scan dialog.
		if (isFromActivity == false) {
			msgType = HandlerMessage_RefreshRoom;
			startScanning("Scanning...");
		}

		isFromActivity = false;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires on both checking and unchecking, and isChecked is ignored; each action resets its
		// own switch once its dialog is answered.
		if (buttonView == setWifiSwitchButton) {
			setWIFI();
		} else if (buttonView == directConnectSwitchButton) {
			directConnectWIFI();
		} else if (buttonView == reloadSwitchButton) {
			msgType = HandlerMessage_Restore;
			reload();
		}
	}

	private void startScanning(String progressTitle) {
		// A scan and a device command are not meant to share the socket, so any open one is closed
		// before scanning.
		if (mUdpUnicast != null) {
			mUdpUnicast.close();
		}
		NetworkClient.getInstance().saveDevices();
		// Avoids starting a second scan while one is still showing its dialog.
		if (scanProgressDialog == null || !scanProgressDialog.isShowing()) {
			NetworkClient.getInstance().setCallback(
					new NetworkClientCallback() {
						public void deviceScanFinished(List<Device> devices) {
							handler.sendEmptyMessage(msgType);
						}
					});

			// A null result means the scan started; a non-null Error is shown as a toast and no
			// dialog appears.
			Error error = NetworkClient.getInstance().startDeviceScanning();
			if (error == null) {
				scanProgressDialog = DialogUtils.defaultDialog(this, null,
						progressTitle);
				scanProgressDialog.setCancelable(false);
				scanProgressDialog.show();
			} else {
				String errorString = error.getLocalizedMessage();
				ToastUtils.showToast(this, errorString);
			}
		}
	}

	private void setWIFI() {

		new AlertDialog.Builder(this)
				.setMessage(
						Constants.DIRECT_CONNECT_TIPS)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(SettingsActivity.this,
								RouterListActivity.class);
						// Request code 3 is the one onActivityResult checks to pass the router
						// result back and finish.
						SettingsActivity.this.startActivityForResult(intent, 3);
						SettingsActivity.this.isFromActivity = true;
						setWifiSwitchButton.reset();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						setWifiSwitchButton.reset();
					}
				}).create().show();

	}

	private boolean checkSSID() {
		boolean b = true;
		WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		if (ssid != null) {
			ssid = ssid.toUpperCase();
		}

		// Uppercasing first makes the match case-insensitive, so "niko rgb_01" also matches; a
		// true return means the rename dialog was shown.
		if (ssid != null && ssid.contains("NIKO RGB")) {
			final EditText editText = new EditText(this);
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setFocusable(true);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Opens the soft keyboard so the user can type the new SSID at once.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("Please Change your SSID:")
					.setView(editText)
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									newSSID = editText.getText().toString();
									// Empty input keeps the dialog open and shows a toast instead
									// of sending a command.
									if (newSSID == null || newSSID.length() == 0) {
										try {
											// Sets the platform Dialog's private mShowing flag to
											// false, so the dismiss that follows a button click
											// does nothing and the dialog stays open for another
											// try.
											Field field = dialog
													.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											// 将mShowing变量设为false，表示对话框已关闭
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										ToastUtils.showToast(
												SettingsActivity.this,
												"Please input SSID");
									} else {
										// The flag may still be false from an earlier empty
										// attempt, so it is set back to true before dismissing, or
										// the dismiss would be ignored.
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();

										sendResetSSIDCMD();

									}

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Restores the flag for the same reason, so Cancel always
									// closes the dialog.
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}).show();

			// Once the field gets focus, the dialog window is asked to keep the keyboard visible.
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}

				}
			});
		} else {
			b = false;
		}
		return b;
	}

	private void sendResetSSIDCMD() {
		// Null and empty device lists both end in the toast below, with no socket opened.
		if (NetworkClient.getInstance().getDevices() != null
				&& NetworkClient.getInstance().getDevices().size() > 0) {
			progressDialog.show();
			// The first device in the list is always the one renamed, even when several are known.
			Device device = NetworkClient.getInstance().getDevices().get(0);
			String ip = device.getIp();
			createSetUDP(ip);
			// Entering command mode runs on a worker thread; its outcome arrives through
			// onEnterCMDMode in the listener set by createSetUDP.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mATCommand.enterCMDMode();
				}
			}).start();

		} else {
			ToastUtils.showToast(SettingsActivity.this,
					"Not found device,please check network!");
		}

	}

	private void directConnectWIFI() {
		// When the rename dialog was shown, the switch is reset at once; otherwise a confirm
		// dialog is offered.
		if (checkSSID()) {

			directConnectSwitchButton.reset();
		} else {

			new AlertDialog.Builder(this)
					.setMessage(
							Constants.DIRECT_CONNECT_TIPS)
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// The scan result is not awaited here, because this screen finishes
							// immediately.
							NetworkClient.getInstance().startDeviceScanning();
							finish();
						}
					}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							directConnectSwitchButton.reset();
						}
					}).create().show();

		}
	}

	private void createSetUDP(String ip) {

		// Each command session replaces the old socket and ATCommand, so callbacks always read the
		// current mATCommand field.
		if (mUdpUnicast != null) {
			mUdpUnicast.close();
			mUdpUnicast = null;
		}
		mUdpUnicast = new UdpUnicast(ip, Constants.SETUP_UDP_PORT);
		mUdpUnicast.open();
		mATCommand = new ATCommand(mUdpUnicast);

		mATCommandListener = new ATCommandListener() {

			public void onEnterCMDMode(boolean isSuccess) {
				if (isSuccess) {
					// For example, newSSID "MyLight" yields "AT+WAP=11BGN,MyLight,Auto" before
					// Utils.generateCMD wraps it.
					mATCommand.send(Utils.generateCMD("AT+WAP=11BGN,"
							+ newSSID + ",Auto"));
				} else {
					progressDialog.hide();
					// 提示修改SSID失败，请重新尝试
					ToastUtils.showToast(SettingsActivity.this,
							"Failed to change your SSID,please try again!");

				}

			}

			@Override
			public void onReset(boolean isSuccess) {

			}

			@Override
			public void onReload(boolean isSuccess) {

				// Success shows a dialog with only an OK button; failure shows a toast instead.
				if (isSuccess) {
					progressDialog.hide();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingsActivity.this);

					builder.setMessage(Constants.RESTORE_SUCCESS);

					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									return;
								}
							});

					AlertDialog alertDialog1 = builder.create();
					alertDialog1.show();

				} else {
					progressDialog.hide();
					ToastUtils.showToast(SettingsActivity.this,
							Constants.RESTORE_FAIL);
				}

			}

			@Override
			public void onResponse(String msg) {
				// Only this exact reply string counts as success; any other response is reported
				// as a failed SSID change.
				if (msg.equals("+ok\r\n\r\n")) {
					// Sent three times in a row with no reply check in between, then the user is
					// told the change succeeded.
					mATCommand.send(Utils.generateCMD("AT+Z"));
					mATCommand.send(Utils.generateCMD("AT+Z"));
					mATCommand.send(Utils.generateCMD("AT+Z"));
					progressDialog.hide();

					ToastUtils.showToast(SettingsActivity.this,
							"Successfully change your SSID!");

				} else {
					progressDialog.hide();
					ToastUtils.showToast(SettingsActivity.this,
							"Failed to change your SSID,please try again!");
				}

			}

			@Override
			public void onExitCMDMode(boolean response, NetworkProtocol protocol) {

			}

			@Override
			public void onResponseOfSendFile(String fileName) {

			}

			@Override
			public void onSendFile(boolean success) {

			}

		};

		mATCommand.setListener(mATCommandListener);
	}

	private void sendReloadCMD(String ip) {
		createSetUDP(ip);
		// The fresh ATCommand from createSetUDP has resetTimes called before reload starts on a
		// worker thread; the result comes back through onReload.
		mATCommand.resetTimes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				mATCommand.reload();
			}
		}).start();
	}

	private void reload() {
		new AlertDialog.Builder(this)
				.setMessage(Constants.RESTORE_ALL_ZONE)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					// The scan runs first, and the handler sends the reload only after it finishes
					// and a device is found.
					public void onClick(DialogInterface dialog, int which) {
						startScanning("Restoring...");
						reloadSwitchButton.reset();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						reloadSwitchButton.reset();
					}
				}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is created once and reused; it is acquired on every resume and released in
		// onStop. It is not reference counted, so that one release frees it after several resumes.
		if (wakeLock == null) {
			PowerManager pManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
			wakeLock = pManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, // 保持屏幕长亮
					"myScreenLock");
			wakeLock.setReferenceCounted(false);
		}
		// Called on every resume; since the lock is not reference counted, repeated acquires still
		// need only the release in onStop.
		wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop closes the socket as well as releasing the wake lock, so a command still waiting
		// for a reply gets no answer on the old socket.
		if (mUdpUnicast != null) {
			mUdpUnicast.close();
			mUdpUnicast = null;
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing closes the socket while the screen is hidden; the next command opens a new one
		// through createSetUDP.
		if (mUdpUnicast != null) {
			mUdpUnicast.close();
			mUdpUnicast = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUdpUnicast != null) {
			mUdpUnicast.close();
			mUdpUnicast = null;
		}
		// Dismissed here so the dialog does not outlive the activity window.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any result code is forwarded as RESULT_OK whenever data is present; a null intent leaves
		// this screen open.
		if (requestCode == 3 && (data != null)) {
			setResult(RESULT_OK,data);
			finish();
		}

	}

}
