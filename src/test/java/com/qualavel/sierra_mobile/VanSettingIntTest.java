/*
 * Robolectric tests that log a courier in, walk the van tracking-update flow from the main menu
 * into AWB collection, and check what reaches the server through Phone.server: its van scans,
 * courier records and call log. The helpers chain the screens in a fixed order. openCollect picks
 * a status and comment and saves, typeAwb adds one AWB and waits for the counter, and saveUpToMenu
 * saves and backs out of two screens so the menu finishes the upload and shows a toast. The last
 * two tests cover the international settings screen, opened from the side menu or straight after
 * login when a courier field is empty.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.ServerStandIn;
import standin.VanServices;

/** Station/van scan and international settings. */
@RunWith(RobolectricTestRunner.class)
public class VanSettingIntTest {

    /** The scanner app's part: answers the scan the activity started last, as its result. */
    private static void scan(Activity a, String barcode) {
        // Takes the intent the activity most recently started for a result and checks that it is
        // the scanner's SCAN action. It then answers that same request with RESULT_OK and a
        // SCAN_RESULT extra. Phone.idle lets the activity handle the result before the caller
        // asserts anything.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        Phone.idle();
    }

    private static String count(Activity collect) {
        // Reads the lbCount label as shown, for example "2" after two accepted AWBs.
        return ((TextView) collect.findViewById(R.id.lbCount)).getText().toString();
    }

    /** Menu - VanActivity (status, comment) - CollectAWBActivity up to Simpan. */
    private static CollectAWBActivity openCollect(MainMenu menu, int status, String comment) throws Exception {
        // Called with a null view, as a layout onClick handler would be.
        menu.buka_vanupdate(null);
        VanActivity van = Phone.follow(menu, VanActivity.class);
        ((Spinner) van.findViewById(R.id.tracking_status_menu_tracking_update)).setSelection(status);
        Phone.type(van, R.id.eComment_menu_tracking_update, comment);
        Phone.click(van, R.id.btsave_menu_tracking_update);
        // The collection screen is the one that VanActivity's save button started.
        return Phone.follow(van, CollectAWBActivity.class);
    }

    private static void typeAwb(CollectAWBActivity collect, String awb, String expectedCount) throws Exception {
        Phone.type(collect, R.id.eawb, awb);
        collect.btnok(null);
        // Waits until the loading bar has closed and the counter reads expectedCount. A refused
        // duplicate leaves the counter unchanged, so its expected count is the old one.
        Phone.waitUntil(() -> !Module.bar_module.isShowing() && count(collect).equals(expectedCount));
    }

    /** Simpan returns 209 through VanActivity to the menu, which sends save_van. */
    private static void saveUpToMenu(CollectAWBActivity collect, String expectedToast) throws Exception {
        Phone.click(collect, R.id.btsave);
        // The inner returnFrom goes back from the collection screen to VanActivity, and the outer
        // one goes from VanActivity to the menu. The menu only sees the result once both screens
        // are closed.
        Phone.returnFrom(Phone.returnFrom(collect));
        Phone.waitUntil(() -> expectedToast.equals(Phone.toast()));
    }

    @Test
    public void stationScanSendsTypedAndScannedAwbsWithStatusAndComment() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        CollectAWBActivity collect = openCollect(menu, 1, "Masuk van B 1234");
        // The typed AWB has leading, trailing and inner spaces, yet it is sent as "100000000011",
        // so the app strips the spaces before storing it.
        typeAwb(collect, " 1000 0000 0011 ", "1");
        collect.findViewById(R.id.eawb).performLongClick();          // long press starts the scanner
        scan(collect, "9622001100000000012345");                      // read by t_awb_setting rule 2
        Phone.waitUntil(() -> count(collect).equals("2"));
        saveUpToMenu(collect, "DATA SUCCESSFULLY UPLOADED");
        VanServices.Scan sent = Phone.server.van.scans.get(0);
        // The typed AWB comes first and the scanned one second, so the AWBs are sent in entry
        // order.
        assertEquals(List.of("100000000011", "100000000012"), sent.awbs());
        // Spinner position 1, chosen in openCollect, is sent as status "CIP".
        assertEquals("CIP", sent.status());
        assertEquals("Masuk van B 1234", sent.comment());
        assertEquals("KURIR01", sent.courier());
        assertEquals("CIP", Phone.server.lastTracking("100000000012"));

        // ScannerRevampActivity, started for a result, scans once and returns 101 with the text.
        menu.startActivityForResult(new Intent(menu, ScannerRevampActivity.class), 7);
        ScannerRevampActivity scanner = Phone.follow(menu, ScannerRevampActivity.class);
        // This scanner also starts the SCAN intent on its own, which the scan helper checks.
        scan(scanner, "100000000013");
        assertTrue(scanner.isFinishing());
        assertEquals(101, shadowOf(scanner).getResultCode());
        assertEquals("100000000013", shadowOf(scanner).getResultIntent().getStringExtra("string_barcode"));
    }

    @Test
    public void emptyAndDuplicateAwbsAreRefusedAndAServerRefusalIsShown() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        CollectAWBActivity collect = openCollect(menu, 0, "");
        // Input made only of spaces is refused with a toast.
        Phone.type(collect, R.id.eawb, "  ");
        collect.btnok(null);
        assertEquals("Input tidak boleh kosong!", Phone.toast());
        typeAwb(collect, "100000000011", "1");
        // Typing the same AWB again leaves the count at 1.
        typeAwb(collect, "100000000011", "1");
        assertEquals("duplicate awb 100000000011!", Phone.toast());
        typeAwb(collect, "123456789012", "2");                        // unknown to the server
        saveUpToMenu(collect, "Fail to Save\nAWB 123456789012 not found");
        // One unknown AWB fails the whole save, so no scan at all is recorded.
        assertTrue(Phone.server.van.scans.isEmpty());
    }

    @Test
    public void anUploadWithoutAConnectionIsShownAsAFailure() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        CollectAWBActivity collect = openCollect(menu, 0, "");
        typeAwb(collect, "100000000011", "1");
        // The URL is changed only after the AWB has been typed, so just the save goes to a port
        // that refuses connections.
        Module.url_siera_service = "http://127.0.0.1:1/siera_service.php";   // the network fails
        saveUpToMenu(collect, "Fail to Save\nError Sending Data !");
        // The loading bar is closed even when the upload fails.
        assertFalse(Module.bar_module.isShowing());
    }

    @Test
    public void internationalSettingsFromTheSideMenuAreSavedAndTheScreenCloses() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        menu.go_menu(null);
        LeftSide side = Phone.follow(menu, LeftSide.class);
        Phone.click(side, R.id.btnSettingInternational);
        SettingInt setting = Phone.follow(side, SettingInt.class);
        // The field is prefilled from the logged-in courier's record.
        assertEquals("INT-0001", ((TextView) setting.findViewById(R.id.txtIDfedex)).getText().toString());
        Phone.type(setting, R.id.txtIDfedex, "INT-0777");
        Phone.type(setting, R.id.txtSignatureRecord, "SIG-0777");
        Phone.type(setting, R.id.txtRouteNumber, "R-777");
        setting.update_click(null);
        AlertDialog done = waitForDialog("Data tersimpan.");
        // Pressing the dialog's positive button is what closes the settings screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(setting.isFinishing());
        ServerStandIn.Courier c = Phone.server.couriers.get("KURIR01");
        assertEquals(List.of("INT-0777", "SIG-0777", "R-777"), List.of(c.intlId, c.signatureRecord, c.routeNumber));
        // The new values are stored both on the server and in the Module fields.
        assertEquals(List.of("INT-0777", "SIG-0777", "R-777"), List.of(Module.fedex_id, Module.signature_record, Module.fxRouteNumber));
    }

    @Test
    public void menuOpensSettingsWhileAFieldIsEmptyAndBackAndSaveAreRefusedUntilFilled() throws Exception {
        Activity login = Phone.start();
        // The route number is cleared before login, so the menu opens SettingInt by itself without
        // any click (see the follow below).
        Phone.server.couriers.get("KURIR01").routeNumber = "";
        Phone.type(login, R.id.eLogin, "KURIR01");
        Phone.type(login, R.id.ePwd, "Rahasia01");
        Phone.click(login, R.id.btlogin);
        MainMenu menu = Phone.follow(login, MainMenu.class);
        SettingInt setting = Phone.follow(menu, SettingInt.class);
        // Back is refused with a dialog while any of the three fields is empty.
        setting.back(null);
        assertEquals("Mohon isi Fedex ID, Route No & Signature Record.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(setting.isFinishing());
        // Taking the call count first proves that a refused save makes no server call.
        int calls = Phone.server.calls.size();
        setting.update_click(null);
        assertEquals("Mohon isi Route Number", Phone.toast());
        assertEquals(calls, Phone.server.calls.size());
        Phone.type(setting, R.id.txtRouteNumber, "R-202");
        setting.update_click(null);
        waitForDialog("Data tersimpan.");
        assertEquals("R-202", Phone.server.couriers.get("KURIR01").routeNumber);
        setting.back(null);                                           // now passes
        assertTrue(setting.isFinishing());
    }

    private static AlertDialog waitForDialog(String message) throws InterruptedException {
        // Phone.dialog looks up the dialog by its message, and the result is cast to AlertDialog
        // so callers can reach its buttons.
        return (AlertDialog) Phone.dialog(message);
    }
}
