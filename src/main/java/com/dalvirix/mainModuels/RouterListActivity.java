/*
 * Lets the user pick a Wi-Fi network for a device and send it the settings over UDP. On start a
 * device scan runs through NetworkClient, and the first device found gets a UDP command channel
 * with a periodic keep-alive. The channel enters command mode and requests a network scan, and
 * replies collected over about five seconds fill the list. Tapping a network, after a password
 * prompt if it is secured, starts a chain of commands in which each reply containing the OK marker
 * sends the next one. The boolean fields record the current step, and the screen closes with
 * RESULT_OK after the last step.
 */
package com.dalvirix.mainModuels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalvirix.Constants.Constants;
import com.dalvirix.Utils.Utils;
import com.dalvirix.libs.DialogUtils;
import com.dalvirix.libs.ToastUtils;
import com.dalvirix.libs.UdpUnicast;
import com.dalvirix.models.NetworkClient;
import com.dalvirix.models.NetworkClientCallback;
import com.dalvirix.models.Router;
import com.dalvirix.models.daoModels.Device;
import com.dalvirix.network.ATCommand;
import com.dalvirix.network.ATCommandListener;
import com.dalvirix.network.NetworkProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RouterListActivity extends Activity {
	List<Router> routers;
	/**
	 * At most one of these flags is set at a time while configuring, and together they record
	 * which command's OK is awaited, in the order SSID, key, station mode, network protocol.
	 */
	private boolean atNetpSending, psdSending, SSIDSending;
	private ProgressDialog progressDialog, scanProgressDialog;
	private Timer mATTimer;
	private Handler handler;
	private TimerTask mATTimerTask;
	private ATCommand mATCommand;
	private ATCommandListener mATCommandListener;
	private UdpUnicast mUdpUnicast;
	private static final int HandlerMessage_RefreshRoom = 0;
	private static final int HandlerMessage_RouterScanning = 1;
	/**
	 * routerScanning runs from command-mode entry until the scan timeout message, and
	 * routerReceiveStart makes sure that timeout is posted only once per scan.
	 */
	private boolean routerScanning, routerReceiveStart, staModeSending;
	/**
	 * mLastTest and mLastCMD hold send times in milliseconds; onResponse compares them to tell
	 * keep-alive replies from command replies.
	 */
	private long mLastTest;
	private long mLastCMD;
	private Router selectedRouter;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_router_list);
		final ImageButton backImageButton = (ImageButton) findViewById(R.id.imageButton1);
		// Returning false lets the button's default touch handling go on; the screen closes on
		// release, not on press.
		backImageButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					backImageButton.setImageResource(R.drawable.btn_back_white);
					RouterListActivity.this.finish();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backImageButton.setImageResource(R.drawable.btn_back);
				}
				return false;
			}
		});

		progressDialog = DialogUtils.defaultDialog(this, null, "Scanning...");
		progressDialog.setCancelable(false);

		final ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// selectedRouter is kept in a field because sendSSIDCMD and sendPSDCMD read it
				// later, from the response callback.
				selectedRouter = routers.get(position);
				if (!selectedRouter.isOpen()) {
					final EditText editText = new EditText(RouterListActivity.this);
					editText.setSingleLine(true);
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editText.setFocusable(true);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					final AlertDialog dialog = new AlertDialog.Builder(
							RouterListActivity.this)
							.setTitle("Please input password")
							.setView(editText)
							.setPositiveButton("Confirm",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											password = editText.getText()
													.toString();
											sendSSIDCMD();

										}
									}).setNegativeButton("Cancel", null)
							.show();

					// When the password field gains focus, the dialog window is set to keep the
					// soft keyboard visible.
					editText.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								dialog.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}

						}
					});
				} else {
					// Open networks skip the prompt, and sendPSDCMD later clears the password for
					// them.
					sendSSIDCMD();
				}

			}
		});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Posted by the device-scan callback; only the first device in the list is
				// configured.
				case HandlerMessage_RefreshRoom:
					if (isFinishing())
						break;
					if (!NetworkClient.getInstance().isDevicesFound()) {
						ToastUtils.showToast(RouterListActivity.this,
								Constants.SET_WIFI_FAIL);
					} else {
						Device device = NetworkClient.getInstance()
								.getDevices().get(0);
						if (device != null && device.getIp() != null) {
							createSetUDP(device.getIp());
						}
						routerScanning = true;
						progressDialog.show();
						// Entering command mode runs on its own thread, and the outcome comes back
						// through onEnterCMDMode, which starts the network scan.
						new Thread(new Runnable() {

							@Override
							public void run() {
								mATCommand.enterCMDMode();
							}
						}).start();

					}
					if (scanProgressDialog != null) {
						scanProgressDialog.dismiss();
						scanProgressDialog = null;
					}
					break;
				// Posted five seconds after the first scan data arrives; it ends collection and
				// shows whatever was gathered by then.
				case HandlerMessage_RouterScanning:
					routerScanning = false;
					routerReceiveStart = false;

					// The dialog is hidden, not dismissed, so sendSSIDCMD can show it again.
					progressDialog.hide();

					if (routers == null) {
						ToastUtils.showToast(RouterListActivity.this,
								Constants.SET_WIFI_FAIL);
					} else {
						setListView();
					}
					break;

				default:
					break;
				}

			}

		};

		startScanning();

	}

	private void setListView() {
		// With nothing found, the list is left unchanged.
		if (routers == null || routers.size() == 0)
			return;
		ListView listView = (ListView) findViewById(R.id.listView1);
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.vlist, // 加载layout中定义的vlist.xml作为列表项模板
				new String[] { "title", "info", "img" }, // 指定与Map对象映射的关键字，以供模板使用
				new int[] { R.id.title, R.id.info, R.id.img }); // 指定绑定数据到vlist.xml模板中的相应组件
		listView.setAdapter(adapter);
	}

	/**
	 * Map keys match the adapter's "title", "info" and "img" bindings, and only secured networks
	 * get the lock image entry.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < routers.size(); i++) {
			Router router = routers.get(i);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", router.getSSID());
			map.put("info", router.getSecurity());
			if (!router.isOpen()) {
				map.put("img", R.drawable.img_lock);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * The two security fields are reduced to fixed tokens. WEP always becomes SHARED,WEP-H.
	 * Otherwise substrings are tested in order, so "WPAPSKWPA2PSK" becomes WPA2PSK and "TKIPAES"
	 * becomes AES. A value matching no token is sent unchanged.
	 */
	private void sendPSDCMD() {
		psdSending = true;
		String sec1, sec2 = "";
		if (selectedRouter.getSecurity1().equals("WEP")) {
			sec1 = "SHARED";
			sec2 = "WEP-H";
		} else {
			if (selectedRouter.isOpen()) {
				password = "";
			}
			sec1 = selectedRouter.getSecurity1();
			if (selectedRouter.getSecurity2() != null) {
				sec2 = selectedRouter.getSecurity2();
			}
		}
		if (sec1.contains("OPEN")) {
			sec1 = "OPEN";
		} else if (sec1.contains("SHARED")) {
			sec1 = "SHARED";
		} else if (sec1.contains("WPA2PSK")) {
			sec1 = "WPA2PSK";
		} else if (sec1.contains("WPAPSK")) {
			sec1 = "WPAPSK";
		}
		if (sec2.contains("NONE")) {
			sec2 = "NONE";
		} else if (sec2.contains("WEP-H")) {
			sec2 = "WEP-H";
		} else if (sec2.contains("AES")) {
			sec2 = "AES";
		} else if (sec2.contains("TKIP")) {
			sec2 = "TKIP";
		}

		// For example, WPA2PSK with AES and password "abc" builds "AT+WSKEY=WPA2PSK,AES,abc"
		// before generateCMD.
		sendCMD(Utils.generateCMD("AT+WSKEY=" + sec1 + "," + sec2 + ","
				+ password));
	}

	/**
	 * First step of the configuration chain; the progress dialog stays up until the final OK or a
	 * failure reply.
	 */
	private void sendSSIDCMD() {
		progressDialog.show();
		SSIDSending = true;
		sendCMD(Utils.generateCMD("AT+WSSSID=" + selectedRouter.getSSID()));
	}

	/**
	 * Checks whether a router with the same MAC is already in the router list.
	 * 
	 * @param router
	 * @return false for being absent and true for existing.
	 */
	private boolean isExistingRouter(Router router) {

		if (routers != null) {
			for (int i = 0; i < routers.size(); i++) {
				Router tmpRouter = routers.get(i);
				if (tmpRouter.getMAC().equals(router.getMAC())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Any earlier channel is closed first, so the activity holds one socket, and a new ATCommand
	 * and listener are bound to it.
	 */
	private void createSetUDP(String ip) {
		if (mUdpUnicast != null) {
			mUdpUnicast.close();
			mUdpUnicast = null;
		}
		mUdpUnicast = new UdpUnicast(ip, Constants.SETUP_UDP_PORT);
		mUdpUnicast.open();
		mATCommand = new ATCommand(mUdpUnicast);

		mATCommandListener = new ATCommandListener() {

			@Override
			public void onSendFile(boolean b) {

			}

			@Override
			public void onResponseOfSendFile(String s) {

			}

			@Override
			public void onResponse(String dataStr) {

				// Skip the "+ok" that answers the periodic "AT+" keep-alive
				if (dataStr.equals("+ok\r\n\r\n")
						&& (mLastTest >= mLastCMD || (mLastCMD - mLastTest < 1200L && mLastCMD
								- mLastTest > 0L))) {
					return;
				}

				Log.d("\ufffd\ufffd\ufffd\ufffd", "onResponse:" + dataStr);

				// While scanning, any reply that lacks the OK marker and is not the column header
				// line is parsed as network entries.
				if (routerScanning && !dataStr.contains(Constants.RESPONSE_OK)
						&& !dataStr.equals("+ok=\nCh,SSID,BSSID,Security,Indicator\n")) {
					if (!routerReceiveStart) {
						routerReceiveStart = true;
						handler.sendEmptyMessageDelayed(
								HandlerMessage_RouterScanning, 5000);
					}
					List<Router> tempRouters = Utils.decodeRouters(dataStr);
					// The first parsed batch becomes the list, and later batches only add networks
					// whose MAC is not already present.
					if (routers == null) {
						routers = tempRouters;
					} else {
						if (tempRouters == null)
							return;
						for (int i = 0; i < tempRouters.size(); i++) {
							Router tmpRouter = tempRouters.get(i);
							if (!isExistingRouter(tmpRouter)) {
								routers.add(tmpRouter);
							}
						}
					}
				} else if (dataStr.contains(Constants.RESPONSE_OK)) {
					// Checks run from the last step back to the first, so each OK advances the
					// chain by exactly one command. After the network protocol is acknowledged,
					// AT+Z is sent three times and the screen closes with RESULT_OK.
					if (atNetpSending) {
						progressDialog.dismiss();
						atNetpSending = false;
						progressDialog.dismiss();
						sendCMD(Utils.generateCMD("AT+Z"));
						sendCMD(Utils.generateCMD("AT+Z"));
						sendCMD(Utils.generateCMD("AT+Z"));
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						RouterListActivity.this.finish();
					} else if (staModeSending) {
						staModeSending = false;
						atNetpSending = true;
						sendCMD(Utils
								.generateCMD("AT+NETP=UDP,SERVER,8899,10.10.10.1"));
					} else if (psdSending) {
						psdSending = false;
						staModeSending = true;
						sendCMD(Utils.generateCMD("AT+WMODE=STA"));
					} else if (SSIDSending) {
						SSIDSending = false;
						psdSending = true;
						sendPSDCMD();
					}
				} else if (!routerScanning) {
					progressDialog.hide();
					ToastUtils
							.showToast(RouterListActivity.this,
									Constants.SET_WIFI_FAIL);
				}
			}

			@Override
			public void onReset(boolean b) {

			}

			@Override
			public void onReload(boolean b) {

			}

			@Override
			public void onExitCMDMode(boolean b, NetworkProtocol networkProtocol) {

			}

			@Override
			public void onEnterCMDMode(boolean b) {
				// The keep-alive timer is cancelled before it is recreated, so only one runs after
				// each successful entry into command mode.
				if (b) {
					cancelTimer();
					createTimer();
					if (routerScanning) {
						sendCMD(Utils.generateCMD(Constants.CMD_WSCAN));
					}

				} else {
					progressDialog.hide();
					routerScanning = false;
				}
			}
		};
		mATCommand.setListener(mATCommandListener);
	}

	/**
	 * Each command goes out on a new thread; mLastCMD is stamped just before sending so onResponse
	 * can match the reply to it.
	 */
	private void sendCMD(final String CMD) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				mLastCMD = System.currentTimeMillis();
				if (mATCommand != null) {
					mATCommand.send(CMD);
				}
			}
		}).start();
	}

	/**
	 * A zero delay sends the first test command at once, then again every TIMER_CHECK_CMD
	 * milliseconds.
	 */
	private void createTimer() {
		mATTimerTask = new TimerTask() {

			@Override
			public void run() {
				mLastTest = System.currentTimeMillis();
				if (mATCommand != null)
					mATCommand.send(Constants.CMD_TEST);
			}
		};
		mATTimer = new Timer();
		mATTimer.schedule(mATTimerTask, 0, Constants.TIMER_CHECK_CMD);

	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, which is why createTimer always
	 * builds a fresh one.
	 */
	private void cancelTimer() {
		if (mATTimer != null) {
			try {
				mATTimer.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns early while a scan dialog is showing, so a second scan is not started on top of a
	 * running one.
	 */
	private void startScanning() {

		NetworkClient.getInstance().saveDevices();

		if (scanProgressDialog != null && scanProgressDialog.isShowing()) {
			return;
		}

		// The callback only posts a message, so the result is handled on the thread that created
		// the Handler in onCreate.
		NetworkClient.getInstance().setCallback(new NetworkClientCallback() {
			@Override
			public void deviceScanFinished(List<Device> list) {
				handler.sendEmptyMessage(HandlerMessage_RefreshRoom);
			}
		});

		// A null Error means scanning started; otherwise its message is shown and no dialog
		// appears.
		Error error = NetworkClient.getInstance().startDeviceScanning();
		if (error == null) {
			scanProgressDialog = DialogUtils.defaultDialog(this, null,
					"Scanning...");
			scanProgressDialog.setCancelable(false);
			scanProgressDialog.show();
		} else {
			String errorString = error.getLocalizedMessage();
			ToastUtils.showToast(this, errorString);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The command channel and its keep-alive last until the screen is gone, so a configuration
		// goes on after a pause.
		cancelTimer();
		if (mUdpUnicast != null) {
			mUdpUnicast.close();
			mUdpUnicast = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (handler != null) {
			// Pending messages are removed so a delayed scan timeout cannot run against the
			// destroyed screen.
			handler.removeMessages(HandlerMessage_RefreshRoom);
			handler.removeMessages(HandlerMessage_RouterScanning);
		}

	}

}
