/*
 * Drives the three switches on the settings screen (Set WiFi, Direct Connect and Reload) through
 * their dialogs, and checks the command lines each controller receives; it also decodes router
 * scan replies directly. Set WiFi opens RouterListActivity, which asks the controller for its
 * routers and lists them. On a choice it sends the SSID, key, mode and network lines, then AT+Z.
 * The results travel from the list to settings to home through receiveResult, and home then shows
 * a message and scans again. started checks the request code and class of the next started
 * activity, dialog finds a showing alert by its message, click presses a button and runs the main
 * looper, and wifi sets the SSID that WifiManager reports.
 */
package com.dalvirix;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvirix.Utils.Utils;
import com.dalvirix.mainModuels.HomeActivity;
import com.dalvirix.mainModuels.R;
import com.dalvirix.mainModuels.RouterListActivity;
import com.dalvirix.mainModuels.SettingsActivity;
import com.dalvirix.models.Router;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

public class SettingsTest extends AppTest {
    /**
     * Exact texts of the dialogs and messages the app shows; dialog and messages match them with
     * equals, so any change in wording breaks the tests.
     */
    private static final String CONNECTED = "Is your mobile device connected to the RGB(W) controller?";
    private static final String SURE = "Restore to factory settings. Are you sure?";
    private static final String RESTORED = "WiFi parameters successfully restored to factory settings."
            + " Connect your mobile device to the Niko RGB WiFi network.";
    private static final String NONE = "No RGB(W) controller found. Connect to the correct WiFi network.";

    @Test
    public void setWifiConnectsTheControllerToTheChosenRouter() {
        HomeActivity home = startHome();
        ActivityController<SettingsActivity> settings = settings(home);
        Switch setWifi = settings.get().findViewById(R.id.SetWIFI);
        setWifi.performClick();
        // Answering NO leaves the switch off and starts no activity.
        click(dialog(CONNECTED), BUTTON_NEGATIVE);
        assertFalse(setWifi.isChecked());
        assertNull(shadowOf(settings.get()).getNextStartedActivityForResult());

        ActivityController<RouterListActivity> list = routers(settings.get());
        ListView listView = list.get().findViewById(R.id.listView1);
        // Rows appear in scan order, with the SSID as title and the security as info; only the
        // open router's row, at index 1, has no image.
        assertEquals("HomeNet", text(listView.getChildAt(0), R.id.title));
        assertEquals("WPA2PSK/AES", text(listView.getChildAt(0), R.id.info));
        assertEquals("GuestOpen", text(listView.getChildAt(1), R.id.title));
        assertEquals("Office", text(listView.getChildAt(2), R.id.title));
        assertNotNull(((ImageView) listView.getChildAt(0).findViewById(R.id.img)).getDrawable());
        assertNull(((ImageView) listView.getChildAt(1).findViewById(R.id.img)).getDrawable());
        assertNotNull(((ImageView) listView.getChildAt(2).findViewById(R.id.img)).getDrawable());

        list.pause().resume(); // the user looks away before choosing
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please input password", shadowOf(password).getTitle().toString());
        ((EditText) shadowOf(password).getView()).setText("secret 1");
        click(password, BUTTON_POSITIVE);
        finished(list);
        List<String> commands = controllers.commands(ZONE1);
        // The slice runs from the SSID line to the first AT+Z, so it also proves nothing else was
        // sent in between.
        assertEquals(List.of("AT+WSSSID=HomeNet", "AT+WSKEY=WPA2PSK,AES,secret 1", "AT+WMODE=STA",
                "AT+NETP=UDP,SERVER,8899,10.10.10.1", "AT+Z"),
                commands.subList(commands.indexOf("AT+WSSSID=HomeNet"), commands.indexOf("AT+Z") + 1));
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());

        // Settings has to finish on the list's OK result; its own result is then passed on to
        // home.
        shadowOf(settings.get()).receiveResult(list.getIntent(), Activity.RESULT_OK,
                shadowOf(list.get()).getResultIntent());
        assertTrue(settings.get().isFinishing());
        // The count is taken before home gets the result, so the wait below shows that home's
        // handling starts a new scan.
        int scans = controllers.discoveries();
        shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings.get()).getResultCode(),
                shadowOf(settings.get()).getResultIntent());
        assertNotNull(dialog("RGB(W) controller successfully connected to your network."
                + " Now connect your mobile device to your network."));
        waitUntil(() -> controllers.discoveries() > scans);

        // An open router needs no password.
        list = routers(settings(home).get());
        listView = list.get().findViewById(R.id.listView1);
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        finished(list);
        commands = controllers.commands(ZONE1);
        // An open router sends OPEN,NONE with an empty password; only the three lines after the
        // SSID are compared.
        assertEquals(List.of("AT+WSSSID=GuestOpen", "AT+WSKEY=OPEN,NONE,", "AT+WMODE=STA"),
                commands.subList(commands.indexOf("AT+WSSSID=GuestOpen"),
                        commands.indexOf("AT+WSSSID=GuestOpen") + 3));
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
    }

    @Test
    public void directConnectRenamesTheControllersNetworkOrClosesSettings() {
        SettingsActivity settings = settings(startHome()).get();
        Switch direct = settings.findViewById(R.id.DirectConnectWIFI);
        // On a network with this SSID, the switch opens the rename dialog; on HomeNet below, it
        // asks the CONNECTED question instead.
        wifi("NIKO RGB 1");
        direct.performClick();
        assertFalse(direct.isChecked());
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Change your SSID:", shadowOf(rename).getTitle().toString());
        // The decor view stays attached while the dialog is showing, so it shows whether the
        // dialog was dismissed.
        View window = rename.getWindow().getDecorView();
        click(rename, BUTTON_POSITIVE);
        // An empty SSID gives a message and keeps the dialog open.
        assertEquals(List.of("Please input SSID"), messages(settings));
        assertTrue(window.isAttachedToWindow());
        // Moves the main looper clock on 3 seconds so that delayed work from the first attempt
        // runs before the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ((EditText) shadowOf(rename).getView()).setText("My Lights");
        click(rename, BUTTON_POSITIVE);
        assertFalse(window.isAttachedToWindow());
        waitUntil(() -> messages(settings).contains("Successfully change your SSID!")
                && controllers.commands(ZONE1).size() > 1);
        // The rename goes to the first controller only; the second receives no command.
        assertEquals(List.of("AT+WAP=11BGN,My Lights,Auto", "AT+Z"), controllers.commands(ZONE1).subList(0, 2));
        assertEquals(List.of(), controllers.commands(ZONE2));

        // after a look at the router list
        ActivityController<RouterListActivity> list = routers(settings);
        // Closes the router list with its imageButton1, then destroys it before direct connect is
        // tried again.
        tap(list.get().findViewById(R.id.imageButton1));
        list.pause().stop().destroy();
        wifi("HomeNet");
        direct.performClick();
        int scans = controllers.discoveries();
        // YES here closes settings and leads to a new scan.
        click(dialog(CONNECTED), BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        settle(2000); // the scan's reply window ends and its result is handled
        assertTrue(controllers.discoveries() > scans);
    }

    @Test
    public void reloadRestoresEveryControllerOnTheSubnet() {
        ActivityController<SettingsActivity> controller = settings(startHome());
        SettingsActivity settings = controller.get();
        Switch reload = settings.findViewById(R.id.Reload);
        reload.performClick();
        // Counted after the switch is clicked but before YES, so only scans started by the
        // confirmation count.
        int scans = controllers.discoveries();
        click(dialog(SURE), BUTTON_POSITIVE);
        assertFalse(reload.isChecked());
        // Reload first scans, then sends AT+RELD to each controller found, here both zones.
        waitUntil(() -> dialog(RESTORED) != null);
        assertTrue(controllers.discoveries() > scans);
        assertEquals(List.of("AT+RELD"), controllers.commands(ZONE1));
        assertEquals(List.of("AT+RELD"), controllers.commands(ZONE2));

        controllers.stop();
        reload.performClick();
        click(dialog(SURE), BUTTON_POSITIVE);
        // With no controller answering, the same action ends in the not-found message.
        waitUntil(() -> messages(settings).contains(NONE));

        // the screen lock goes when the screen stops, however often it came back
        controller.pause().resume().pause().stop();
        // getLatestWakeLock returns the most recently created wake lock; it must be released by
        // stop even after repeated pause and resume.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void scanRepliesDecodeIntoOpenAndSecuredRouters() {
        // A reply with only the header line decodes to null, not to an empty list.
        assertNull(Utils.decodeRouters("+ok=\nCh,SSID,BSSID,Security,Indicator\n"));
        // The first row's SSID contains a comma and is still read as one field. The CRLF ending
        // and the +ok line are skipped. OPEN/NONE counts as open, while WEP and OPEN/WEP do not.
        List<Router> routers = Utils.decodeRouters("+ok=\nCh,SSID,BSSID,Security,Indicator\n"
                + "1,Cafe, Bar,AA:01,OPEN/NONE,80\r\n+ok\n3,Old,AA:02,WEP,20\n9,Lab,AA:03,OPEN/WEP,10\n");
        assertEquals(3, routers.size());
        assertEquals("Cafe, Bar", routers.get(0).getSSID());
        assertEquals("AA:01", routers.get(0).getMAC());
        assertTrue(routers.get(0).isOpen());
        assertEquals("WEP", routers.get(1).getSecurity1());
        assertFalse(routers.get(1).isOpen());
        assertFalse(routers.get(2).isOpen());
    }

    /** Opens the settings from the home screen's settings button. */
    private static ActivityController<SettingsActivity> settings(HomeActivity home) {
        // ImageButton06 on home starts settings with request code 4.
        tap(home.findViewById(R.id.ImageButton06));
        return started(home, 4, SettingsActivity.class);
    }

    /** Set WiFi, YES: the router list, once the controller's routers show. */
    private ActivityController<RouterListActivity> routers(SettingsActivity settings) {
        // Counts the commands already sent, so the wait below looks only at commands this call
        // causes.
        int sent = controllers.commands(ZONE1).size();
        ((Switch) settings.findViewById(R.id.SetWIFI)).performClick();
        click(dialog(CONNECTED), BUTTON_POSITIVE);
        assertFalse(((Switch) settings.findViewById(R.id.SetWIFI)).isChecked());
        // Settings starts the router list with request code 3.
        ActivityController<RouterListActivity> list = started(settings, 3, RouterListActivity.class);
        waitUntil(() -> controllers.commands(ZONE1).subList(sent, controllers.commands(ZONE1).size())
                .containsAll(List.of("AT+", "AT+WSCAN")));
        // the routers come in; the user chooses well after the keep-alive
        settle(1300);
        ListView listView = list.get().findViewById(R.id.listView1);
        // The list stays empty until the main looper clock moves on 5 seconds; then all three
        // routers fill the adapter and each gets a row view.
        assertNull(listView.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals(3, listView.getChildCount());
        return list;
    }

    /** Waits for the list to finish and its last AT+Z to go out, then closes it. */
    private void finished(ActivityController<RouterListActivity> list) {
        // Waits for an AT+Z that comes after the last AT+WMODE=STA, so an AT+Z left over from an
        // earlier choice cannot satisfy the wait.
        waitUntil(() -> list.get().isFinishing() && controllers.commands(ZONE1).lastIndexOf("AT+Z")
                > controllers.commands(ZONE1).lastIndexOf("AT+WMODE=STA"));
        list.pause().stop().destroy();
    }

    private static <T extends Activity> ActivityController<T> started(Activity parent, int code, Class<T> type) {
        // Taking the next started activity removes it from the shadow's queue, so each started
        // activity can be taken once.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(code, next.requestCode);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, next.intent).setup();
    }

    /** The showing dialog with this message. */
    private static AlertDialog dialog(String message) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is an AlertDialog subclass and is skipped; String.valueOf turns a
            // missing message into "null", which matches none of the texts.
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post work to the main thread, so the looper runs it before the
        // caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void wifi(String ssid) {
        // Sets the SSID that the app's WifiManager reports, which decides which dialog the Direct
        // Connect switch shows.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }
}
