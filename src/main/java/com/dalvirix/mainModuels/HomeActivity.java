/*
 * Drives the main control screen for networked lights. Each touch on the colour plate, the RGB
 * sliders, the number presets, the brightness, white and run steppers, or the loop, reset, smooth,
 * jump and on/off buttons becomes a NetworkData holding an opcode and up to three values. These
 * packets go through sendNetworkData to the NetworkClient singleton, which also owns the device
 * list, the selection, the loop flag and the frequency. refreshRooms, refreshLoopState and
 * refreshRGBSlider rebuild the controls from the selected device's colour type and isLoop.
 * onResume starts scans, and the scan callback posts to the handler, which refreshes the room
 * strip on the UI thread. onCreate must run first, since it creates the handler and registers the
 * connectivity receiver.
 */
package com.dalvirix.mainModuels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.dalvirix.Constants.Constants;
import com.dalvirix.Utils.ResourceUtils;
import com.dalvirix.libs.ConnectionChangeReceiver;
import com.dalvirix.libs.ConnectionChangeReceiver.NetworkStateChangedCallback;
import com.dalvirix.libs.DialogUtils;
import com.dalvirix.libs.ToastUtils;
import com.dalvirix.mainModuels.ColorPlateView.ColorPlateViewCallback;
import com.dalvirix.models.NetworkClient;
import com.dalvirix.models.NetworkClientCallback;
import com.dalvirix.models.NetworkData;
import com.dalvirix.models.daoModels.Device;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity {
    /**
     * Full-screen black view at alpha 200 of 255, shown while the lights are switched off. Its
     * touch listener consumes every touch, so while it is visible the controls drawn beneath it
     * cannot be used.
     */
    private View offBackgroundView;

    /**
     * White brightness can be stepped down to 0, but the up step never takes it above the current
     * RGB brightness.
     */
    public static final int kMinWBrightnessValue = 0;
    public static final int kMaxWBrightnessValue = 100;

    /**
     * RGB brightness stays in 1..100, so the brightness stepper can never send 0.
     */
    public static final int kMinRGBBrightnessValue = 1;
    public static final int kMaxRGBBrightnessValue = 100;

    /**
     * Run value moves in steps of 60 between these bounds and is shown divided by 60, so 120 shows
     * as "2". The 7200 maximum fits in the two low bytes that sendRunWithState sends.
     */
    public static final int kMinRunValue = 60;
    public static final int kMaxRunValue = 7200;

    /**
     * Toggled on each ACTION_UP of the on/off button. True means the overlay is showing and opcode
     * 1 was the last one sent.
     */
    private boolean isOff = false;
    /**
     * Loop mode. The loop button toggles it, the number presets clear it, a room tap reloads it
     * from the device's running flag, and refreshRooms forces it off when nothing is selected.
     */
    private boolean isLoop = false;

    /**
     * Set by the connectivity callback and cleared by onResume, which starts a scan when it is
     * true.
     */
    private boolean deviceScanNeeded = false;

    private Handler handler;

    /**
     * Makes the connectivity callback ignore the first report it gets, so only later network
     * changes mark a rescan.
     */
    private boolean isFirstNetworkStateReceived = true;

    private static final int HandlerMessage_RefreshRoom = 0;
    private static final int HandlerMessage_LaunchEnd = 1;
    /**
     * Removed from relativeLayout when the handler receives HandlerMessage_LaunchEnd.
     */
    private ImageView logoImageView;

    /**
     * Set to true just before this screen starts another activity, and cleared at the end of
     * onResume. It lets onResume skip the automatic scan when the user returns from those screens.
     */
    private boolean isStartFromActivity;
    /**
     * Non-null and showing while a scan runs. startScanning checks it so that a second scan does
     * not start on top of the first, and the handler dismisses it and clears it.
     */
    private ProgressDialog scanProgressDialog;

    /**
     * Device whose room tile was last long-pressed. onActivityResult with request code 3 writes
     * the edited name, colour type and photo back into it.
     */
    private Device editDevice;

    private ConnectionChangeReceiver networkStateReceiver;

    /**
     * True while the three RGB sliders replace the colour plate. refreshLoopState forces it to
     * false when loop mode is on.
     */
    private boolean rgbSliderShowed;
    int _oldRgbBrightnessValue;
    /**
     * The "ALL" entry of the room strip, recreated on every refreshRooms call. Room taps read it
     * to grey its text again.
     */
    private Button allButton;

    /**
     * Created on first use only. sendNetworkData reuses it and does not show it again while it is
     * already visible.
     */
    private AppMsg noConnectAppMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Init RGB Button
        ImageButton rgbSliderBtn = (ImageButton)findViewById(R.id.imageButton1);
        // Alpha 0 makes the button background transparent, so only the toggle image shows.
        rgbSliderBtn.getBackground().setAlpha(0);
        // Flips the slider/plate choice on ACTION_DOWN and swaps the icon. Returning false lets
        // the button process the touch as usual.
        rgbSliderBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton rgbSliderBtn = (ImageButton)v;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    rgbSliderShowed = !rgbSliderShowed;
                    if (rgbSliderShowed)
                        rgbSliderBtn.setImageResource(R.drawable.img_toggle_wheel);
                    else
                        rgbSliderBtn.setImageResource(R.drawable.img_toggle_rgb);

                    setRGBSliderHidden(!rgbSliderShowed);
                }
                return false;
            }
        });

        // Wires the sliders, presets and room-strip arrow, then lays out the controls for the
        // currently selected device with loop mode off.
        setRGBListener();
        initNumberBtns();
        initBottomMenuAction();
        refreshLoopState();

        // Loop Action
        final ImageButton loopButton = (ImageButton)findViewById(R.id.imageButton3);

        // Clears any highlighted preset, flips loop mode, redraws the loop controls and stores the
        // flag in NetworkClient before sending anything.
        loopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetNumBtnState();
                isLoop = !isLoop;

                refreshLoopState();
                NetworkClient.getInstance().setSelectedDeviceLoop(isLoop);
                NetworkData networkData = new NetworkData();
                // Turning loop on sends opcode 0x13 with 1, then the current run value and the
                // stored frequency, so the device gets the whole loop setup in one tap. Turning it
                // off sends only opcode 0x13 with 2.
                if (isLoop) {
                    networkData.setOpcode((byte)0x13);
                    networkData.setOpvalue1((byte)0x01);
                    sendNetworkData(networkData);

                    sendCurrentRunValue();
                    setFrequency(NetworkClient.getInstance().getFrequency());
                } else
                {
                    networkData.setOpcode((byte)0x13);
                    networkData.setOpvalue1((byte)0x02);
                    sendNetworkData(networkData);
                }
            }
        });

        // Returning true consumes the long press, so the click handler does not also toggle loop
        // mode.
        loopButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                NetworkData networkData = new NetworkData();
                networkData.setOpcode((byte)46);
                networkData.setOpvalue1((byte)0x01);
                sendNetworkData(networkData);
                return true;
            }
        });

        final ImageButton settingsButton = (ImageButton)findViewById(R.id.ImageButton06);
        // Opens settings with request code 4. onActivityResult answers that code with a success
        // dialog and a rescan. The pressed image is shown on ACTION_DOWN and restored on
        // ACTION_UP.
        settingsButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    settingsButton.setBackgroundResource(R.drawable.btn_settings);
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, SettingsActivity.class);
                    isStartFromActivity = true;
                    HomeActivity.this.startActivityForResult(intent, 4);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    settingsButton.setBackgroundResource(R.drawable.btn_settings_click);
                }
                return false;
            }
        });

        offBackgroundView = new View(this);
        offBackgroundView.setBackgroundColor(Color.BLACK);
        offBackgroundView.getBackground().setAlpha(200);
        offBackgroundView.setVisibility(View.INVISIBLE);
        offBackgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout rLayout = (RelativeLayout)this.findViewById(R.id.relativeLayout);
        // Sized to the full display and inserted at child index 9 of relativeLayout. Children at
        // higher indexes draw above it, so the index decides which controls stay reachable while
        // it is shown.
        rLayout.addView(offBackgroundView, 9, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));

        final ImageButton onOffBtnButton = (ImageButton)findViewById(R.id.imageButton5);

        onOffBtnButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_UP only, so one tap flips the state once. Switching off shows the
                // overlay and sends opcode 1; switching on hides it and sends opcode 2.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isOff = !isOff;
                    NetworkData networkData = new NetworkData();
                    if (isOff) {
                        onOffBtnButton.setBackgroundResource(R.drawable.btn_on);
                        offBackgroundView.setVisibility(View.VISIBLE);
                        networkData.setOpcode((byte)1);
                    } else
                    {
                        onOffBtnButton.setBackgroundResource(R.drawable.btn_off);
                        offBackgroundView.setVisibility(View.INVISIBLE);
                        networkData.setOpcode((byte)2);
                    }

                    sendNetworkData(networkData);
                }
                return false;
            }
        });

        final ImageButton infoButton = (ImageButton)findViewById(R.id.imageButton4);
        // Opens the info screen as a plain activity, with no result. Setting isStartFromActivity
        // first keeps onResume from rescanning on return.
        infoButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    infoButton.setBackgroundResource(R.drawable.btn_info);
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, InfoActivity.class);
                    isStartFromActivity = true;
                    HomeActivity.this.startActivity(intent);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    infoButton.setBackgroundResource(R.drawable.btn_info_click);
                }

                return false;
            }
        });

        final ColorPlateView colorPlateView = (ColorPlateView)findViewById(R.id.colorPlateView);
        // The plate reports changes through one of three callbacks. Which one fires depends on the
        // plate's type and data type, set in refreshLoopState.
        colorPlateView.setCallback(new ColorPlateViewCallback() {

            @Override
            public void colorPlateViewUpdateRGB(int R, int G, int B) {
                resetNumBtnState();
                NetworkData networkData = new NetworkData();
                if (getCurrentColorType() == Constants.COLORTYPE_CWWW)
                    networkData.setOpcode((byte)0x35);
                else
                    networkData.setOpcode((byte)15);
                networkData.setOpvalue1((byte)R);
                networkData.setOpvalue2((byte)G);
                networkData.setOpvalue3((byte)B);

                sendNetworkData(networkData);
            }

            @Override
            public void colorPlateViewUpdate255(int index, int value) {
                resetNumBtnState();
                NetworkData networkData = new NetworkData();
                // TYPE_FIVE is the loop plate set by refreshLoopState. Point indices 0..4 map to
                // opcodes 0x2F, 0x14, 0x15, 0x16 and 0x17. Any other index leaves the opcode as
                // NetworkData starts it.
                if (colorPlateView.getType() == ColorPlateView.TYPE_FIVE) {
                    switch (index) {
                        case 0:
                            networkData.setOpcode((byte)0x2F);
                            break;

                        case 1:
                            networkData.setOpcode((byte)0x14);
                            break;

                        case 2:
                            networkData.setOpcode((byte)0x15);
                            break;

                        case 3:
                            networkData.setOpcode((byte)0x16);
                            break;

                        case 4:
                            networkData.setOpcode((byte)0x17);
                            break;

                        default:
                            break;
                    }
                } else {
                    // Single-point plates use 0x35 in this callback, whatever the device's colour
                    // type.
                    networkData.setOpcode((byte)0x35);
                }

                networkData.setOpvalue1((byte)value);
                networkData.setOpvalue2((byte)(255 - value));

                sendNetworkData(networkData);
            }

            @Override
            public void colorPlateViewUpdateRGB(int R, int G, int B, int index) {
                resetNumBtnState();
                NetworkData networkData = new NetworkData();
                switch (index) {
                    case 0:
                        networkData.setOpcode((byte)0x2F);
                        break;

                    case 1:
                        networkData.setOpcode((byte)0x14);
                        break;

                    case 2:
                        networkData.setOpcode((byte)0x15);
                        break;

                    case 3:
                        networkData.setOpcode((byte)0x16);
                        break;

                    case 4:
                        networkData.setOpcode((byte)0x17);
                        break;

                    default:
                        break;
                }

                networkData.setOpvalue1((byte)R);
                networkData.setOpvalue2((byte)G);
                networkData.setOpvalue3((byte)B);

                sendNetworkData(networkData);
            }

        });

        final ImageButton resetButton = (ImageButton)findViewById(R.id.imageButton6);
        resetButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, moves the plate's five loop points back to the positions from
                // getColorPlatePoints for the selected device's colour type. It then sends opcode
                // 48 with 1. The normal image comes back on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetButton.setBackgroundResource(R.drawable.btn_reset_white);

                    int colorType = Constants.COLORTYPE_RGB;
                    Device seleDevice = NetworkClient.getInstance().getSelectedDevice();
                    if (seleDevice != null)
                    {
                        colorType = seleDevice.getColorType();
                    }
                    colorPlateView.resetSpiderPoints(getColorPlatePoints(colorType));

                    NetworkData networkData = new NetworkData();
                    networkData.setOpcode((byte)48);
                    networkData.setOpvalue1((byte)1);
                    sendNetworkData(networkData);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    resetButton.setBackgroundResource(R.drawable.btn_reset);
                }
                return false;
            }
        });

        // Smooth and jump both call setFrequency on press, which updates the button images, stores
        // the choice in NetworkClient and sends it.
        ImageButton smoothButton = (ImageButton)findViewById(R.id.imageButton7);
        smoothButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    setFrequency(Constants.SMOOTH);
                }

                return false;
            }
        });

        ImageButton jumpButton = (ImageButton)findViewById(R.id.imageButton8);
        jumpButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    setFrequency(Constants.JUMP);
                }

                return false;
            }
        });

        setFunctionActions();

        // Built once here and shown by the handler whenever a finished scan leaves the device list
        // null or empty.
        final AppMsg noDeviceFoundToastAppMsg = ToastUtils.createToast(this,
                Constants.DEVICE_NOT_FOUND);
        // Created in onCreate, so handleMessage runs on the main thread. startScanning's callback
        // posts here, so scan results update the views on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HandlerMessage_RefreshRoom:

                        if (NetworkClient.getInstance().getDevices() == null
                                || NetworkClient.getInstance().getDevices().size() == 0) {
                            noDeviceFoundToastAppMsg.show();
                        }
                        // Rebuilds the room strip from the new device list before the progress
                        // dialog is dismissed.
                        refreshRooms();
                        // Dismiss the dialog and drop the reference so the next startScanning sees
                        // no dialog showing and can start a new scan.
                        if (scanProgressDialog != null) {
                            scanProgressDialog.dismiss();
                            scanProgressDialog = null;
                        }
                        break;
                    // Last case in the switch, so it needs no break.
                    case HandlerMessage_LaunchEnd: {
                        RelativeLayout rLayout = (RelativeLayout)HomeActivity.this
                                .findViewById(R.id.relativeLayout);
                        rLayout.removeView(logoImageView);
                    }
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateReceiver = new ConnectionChangeReceiver();
        // The receiver is unregistered in onDestroy. The first report received is only used to
        // clear isFirstNetworkStateReceived.
        networkStateReceiver.setNetworkStateChangedCallback(new NetworkStateChangedCallback() {

            @Override
            public void networkState(boolean isConnect) {
                if (!isFirstNetworkStateReceived) {
                    // Rescan network on next resume
                    deviceScanNeeded = true;
                }
                isFirstNetworkStateReceived = false;
            }
        });
        this.registerReceiver(networkStateReceiver, filter);

        showFirstLaunchInfo();
    }

    /**
     * Show the information overlay on first launch
     *
     */
    private void showFirstLaunchInfo() {
        // The flag lives in this app's private preferences, so clearing app data shows the overlay
        // again.
        SharedPreferences sharedPreferences = this.getSharedPreferences("ljq",
                MODE_PRIVATE);
        boolean infoHasLaunched = sharedPreferences.getBoolean(
                "infoHasLaunched", false);
        // The flag is written as soon as the overlay is added, not when it is closed. Leaving the
        // app with the overlay open still counts as having seen it.
        if (!infoHasLaunched) {
            final View infoView = LayoutInflater.from(this).inflate(
                    R.layout.activity_info, null);
            // Consumes every touch on the overlay so the controls underneath do not react while it
            // is shown.
            infoView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            TextView nameTextView = (TextView)infoView
                    .findViewById(R.id.TextView04);
            // Hides two text views of the shared info layout that are not wanted in this overlay.
            nameTextView.setVisibility(View.INVISIBLE);
            TextView versionTextView = (TextView)infoView
                    .findViewById(R.id.TextView05);
            versionTextView.setVisibility(View.INVISIBLE);
            infoView.setBackgroundColor(Color.BLACK);
            infoView.getBackground().setAlpha(200);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            final RelativeLayout rLayout = (RelativeLayout)this
                    .findViewById(R.id.relativeLayout);
            // Added without an index, so it is the last child and draws above everything in
            // relativeLayout.
            rLayout.addView(infoView, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));

            ImageButton backImageButton = (ImageButton)infoView
                    .findViewById(R.id.imageButton1);
            backImageButton.getBackground().setAlpha(0);
            // Releasing the back button is the only way to remove the overlay.
            backImageButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        rLayout.removeView(infoView);
                    }

                    return false;
                }
            });

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("infoHasLaunched", true);
            // commit writes the flag synchronously before showFirstLaunchInfo returns.
            editor.commit();
        }
    }

    /**
     * Colour type of the selected device, or RGB when nothing is selected. The opcode choices in
     * the plate and brightness handlers depend on it.
     */
    private int getCurrentColorType() {
        int colorType = Constants.COLORTYPE_RGB;
        Device seleDevice = NetworkClient.getInstance().getSelectedDevice();
        if (seleDevice != null)
        {
            colorType = seleDevice.getColorType();
        }

        return colorType;
    }

    /**
     * Up adds 1 only while white is below RGB brightness, and down stops at 0. Opcode 5 is sent
     * even when the value did not change, so with both at 100 an up press resends 100.
     */
    private void sendWBrightnessWithState(boolean isUp) {
        if (isUp) {
            if (_wBrightnessValue < _rgbBrightnessValue)
                _wBrightnessValue += 1;
        } else
        {
            if (_wBrightnessValue > kMinWBrightnessValue)
                _wBrightnessValue -= 1;
        }


        NetworkData networkData = new NetworkData();
        networkData.setOpcode((byte)5);
        networkData.setOpvalue1((byte)_wBrightnessValue);
        sendNetworkData(networkData);

        refreshFunctionText();

        // _wRGBOperateToZero becomes true only when a down step leaves white at 0; any up step or
        // a nonzero result clears it.
        if (isUp || _wBrightnessValue != 0) {
            _wRGBOperateToZero = false;
        } else
        {
            _wRGBOperateToZero = true;
        }

        // Records the values after this step as the old white and RGB brightness.
        _oldwRgbBrightnessValue = _wBrightnessValue;
        _oldRgbBrightnessValue = _rgbBrightnessValue;
    }

    /**
     * While white is nonzero, it moves one step along with RGB brightness. White 50 and RGB 50
     * stepped down become 49 and 49. When white is 0 it stays there, so white that was stepped to
     * 0 stays off while brightness changes.
     */
    private void sendRgbBrightnessWithState(boolean isUp) {
        if (_wBrightnessValue != 0) {
            if (isUp) {
                if (_rgbBrightnessValue < kMaxRGBBrightnessValue)
                    _wBrightnessValue += 1;
            } else if (_rgbBrightnessValue > kMinRGBBrightnessValue) {
                // White follows a down step only while it is above kMinRGBBrightnessValue, so
                // following RGB brightness never takes it below 1.
                if (_wBrightnessValue > kMinRGBBrightnessValue)
                    _wBrightnessValue -= 1;
            }
        }

        refreshFunctionText();

        // RGB brightness itself is clamped to 1..100 after white has been adjusted against the old
        // value.
        if (isUp) {
            if (_rgbBrightnessValue < kMaxRGBBrightnessValue)
                _rgbBrightnessValue += 1;
        } else {
            if (_rgbBrightnessValue > kMinRGBBrightnessValue)
                _rgbBrightnessValue -= 1;
        }

        NetworkData networkData = new NetworkData();
        // CWWW devices take brightness as opcode 0x34 and all others as 7. The value is the
        // clamped brightness.
        if (getCurrentColorType() == Constants.COLORTYPE_CWWW) {
            networkData.setOpcode((byte)0x34);
        } else {
            networkData.setOpcode((byte)7);
        }
        networkData.setOpvalue1((byte)_rgbBrightnessValue);
        sendNetworkData(networkData);
        refreshFunctionText();
    }

    boolean _isRrriveLimited;
    boolean _wRGBOperateToZero;
    /**
     * These values start at 100, 100 and 60 each time the screen is created. They are not read
     * back from the device.
     */
    int _rgbBrightnessValue = 100;
    int _wBrightnessValue = 100;
    int _runValue = 60;
    int _oldCurWRgbBrightnessValue;
    int _oldwRgbBrightnessValue;

    /**
     * Steps the run value by 60 within 60..7200 and sends 0x32 for up or 0x33 for down. The value
     * is sent even when the bound kept it unchanged.
     */
    private void sendRunWithState(boolean operateUp) {
        NetworkData networkData = new NetworkData();

        if (operateUp) {
            if (_runValue < kMaxRunValue)
                _runValue += 60;

            networkData.setOpcode((byte)0x32);

        } else
        {
            if (_runValue > kMinRunValue)
                _runValue -= 60;

            networkData.setOpcode((byte)0x33); // Down
        }

        // ByteBuffer writes the int big-endian, so bytes 2 and 3 are its low 16 bits, high byte
        // first. 7200 is 0x1C20, which gives 0x1C in opvalue2 and 0x20 in opvalue3. Opvalue1 is
        // not set.
        byte[] bytes = ByteBuffer.allocate(4).putInt(_runValue).array();
        networkData.setOpvalue2(bytes[2]);
        networkData.setOpvalue3(bytes[3]);

        sendNetworkData(networkData);

        refreshFunctionText();
    }

    /**
     * Resends the unchanged run value with the up opcode 0x32 and the same two-byte encoding. The
     * loop button uses it when loop mode turns on.
     */
    private void sendCurrentRunValue() {
        NetworkData networkData = new NetworkData();
        networkData.setOpcode((byte)0x32);
        byte[] bytes = ByteBuffer.allocate(4).putInt(_runValue).array();
        networkData.setOpvalue2(bytes[2]);
        networkData.setOpvalue3(bytes[3]);

        sendNetworkData(networkData);

        refreshFunctionText();
    }

    /**
     * Copies the three stepper values into their labels. The loop label shows _runValue / 60 with
     * integer division, so 180 shows "3".
     */
    private void refreshFunctionText() {
        TextView whiteTextView = (TextView)findViewById(R.id.textView2);
        whiteTextView.setText(Integer.toString(_wBrightnessValue));
        TextView loopTextView = (TextView)findViewById(R.id.TextView01);
        loopTextView.setText(Integer.toString(_runValue / 60));
        TextView brightnessTextView = (TextView)findViewById(R.id.TextView02);
        brightnessTextView.setText(Integer.toString(_rgbBrightnessValue));
    }

    /**
     * Tags 1 and 2 step white up and down, 3 and 4 step the run value, and 5 and 6 step RGB
     * brightness. The tags come from the stepper views, and any other tag does nothing.
     */
    private void sendFunctionData(int tag) {

        switch (tag) {
            case 1: {
                sendWBrightnessWithState(true);
            }
                break;

            case 2: {
                sendWBrightnessWithState(false);
            }
                break;

            case 3: {
                sendRunWithState(true);
            }
                break;

            case 4: {
                sendRunWithState(false);
            }
                break;

            case 5: {
                sendRgbBrightnessWithState(true);
            }
                break;

            case 6: {
                sendRgbBrightnessWithState(false);
            }
                break;

            default:
                break;
        }

    }

    private void setFunctionActions() {
        // Sends one step on ACTION_DOWN and clears the presets. The tag must parse as an int or
        // parseInt throws. Returning false lets the button's own touch handling run as well.
        final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        int tag = Integer.parseInt(v.getTag().toString());
                        sendFunctionData(tag);
                        resetNumBtnState();
                    }
                        break;

                    case MotionEvent.ACTION_UP:

                        break;

                    default:
                        break;
                }

                return false;
            }
        };

        // One shared repeat listener sends further steps while a stepper is held, using the same
        // tag dispatch as the first press.
        final MyRepeatListener myRepeatListener = new MyRepeatListener();

        RepeatButton whiteUpImageButton = (RepeatButton)findViewById(R.id.imageButton9);
        whiteUpImageButton.getBackground().setAlpha(0);
        whiteUpImageButton.setOnTouchListener(onTouchListener);
        whiteUpImageButton.setRepeatListener(myRepeatListener, 0);

        RepeatButton whiteDownImageButton = (RepeatButton)findViewById(R.id.imageButton12);
        whiteDownImageButton.getBackground().setAlpha(0);
        whiteDownImageButton.setOnTouchListener(onTouchListener);
        whiteDownImageButton.setRepeatListener(myRepeatListener, 0);

        RepeatButton loopUpImageButton = (RepeatButton)findViewById(R.id.ImageButton09);
        loopUpImageButton.getBackground().setAlpha(0);
        loopUpImageButton.setOnTouchListener(onTouchListener);
        loopUpImageButton.setRepeatListener(myRepeatListener, 0);

        RepeatButton loopDownImageButton = (RepeatButton)findViewById(R.id.ImageButton08);
        loopDownImageButton.getBackground().setAlpha(0);
        loopDownImageButton.setOnTouchListener(onTouchListener);
        loopDownImageButton.setRepeatListener(myRepeatListener, 0);

        RepeatButton brightnessUpImageButton = (RepeatButton)findViewById(R.id.ImageButton11);
        brightnessUpImageButton.getBackground().setAlpha(0);
        brightnessUpImageButton.setOnTouchListener(onTouchListener);
        brightnessUpImageButton.setRepeatListener(myRepeatListener, 0);

        RepeatButton brightnessDownImageButton = (RepeatButton)findViewById(R.id.ImageButton10);
        brightnessDownImageButton.getBackground().setAlpha(0);
        brightnessDownImageButton.setOnTouchListener(onTouchListener);
        brightnessDownImageButton.setRepeatListener(myRepeatListener, 0);

    }

    /**
     * Default positions of the five loop points, as fractions of the plate's 200 dp size. List
     * order gives the indices 0..4 that the plate callbacks map to opcodes. At density 2.0 the
     * size is 400 px, so point 0 lands at about (30.8, 240).
     */
    private List<ColorPlateView.Point> getColorPlatePoints(int colorType) {
        ColorPlateView colorPlateView = (ColorPlateView)findViewById(R.id.colorPlateView);
        List<ColorPlateView.Point> points = new ArrayList<ColorPlateView.Point>();

        final int colorPlatePxSize = calculateDpToPx(200);
        ColorPlateView.Point point = colorPlateView.new Point(
                colorPlatePxSize / 13.0,
                colorPlatePxSize * 3.0 / 5.0);
        points.add(point);

        ColorPlateView.Point point1 = colorPlateView.new Point(
                colorPlatePxSize / 5.0,
                colorPlatePxSize * 1.3 / 13.0);

        points.add(point1);

        ColorPlateView.Point point2 = colorPlateView.new Point(
                colorPlatePxSize * 3.2 / 5.0,
                colorPlatePxSize / 14.0);
        points.add(point2);

        ColorPlateView.Point point3 = colorPlateView.new Point(
                colorPlatePxSize * 4.3 / 5.0,
                colorPlatePxSize / 2.0);
        points.add(point3);

        ColorPlateView.Point point4 = colorPlateView.new Point(
                colorPlatePxSize / 2.0,
                colorPlatePxSize * 4.3 / 5.0);
        points.add(point4);

        return points;
    }

    /**
     * Arranges the plate, steppers and loop buttons for the selected device's colour type and
     * isLoop, then calls refreshRGBSlider. When loop mode is on, the slider is forced off and the
     * plate shown.
     */
    private void refreshLoopState() {
        final ImageButton loopButton = (ImageButton)findViewById(R.id.imageButton3);
        final ImageButton resetButton = (ImageButton)findViewById(R.id.imageButton6);
        final ImageButton smoothButton = (ImageButton)findViewById(R.id.imageButton7);
        final ImageButton jumpButton = (ImageButton)findViewById(R.id.imageButton8);

        final ColorPlateView colorPlateView = (ColorPlateView)findViewById(R.id.colorPlateView);

        if (!rgbSliderShowed)
            colorPlateView.setVisibility(View.VISIBLE);

        if (isLoop) {
            rgbSliderShowed = false;
            colorPlateView.setVisibility(View.VISIBLE);

            loopButton.setBackgroundResource(R.drawable.btn_loop_active);
            resetButton.setVisibility(View.VISIBLE);
            smoothButton.setVisibility(View.VISIBLE);
            jumpButton.setVisibility(View.VISIBLE);
        } else
        {
            loopButton.setBackgroundResource(R.drawable.btn_loop);
            resetButton.setVisibility(View.INVISIBLE);
            smoothButton.setVisibility(View.INVISIBLE);
            jumpButton.setVisibility(View.INVISIBLE);
        }

        LinearLayout whiteLinearLayout = (LinearLayout)this
                .findViewById(R.id.whiteLinearLayout);
        LinearLayout loopLinearLayout = (LinearLayout)this
                .findViewById(R.id.loopLinearLayout);
        LinearLayout brightnessLinearLayout = (LinearLayout)this
                .findViewById(R.id.brightenssLinearLayout);

        int colorType = Constants.COLORTYPE_RGB;
        // The frequency buttons are redrawn from the selected device's stored frequency only when
        // a device is selected.
        Device seleDevice = NetworkClient.getInstance().getSelectedDevice();
        if (seleDevice != null)
        {
            colorType = seleDevice.getColorType();
            setFrequencyViewStatus(seleDevice.getFrequency());
        }
        if (colorType == Constants.COLORTYPE_RGB)
        {
            if (isLoop) {
                whiteLinearLayout.setVisibility(View.GONE);
                loopLinearLayout.setVisibility(View.VISIBLE);
                brightnessLinearLayout.setVisibility(View.VISIBLE);

                // Default points are set only while the plate has none, so points the user dragged
                // survive later refreshes.
                if (colorPlateView.getPoints() == null)
                    colorPlateView.setPoints(getColorPlatePoints(colorType));
                colorPlateView.setType(ColorPlateView.TYPE_FIVE);
                colorPlateView.setDataType(ColorPlateView.DATA_RGB);
            } else
            {
                whiteLinearLayout.setVisibility(View.GONE);
                loopLinearLayout.setVisibility(View.GONE);
                brightnessLinearLayout.setVisibility(View.VISIBLE);

                colorPlateView.setType(ColorPlateView.TYPE_ONE);
                colorPlateView.setDataType(ColorPlateView.DATA_RGB);
            }
        }
        else if (colorType == Constants.COLORTYPE_RGBW)
        {
            if (isLoop) {
                whiteLinearLayout.setVisibility(View.VISIBLE);
                loopLinearLayout.setVisibility(View.VISIBLE);
                brightnessLinearLayout.setVisibility(View.VISIBLE);

                if (colorPlateView.getPoints() == null)
                    colorPlateView.setPoints(getColorPlatePoints(colorType));
                colorPlateView.setType(ColorPlateView.TYPE_FIVE);
                colorPlateView.setDataType(ColorPlateView.DATA_RGB);

            } else
            {
                whiteLinearLayout.setVisibility(View.VISIBLE);
                loopLinearLayout.setVisibility(View.GONE);
                brightnessLinearLayout.setVisibility(View.VISIBLE);

                colorPlateView.setType(ColorPlateView.TYPE_ONE);
                colorPlateView.setDataType(ColorPlateView.DATA_RGB);
            }
        } else if (colorType == Constants.COLORTYPE_CWWW)
        {
            // CWWW uses the DATA_255 data type in both modes, so its plate reports through
            // colorPlateViewUpdate255. An unknown colour type leaves all three rows and the plate
            // type as they were.
            if (isLoop) {
                whiteLinearLayout.setVisibility(View.GONE);
                loopLinearLayout.setVisibility(View.VISIBLE);
                brightnessLinearLayout.setVisibility(View.VISIBLE);

                if (colorPlateView.getPoints() == null)
                    colorPlateView.setPoints(getColorPlatePoints(colorType));
                colorPlateView.setType(ColorPlateView.TYPE_FIVE);
            } else
            {
                whiteLinearLayout.setVisibility(View.GONE);
                loopLinearLayout.setVisibility(View.GONE);
                brightnessLinearLayout.setVisibility(View.VISIBLE);

                colorPlateView.setType(ColorPlateView.TYPE_ONE);
            }
            colorPlateView.setDataType(ColorPlateView.DATA_255);
        }

        refreshRGBSlider();
    }

    /**
     * When ALL is selected, the first device's colour type stands for all of them. For CWWW
     * devices or in loop mode, the slider toggle is hidden and the plate forced. Otherwise the
     * last slider/plate choice is restored with the matching icon.
     */
    private void refreshRGBSlider() {
        int colorType = Constants.COLORTYPE_RGB;
        Device seleDevice = null;

        if (NetworkClient.getInstance().isAllDevicesSelected()) {
            if (NetworkClient.getInstance().getDevices() != null
                    && NetworkClient.getInstance().getDevices().size() > 0) {
                seleDevice = NetworkClient.getInstance().getDevices().get(0);
            }
        } else
        {
            seleDevice = NetworkClient.getInstance().getSelectedDevice();
        }

        if (seleDevice != null)
        {
            colorType = seleDevice.getColorType();
            setFrequencyViewStatus(seleDevice.getFrequency());
        }

        ImageButton rgbSliderBtn = (ImageButton)findViewById(R.id.imageButton1);

        if (colorType == Constants.COLORTYPE_CWWW || isLoop) {
            setRGBSliderHidden(true);
            rgbSliderBtn.setVisibility(View.INVISIBLE);
        } else {
            rgbSliderBtn.setVisibility(View.VISIBLE);
            if (rgbSliderShowed) {
                setRGBSliderHidden(false);
                rgbSliderBtn.setImageResource(R.drawable.img_toggle_wheel);
            } else {
                setRGBSliderHidden(true);
                rgbSliderBtn.setImageResource(R.drawable.img_toggle_rgb);
            }
        }
    }

    /**
     * Marks the active frequency button. Values other than SMOOTH and JUMP leave both images as
     * they were.
     */
    private void setFrequencyViewStatus(int frequency) {
        ImageButton smoothButton = (ImageButton)findViewById(R.id.imageButton7);
        ImageButton jumpButton = (ImageButton)findViewById(R.id.imageButton8);
        if (frequency == Constants.SMOOTH) {
            smoothButton.setBackgroundResource(R.drawable.btn_smooth_active);
            jumpButton.setBackgroundResource(R.drawable.btn_jumps);
        } else if (frequency == Constants.JUMP) {
            jumpButton.setBackgroundResource(R.drawable.btn_jumps_active);
            smoothButton.setBackgroundResource(R.drawable.btn_smooth);
        }
    }

    /**
     * Updates the button images and NetworkClient's stored frequency, then sends opcode 0x31 with
     * 1 for smooth or 2 for jump.
     */
    private void setFrequency(int frequency) {
        setFrequencyViewStatus(frequency);
        NetworkClient.getInstance().setFrequency(frequency);

        NetworkData networkData = new NetworkData();
        networkData.setOpcode((byte)0x31);
        if (frequency == Constants.SMOOTH)
            networkData.setOpvalue1((byte)0x01);
        else if (frequency == Constants.JUMP)
            networkData.setOpvalue1((byte)0x02);
        sendNetworkData(networkData);
    }

    private void setRGBListener() {
        final SeekBar rSeekBar = (SeekBar)findViewById(R.id.seekBar1);

        final SeekBar gSeekBar = (SeekBar)findViewById(R.id.seekBar2);

        final SeekBar bSeekBar = (SeekBar)findViewById(R.id.seekBar3);

        final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // fromUser is not checked, so programmatic progress changes are sent too. A packet
            // goes out for every step while a bar is dragged. Red, green and blue use opcodes 16,
            // 17 and 18, and the progress is cast to a byte.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                resetNumBtnState();
                NetworkData networkData = new NetworkData();
                if (seekBar == rSeekBar)
                    networkData.setOpcode((byte)16);
                else if (seekBar == gSeekBar)
                    networkData.setOpcode((byte)17);
                else if (seekBar == bSeekBar)
                    networkData.setOpcode((byte)18);
                networkData.setOpvalue1((byte)progress);
                sendNetworkData(networkData);
            }
        };

        rSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        gSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        bSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Showing the sliders hides the plate and the three loop buttons. Hiding the sliders shows the
     * plate, and shows the loop buttons only while loop mode is on. Hiding those buttons outside
     * loop mode is left to refreshLoopState.
     */
    private void setRGBSliderHidden(boolean hidden) {
        LinearLayout sliderLinearLayout = (LinearLayout)findViewById(R.id.sliderLinear);
        ColorPlateView colorPlateView = (ColorPlateView)findViewById(R.id.colorPlateView);
        ImageButton resetButton = (ImageButton)findViewById(R.id.imageButton6);
        ImageButton smoothButton = (ImageButton)findViewById(R.id.imageButton7);
        ImageButton jumpButton = (ImageButton)findViewById(R.id.imageButton8);
        if (hidden) {
            if (isLoop) {
                resetButton.setVisibility(View.VISIBLE);
                smoothButton.setVisibility(View.VISIBLE);
                jumpButton.setVisibility(View.VISIBLE);
            }

            colorPlateView.setVisibility(View.VISIBLE);
            sliderLinearLayout.setVisibility(View.INVISIBLE);

        } else
        {
            colorPlateView.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
            smoothButton.setVisibility(View.INVISIBLE);
            jumpButton.setVisibility(View.INVISIBLE);
            sliderLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the device list, then starts a scan only if no scan dialog is showing. The scan
     * callback is replaced on every call.
     */
    private void startScanning() {
        NetworkClient.getInstance().saveDevices();

        if (scanProgressDialog == null || !scanProgressDialog.isShowing()) {
            NetworkClient.getInstance().setCallback(
                    new NetworkClientCallback() {

                        @Override
                        public void deviceScanFinished(List<Device> devices) {
                            HomeActivity.this.handler
                                    .sendEmptyMessage(HandlerMessage_RefreshRoom);
                        }
                    });

            Error error = NetworkClient.getInstance().startDeviceScanning();

            // A null Error means the scan started. The dialog cannot be cancelled, so it blocks
            // the screen until the handler dismisses it when the scan reports. On an Error, its
            // localized message is shown as a toast and no dialog appears.
            if (error == null) {
                scanProgressDialog = DialogUtils
                        .defaultDialog(HomeActivity.this, null, "Scanning");
                scanProgressDialog.setCancelable(false);
                scanProgressDialog.show();
            } else
            {
                String errorString = error.getLocalizedMessage();

                ToastUtils.showToast(this, errorString);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        NetworkClient.getInstance().saveDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetworkClient.getInstance().saveDevices();

        // Scans when the network changed, when no devices are known, or when the resume did not
        // come from a screen this activity started, such as the first start or a return from the
        // background. onActivityResult runs before onResume, so a request-4 result has already
        // started its own scan, and startScanning's dialog check prevents a second one.
        if (this.deviceScanNeeded
                || (NetworkClient.getInstance().getDevices() == null || NetworkClient
                .getInstance().getDevices().size() == 0)
                || !isStartFromActivity) {
            deviceScanNeeded = false;
            startScanning();
        }
        isStartFromActivity = false;
        refreshRooms();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The five preset buttons are found by name, ImageButton01 to ImageButton05. Each one's tag is
     * both its drawable base name and its preset number.
     */
    private void initNumberBtns() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetNumBtnState();
                isLoop = false;
                refreshLoopState();
                NetworkClient.getInstance().setSelectedDeviceLoop(isLoop);

                ImageButton btn = (ImageButton)v;
                // resetNumBtnState has just unselected every button, so this always selects the
                // tapped one and picks its _active drawable.
                btn.setSelected(!btn.isSelected());

                String tag = btn.getTag().toString();

                String imageName = "";
                if (btn.isSelected()) {
                    imageName = "btn_" + tag + "_active";
                } else
                {
                    imageName = "btn_" + tag;
                }

                btn.setBackgroundResource(ResourceUtils.getIdentifier(imageName,
                        "drawable", getApplicationContext()));

                sendNumData(tag);
            }
        };

        // A long press also turns loop mode off and highlights the button, but sends the preset
        // number with value 2 instead of 1.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                resetNumBtnState();
                isLoop = false;
                refreshLoopState();
                NetworkClient.getInstance().setSelectedDeviceLoop(isLoop);

                ImageButton btn = (ImageButton)v;

                String tag = btn.getTag().toString();

                String imageName = "btn_" + tag + "_active";

                btn.setBackgroundResource(ResourceUtils.getIdentifier(imageName,
                        "drawable", getApplicationContext()));

                sendLongNumData(tag);

                return true;
            }
        };

        for (int i = 1; i < 6; i++) {
            String btnNameString = "ImageButton0" + String.valueOf(i);
            ImageButton numBtnButton = (ImageButton)findViewById(ResourceUtils
                    .getIdentifier(btnNameString, "id",
                            getApplicationContext()));
            numBtnButton.setOnClickListener(clickListener);
            numBtnButton.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Opcode is the preset number plus 8, so preset 3 sends opcode 11 with value 2 for a long
     * press.
     */
    private void sendLongNumData(String num) {
        NetworkData networkData = new NetworkData();
        networkData.setOpcode((byte)(Integer.parseInt(num) + 8));
        networkData.setOpvalue1((byte)2);
        sendNetworkData(networkData);

    }

    /**
     * Unselects all five presets and restores their plain drawables. Nearly every other command
     * calls it first, so the preset highlight clears once any other control is used.
     */
    private void resetNumBtnState() {
        ImageButton numBtnButton;
        for (int i = 1; i < 6; i++) {
            String btnNameString = "ImageButton0" + String.valueOf(i);
            numBtnButton = (ImageButton)findViewById(ResourceUtils.getIdentifier(
                    btnNameString, "id", getApplicationContext()));
            numBtnButton.setSelected(false);
            numBtnButton.setBackgroundResource(ResourceUtils.getIdentifier("btn_"
                            + numBtnButton.getTag().toString(), "drawable",
                    getApplicationContext()));
        }
    }

    /**
     * The arrow toggles the room strip between 60 dp and 0 dp high and swaps its icon. roomShowed
     * tracks which height is current.
     */
    private void initBottomMenuAction() {
        ImageButton arrowButton = (ImageButton)findViewById(R.id.imageButton2);
        arrowButton.getBackground().setAlpha(0);

        arrowButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ImageButton btn = (ImageButton)v;

                    HorizontalScrollView horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
                    ViewGroup.LayoutParams layoutParams = horizontalScrollView
                            .getLayoutParams();

                    roomShowed = !roomShowed;
                    if (roomShowed) {
                        btn.setImageResource(R.drawable.icn_arrow_down_white);
                        layoutParams.height = calculateDpToPx(60);
                    } else
                    {
                        btn.setImageResource(R.drawable.icn_arrow_up_white);
                        layoutParams.height = calculateDpToPx(0);
                        horizontalScrollView.setLayoutParams(layoutParams);

                    }
                    horizontalScrollView.setLayoutParams(layoutParams);
                }

                return false;
            }
        });
    }

    private boolean roomShowed = false;

    /**
     * try-with-resources closes the stream. An IOException, including a failure to open the Uri,
     * returns null, and decodeStream also returns null for data it cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the room editor opened by a long press on a tile. The photo is
        // replaced only when a Uri comes back, while name and colour type are always taken from
        // the result extras. The list is then saved and the strip rebuilt.
        if (requestCode == 3 && data != null) {
            if (editDevice != null) {
                byte[] photoBytes = null;
                Bundle extras = data.getExtras();
                Uri imageUri = data.getData();

                if (imageUri != null) {
                    Bitmap photo = decodeUriAsBitmap(imageUri);
                    photoBytes = ResourceUtils.bitmapToBytes(photo);
                    editDevice.setPhotoBytes(photoBytes);
                }

                String deviceName = extras.getString("deviceName");
                int colorType = extras.getInt("colorType");

                editDevice.setName(deviceName);
                editDevice.setColorType(colorType);

                NetworkClient.getInstance().saveDevices();

                refreshRooms();
            }
        } else if (requestCode == 4) {
            if (data != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Constants.SET_WIFI_SUCCESS);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                startScanning();
            }

        }

    }

    /**
     * Picks the CWWW wheel image for CWWW devices and the normal wheel otherwise. When ALL is
     * selected, the colour type comes from the first device.
     */
    private void refreshColorPlate() {

        int colorType = Constants.COLORTYPE_RGB;
        if (NetworkClient.getInstance().isAllDevicesSelected()
                && NetworkClient.getInstance().getDevices().size() > 0)
        {
            colorType = NetworkClient.getInstance().getDevices().get(0)
                    .getColorType();
        } else
        {
            Device seleDevice = NetworkClient.getInstance().getSelectedDevice();
            if (seleDevice != null)
            {
                colorType = seleDevice.getColorType();
            }
        }

        ColorPlateView colorPlateView = (ColorPlateView)findViewById(R.id.colorPlateView);
        if (colorType == Constants.COLORTYPE_CWWW) {
            colorPlateView.setColorPlateDrawable(ResourceUtils.idToDrawable(
                    this, R.drawable.img_wheel_cwww));
        } else
        {
            colorPlateView.setColorPlateDrawable(ResourceUtils.idToDrawable(
                    this, R.drawable.img_wheel));
        }
    }

    /**
     * Rebuilds the whole room strip: the ALL button and a divider at indices 0 and 1, then one
     * tile per device at index 2 + i. Each tile's tag is its position in NetworkClient's device
     * list, which the tap and long-press handlers use to look it up.
     */
    private void refreshRooms() {

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The tag is the tile's list index. The edit screen gets the device's photo, name
                // and colour type, and its result comes back with request code 3.
                Integer tag = (Integer)v.getTag();
                Device device = NetworkClient.getInstance().getDevices()
                        .get(tag);
                editDevice = device;
                if (device != null && device.getPhotoBytes() != null)
                    bundle.putByteArray("photoBytes", device.getPhotoBytes());
                bundle.putString("deviceName", device.getName());
                bundle.putInt("colorType", device.getColorType());
                intent.putExtras(bundle);
                intent.setClass(HomeActivity.this, RoomActivity.class);
                isStartFromActivity = true;
                HomeActivity.this.startActivityForResult(intent, 3);

                return true;
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ALL entry is a Button handled by its own touch listener, so only device
                // tiles are handled here. Tapping one clears every selection, selects that index,
                // shows its name and loads its running flag into isLoop.
                if (!(v instanceof Button))
                {
                    if (allButton != null)
                    {
                        allButton.setTextColor(Color.argb(255, 120, 120, 120));
                    }

                    NetworkClient.getInstance().resetAllDevicesSelectState();

                    Integer tag = (Integer)v.getTag();

                    NetworkClient.getInstance().selectDeviceAtIndex(tag);
                    TextView textView = (TextView)findViewById(R.id.textView1);
                    textView.setText(NetworkClient.getInstance()
                            .getSelectedDeviceName());

                    // update running status
                    Device selDevice = NetworkClient.getInstance().getSelectedDevice();
                    if (selDevice != null) {
                        isLoop = selDevice.getRunning();
                    }

                    refreshLoopState();

                    refreshColorPlate();
                }
            }
        };

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.horizontalScrollViewLinearLayout);

        // The layout is emptied first, so the child-count check always passes and the ALL button
        // and divider are recreated on every call.
        linearLayout.removeAllViews();

        if (linearLayout.getChildCount() == 0) {
            allButton = new Button(getApplicationContext());
            allButton.getBackground().setAlpha(0);
            allButton.setText("ALL");
            allButton.setTextColor(Color.argb(255, 120, 120, 120));
            linearLayout.addView(allButton, 0);

            LinearLayout view = new LinearLayout(this);
            view.setPadding(0, calculateDpToPx(10), calculateDpToPx(10), 0);

            android.view.ViewGroup.MarginLayoutParams vlp = new ViewGroup.MarginLayoutParams(
                    calculateDpToPx(1), calculateDpToPx(30));
            View splitView = new View(this);
            splitView.setLayoutParams(vlp);
            splitView.setBackgroundColor(Color.argb(150, 100, 100, 100));

            view.addView(splitView);

            linearLayout.addView(view, 1);

            final View.OnTouchListener allBtnTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // ALL can only be selected when devices were found and all share one color
                        // type. That lets the first device, selected with them, stand for all of
                        // them in the plate, the sliders and the frames.
                        if (NetworkClient.getInstance().isDevicesFound()
                                && NetworkClient.getInstance().isAllDeviceHasSameColorType()) {
                            NetworkClient.getInstance().selectDeviceAtIndex(0);
                            NetworkClient.getInstance().selectAllDevices();

                            TextView textView = (TextView)findViewById(R.id.textView1);
                            textView.setText("ALL");

                            refreshColorPlate();

                            refreshLoopState();
                        }

                        // ALL turns white only if the selection actually took, and stays grey when
                        // no devices were found or their colour types differ.
                        if (NetworkClient.getInstance().isAllDevicesSelected()) {
                            allButton.setTextColor(Color.WHITE);
                        } else
                        {
                            allButton.setTextColor(Color.argb(255, 120, 120,
                                    120));
                        }
                    }

                    return false;
                }
            };

            allButton.setOnTouchListener(allBtnTouchListener);
        }

        if (NetworkClient.getInstance().getDevices() != null) {
            for (int i = 0; i < NetworkClient.getInstance().getDevices().size(); i++) {
                View view = createView(NetworkClient.getInstance().getDevices()
                        .get(i));
                linearLayout.addView(view, 2 + i);

                view.setTag(i);
                view.setOnLongClickListener(longClickListener);
                view.setOnClickListener(clickListener);
            }
        }

        // With nothing selected, loop mode is dropped and the title shows the select-zone prompt.
        // A non-null selected-device name then overrides that title.
        if (!NetworkClient.getInstance().isAllDevicesSelected()
                && NetworkClient.getInstance().getSelectedDevice() == null) {
            isLoop = false;
            ((TextView)findViewById(R.id.textView1)).setText(Constants.SELECT_ZONE_STRING);
        }

        if (NetworkClient.getInstance().getSelectedDeviceName() != null) {
            TextView textView = (TextView)findViewById(R.id.textView1);
            textView.setText(NetworkClient.getInstance().getSelectedDeviceName());
        }
        refreshColorPlate();
        refreshLoopState();
    }

    /**
     * Builds one room tile: a 50 dp square photo (or the default image when the device has none),
     * the device name, and a 1 by 30 dp divider, laid out left to right.
     */
    private View createView(Device device) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout view = new LinearLayout(this);
        view.setLayoutParams(lp);

        view.setOrientation(LinearLayout.HORIZONTAL);

        // The MATCH_PARENT sizes are replaced right away by the fixed 50 dp width and height.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        vlp.width = calculateDpToPx(50);
        vlp.height = calculateDpToPx(50);

        ImageView roomImageView = new ImageView(this);
        roomImageView.setLayoutParams(vlp);
        roomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (device.getPhotoBytes() != null) {
            roomImageView.setImageBitmap(ResourceUtils.bytesToBitmap(device
                    .getPhotoBytes()));
        } else
        {
            roomImageView.setImageResource(R.drawable.room_photo_default);
        }

        roomImageView.setPadding(0, calculateDpToPx(10), 0, 0);

        ViewGroup.LayoutParams vlp2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv2 = new TextView(this);
        tv2.setLayoutParams(vlp2);
        tv2.setText(device.getName());
        tv2.setPadding(calculateDpToPx(10), calculateDpToPx(15),
                calculateDpToPx(10), 0);

        LinearLayout.LayoutParams vlp3 = new LinearLayout.LayoutParams(
                calculateDpToPx(1), calculateDpToPx(30));
        vlp3.setMargins(0, calculateDpToPx(10), calculateDpToPx(10), 0);
        View splitView = new View(this);
        splitView.setLayoutParams(vlp3);
        splitView.setBackgroundColor(Color.argb(150, 100, 100, 100));
        splitView.setPadding(0, calculateDpToPx(5), 0, 0);

        view.addView(roomImageView);
        view.addView(tv2);
        view.addView(splitView);

        return view;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. 10 dp at density 1.75 is 17.5,
     * plus 0.5 gives 18.
     */
    private int calculateDpToPx(int padding_in_dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int)(padding_in_dp * scale + 0.5f);
    }

    /**
     * A preset tap sends the preset number plus 8 with value 1, so preset 1 sends opcode 9.
     */
    private void sendNumData(String num) {
        NetworkData networkData = new NetworkData();
        networkData.setOpcode((byte)(Integer.parseInt(num) + 8));
        networkData.setOpvalue1((byte)1);
        sendNetworkData(networkData);
    }

    /**
     * Every command in this screen goes through here. If no devices have been found, the packet is
     * dropped and the incorrect-network toast is shown, unless it is already showing.
     */
    private void sendNetworkData(NetworkData networkData) {
        if (!NetworkClient.getInstance().isDevicesFound())
        {
            if (noConnectAppMsg == null)
                noConnectAppMsg = ToastUtils.createToast(this,
                        Constants.INCORRECT_NETWORK);

            if (!noConnectAppMsg.isShowing())
                noConnectAppMsg.show();
            return;
        }

        NetworkClient.getInstance().sendNetworkData(networkData);
    }

    /**
     * Saves devices and unregisters the connectivity receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        NetworkClient.getInstance().saveDevices();
        this.unregisterReceiver(networkStateReceiver);
    }

    /**
     * Called repeatedly while a stepper is held. It sends one step per call through the same tag
     * dispatch as the first press and clears the presets each time.
     */
    public class MyRepeatListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            int tag = Integer.parseInt(view.getTag().toString());
            HomeActivity.this.sendFunctionData(tag);
            HomeActivity.this.resetNumBtnState();
        }
    }
}
