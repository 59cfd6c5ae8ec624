/*
 * Runs end-to-end pickup flows under Robolectric. The courier logs in, the poller stores bookings
 * BK7001 and BK7002, and each test walks the screens from the inbox or the delivery list through
 * acceptance, arrival, and a done or failed outcome. Phone.follow and Phone.returnFrom chain the
 * activities, while accept and turned rebuild a started screen from saved state, as a rotation
 * would. Results are checked in three places: Module.db rows read by value, ServerStandIn's
 * recorded pickups, failures, updates and routes, and the texts on screen. Each test begins with
 * login, which restarts the app through Phone.start and resets the Module statics it sets.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import standin.PickupServices;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PickupTest {

    /**
     * Computed once when the class loads, so a run that crosses midnight still uses the earlier
     * date.
     */
    static final String TODAY = LocalDate.now().toString();

    /** Log-in as Phone.login does, with the bookings' windows set within today first; the poller stores them. */
    static MainMenu login() throws Exception {
        Activity login = Phone.start();
        // Each window is widened to cover all of today, 00:00:00 to 23:59:59, after Phone.start
        // has made the new server.
        for (ServerStandIn.Pickup p : Phone.server.pickups) {
            p.start = TODAY + " 00:00:00";
            p.end = TODAY + " 23:59:59";
        }
        Phone.type(login, R.id.eLogin, "KURIR01");
        Phone.type(login, R.id.ePwd, "Rahasia01");
        Phone.click(login, R.id.btlogin);
        MainMenu menu = Phone.follow(login, MainMenu.class);
        // Every test starts from both bookings stored; counting distinct booking numbers keeps two
        // BK7001 rows from passing as the pair.
        Phone.waitUntil(() -> value("select count(distinct pup_booking_no) from t_list_pickup where pup_booking_no in ('BK7001','BK7002')").equals("2"));
        return menu;
    }

    static String value(String sql, String... args) {
        Cursor c = Module.db.rawQuery(sql, args);
        // Gives null when the query returns no row, unlike PickupInboxTest.value, which throws.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** The inbox (Kotak Masuk) after its refresh, and the booking's row. */
    static InformasiPickup fromInbox(MainMenu menu, String booking) throws Exception {
        // Calls the menu's inbox handler directly with a null view.
        menu.pickup_notification(null);
        Pemberitahuan inbox = Phone.follow(menu, Pemberitahuan.class);
        ListView rows = inbox.findViewById(R.id.dataListBerita);
        int[] at = {-1};
        // The row is searched for only once Module.bar_module has closed, so the index comes from
        // the refreshed list; at[0] carries it out of the lambda.
        Phone.waitUntil(() -> !Module.bar_module.isShowing() && (at[0] = row(rows, booking, "isi_pemberitahuan")) >= 0);
        // Position and id both carry the found index; no row view is passed.
        rows.performItemClick(null, at[0], at[0]);
        return Phone.follow(inbox, InformasiPickup.class);
    }

    static int row(ListView rows, String booking, String key) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (String.valueOf(((java.util.Map<?, ?>) rows.getAdapter().getItem(i)).get(key)).contains(booking)) return i;
        return -1;
    }

    /** "Ambil" on the information screen, the phone turned, and "Yes" on Pickup or PickupIRX; back on the refilled screen. */
    static void accept(InformasiPickup info, Class<? extends Activity> screen) throws Exception {
        // "Ambil" starts Pickup or PickupIRX; turned rebuilds it through recreate before
        // pickup_pesanan asks for confirmation.
        Phone.click(info, R.id.btnAmbil);
        Activity pickup = turned(info, screen);
        if (pickup instanceof Pickup) ((Pickup) pickup).pickup_pesanan(null);
        else ((PickupIRX) pickup).pickup_pesanan(null);
        // btn1 on the newest dialog is the "Yes" that confirms the pickup.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        Phone.waitUntil(pickup::isFinishing);
        // The screen was built here, not by Phone.follow, so no parent was recorded; its result
        // and its own start intent go to info by hand.
        shadowOf(info).receiveResult(pickup.getIntent(), shadowOf(pickup).getResultCode(), shadowOf(pickup).getResultIntent());
        Phone.idle();
    }

    /** The screen `from` starts next, made again from its saved state as when the phone is turned. */
    static <T extends Activity> T turned(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        Phone.waitUntil(() -> (next[0] = Phone.started(from)) != null);
        // setup runs create, start and resume; recreate then saves state and builds a new
        // instance, and get returns that rebuilt screen.
        T made = Robolectric.buildActivity(screen, next[0]).setup().recreate().get();
        Phone.idle();
        return made;
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    static String shown(Activity a) {
        // All visible texts joined as one list string, used both for contains checks and as the
        // failure message.
        return Phone.texts(a.getWindow().getDecorView()).toString();
    }

    @Test
    public void pickupIsAcceptedFromTheInboxAndItsPackagesTickedTypedOrScanned() throws Exception {
        MainMenu menu = login();
        InformasiPickup info = fromInbox(menu, "BK7001");
        assertTrue(shown(info), shown(info).contains("Pak Slamet"));
        // Stays hidden until the booking is accepted; it is checked again as visible after accept.
        assertEquals(View.GONE, info.findViewById(R.id.btnSudahSampai).getVisibility());
        info.call_click(null);
        // The call button starts an intent whose data is a tel: URI for the booking's phone
        // number.
        assertEquals("tel:081300007001", Phone.started(info).getDataString());

        info.list_paket_click(null);
        InformasiPickupDetail list = Phone.follow(info, InformasiPickupDetail.class);
        Phone.type(list, R.id.edcari, "PKG-1");
        // The typed code marks its package; the stored row for awb 300000007011 then reads "pup".
        Phone.click(list, R.id.btnlistpaket);
        String status = "select pup_status from t_list_pickup_detail where awb=?";
        assertEquals("pup", value(status, "300000007011"));
        Phone.click(list, R.id.btnlistpaket);                              // the same code again: no new row
        assertEquals("2", value("select count(*) from t_list_pickup_detail where pup_booking_no = 'BK7001'"));

        list.scanner_onoff(null);                                         // no scanner app: the download offer
        assertEquals("Install Barcode Scanner?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        // With no scanner app, only the offer dialog appears and nothing is started.
        assertNull(Phone.started(list));
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        // Registering CaptureActivity with a SCAN filter in the default category lets the app's
        // scan intent resolve, so the second press starts it.
        shadowOf(list.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(list.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        list.scanner_onoff(null);
        Intent asked = Phone.started(list);
        assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
        // The scan comes back as RESULT_OK with a SCAN_RESULT extra naming the second package's
        // awb.
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "300000007012"));
        Phone.idle();
        assertEquals("pup", value(status, "300000007012"));
        list.back(null);
        // returnFrom waits for the list to finish and hands its result to info, which Phone.follow
        // recorded as its parent.
        Phone.returnFrom(list);

        accept(info, Pickup.class);
        // After acceptance the screen shows PICKUP with two packages, the arrived button appears,
        // and a t_delivery_record row keyed by the booking holds its cod_value.
        assertEquals("PICKUP", ((TextView) info.findViewById(R.id.lbStatus)).getText().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.lbTotalPaket)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnSudahSampai).getVisibility());
        assertEquals(55000.0, Double.parseDouble(value("select cod_value from t_delivery_record where awb='BK7001'")), 0);

        // The inbox's refresh and the next poll keep the accepted booking once, and raise no new pickup.
        ((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        menu.pickup_notification(null);
        Pemberitahuan inbox = Phone.follow(menu, Pemberitahuan.class);
        ListView rows = inbox.findViewById(R.id.dataListBerita);
        Phone.waitUntil(() -> !Module.bar_module.isShowing());
        ListAdapter before = rows.getAdapter();
        Phone.click(inbox, R.id.btnRefresh);
        // Waits for both a new adapter and the bar to close, so the counts are taken after the
        // refresh has stored its data.
        Phone.waitUntil(() -> rows.getAdapter() != before && !Module.bar_module.isShowing());
        // Runs one poll of the timer task; get blocks until it ends, and idle runs what it posted
        // to the main looper.
        menu.new pickup_notifTimerAsync().execute().get();
        Phone.idle();
        // One query folds three counts into one string, so a duplicate in any table shows in the
        // message, e.g. "2 notice, 1 pickup, 2 packages".
        assertEquals("1 notice, 1 pickup, 2 packages", value("select (select count(*) from t_pemberitahuan where isi_pemberitahuan like '%BK7001%')"
                + " || ' notice, ' || (select count(*) from t_list_pickup where pup_booking_no = 'BK7001')"
                + " || ' pickup, ' || (select count(*) from t_list_pickup_detail where pup_booking_no = 'BK7001') || ' packages'"));
        // All notifications were cancelled first, so a match here could only come from the refresh
        // or the poll just run.
        assertNull(PickupInboxTest.notification("Ada permintaan pickup baru untuk anda"));

        // The package list turned in an Indonesian locale keeps its booking and shows fees grouped
        // by dots; an empty rate for an added package changes nothing.
        Locale locale = Locale.getDefault();
        // The default locale is switched for this block; finally restores it for the tests that
        // run after in the same JVM.
        Locale.setDefault(new Locale("in", "ID"));
        try {
            info.list_paket_click(null);
            InformasiPickupDetail again = turned(info, InformasiPickupDetail.class);
            assertEquals(View.VISIBLE, again.findViewById(R.id.layout_atas2).getVisibility());
            ListView pkgs = again.findViewById(R.id.listDetail);
            // In this locale 25000 is grouped with a dot as "Rp. 25.000".
            assertEquals("Rp. 25.000", ((TextView) pkgs.getAdapter().getView(0, null, pkgs).findViewById(R.id.lbbiaya)).getText().toString());
            Phone.type(again, R.id.edcari, "PKG-9");
            Phone.click(again, R.id.btnlistpaket);
            // Typing PKG-9 adds a third row at index 2; clicking its data layout opens the item
            // menu.
            pkgs.getAdapter().getView(2, null, pkgs).findViewById(R.id.laydata).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);     // "Update Rate"
            AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) ((ViewGroup) shadowOf(rate).getView()).getChildAt(0)).setText("");
            // Confirming with the rate field emptied leaves the row at "Rp. 0".
            rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Phone.idle();
            assertEquals("Rp. 0", ((TextView) pkgs.getAdapter().getView(2, null, pkgs).findViewById(R.id.lbbiaya)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theNextPollTellsOfAnAcceptedPickupReadyWithinTheHour() throws Exception {
        MainMenu menu = login();
        ServerStandIn.Pickup p = pickup("BK7001");                        // now ready in 30 minutes (and 30 s)
        p.end = p.updatedAt = LocalDateTime.now().plusSeconds(1830).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The poll stores the new end time before the booking is opened and accepted.
        menu.new pickup_notifTimerAsync().execute().get();                 // the timer's poll stores it
        InformasiPickup info = fromInbox(menu, "BK7001");
        accept(info, Pickup.class);
        info.back(null);                                                   // its own screen closed
        // A second poll after acceptance, with the info screen closed, should post a notice naming
        // the booking and 30 minutes.
        menu.new pickup_notifTimerAsync().execute().get();
        Phone.idle();
        assertNotNull(PickupInboxTest.notification("Pickup untuk booking BK7001 siap diambil dalam waktu 30 menit"));
    }

    @Test
    public void failedPickupWithANewDateIsQueuedThenUploadedFromTheDeliveryList() throws Exception {
        MainMenu menu = login();
        accept(fromInbox(menu, "BK7001"), Pickup.class);
        ServerStandIn.Day day = Phone.server.day("KURIR01", TODAY);
        // Both approvals are set on the server for the courier's day before the delivery list is
        // opened.
        day.approvals.put("security", new ServerStandIn.Approval("security", "SEC01", "now"));
        day.approvals.put("supervisor", new ServerStandIn.Approval("supervisor", "SPV01", "now"));
        InformasiPickup info = fromDeliveries(menu, InformasiPickup.class);
        info.sudah_sampai(null);
        PickupKonfirmasi arrived = Phone.follow(info, PickupKonfirmasi.class);
        arrived.gagal_pengiriman(null);
        PickupSudahDiterima failed = Phone.follow(arrived, PickupSudahDiterima.class);

        ServerStandIn.Pickup known = pickup("BK7001");                    // first the server no longer knows it
        // The old index is kept so the booking can be put back in the same place, keeping the
        // list's order.
        int at = Phone.server.pickups.indexOf(known);
        Phone.server.pickups.remove(known);
        failed.reschedule_click(null);
        ReschedulePickUpActivity unknown = Phone.follow(failed, ReschedulePickUpActivity.class);
        Phone.waitUntil(() -> "Booking BK7001 tidak ditemukan".equals(Phone.toast()));
        Phone.server.pickups.add(at, known);
        unknown.kembali(null);
        Phone.returnFrom(unknown);
        failed.reschedule_click(null);
        ReschedulePickUpActivity again = Phone.follow(failed, ReschedulePickUpActivity.class);
        // The cut-off time filling in shows the lookup has finished; the postal code comes from
        // the same booking.
        Phone.waitUntil(() -> ((TextView) again.findViewById(R.id.ePUPCutOffTime)).getText().toString().equals("17:00"));
        assertEquals("12930", ((TextView) again.findViewById(R.id.eKodePosPUP)).getText().toString());
        String tomorrow = LocalDate.now().plusDays(1).toString();
        Phone.type(again, R.id.eTanggalPUP, tomorrow);
        Phone.type(again, R.id.eJamPUP, "09:30");
        Phone.type(again, R.id.eOfficeClosedTime, "16:00");
        // simpan finishes the screen; returnFrom hands the chosen date and time back to the
        // failure screen, which shows them.
        again.simpan(null);
        Phone.returnFrom(again);
        assertEquals(tomorrow + " 09:30", ((TextView) failed.findViewById(R.id.lbReschedule)).getText().toString());

        Phone.click(failed, R.id.btnSimpan);                               // no name yet
        assertEquals("Mohon isi nama!", Phone.toast());
        Phone.type(failed, R.id.eNama, "Satpam Joko");
        Phone.type(failed, R.id.eKomentar, "Kantor tutup");
        // The signature pad is the first child of layout_ttd; a down then a move event draw a
        // stroke on it.
        View pad = ((ViewGroup) failed.findViewById(R.id.layout_ttd)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 80, 40, 0));
        Phone.click(failed, R.id.btnSimpan);
        yes();
        // returnFrom climbs parent by parent until it reaches MainMenu.
        Activity up = Phone.returnFrom(failed);
        while (!(up instanceof MainMenu)) up = Phone.returnFrom(up);
        PickupServices pickups = Phone.server.pickup;
        // The wait ends once no queued upload is running and the server's first failure arrived
        // signed.
        Phone.waitUntil(() -> !Module.is_sending_data_tertunda && !pickups.failures.isEmpty() && pickups.failures.get(0).signed);

        PickupServices.Failure f = pickups.failures.get(0);
        // The fields are joined with spaces to compare in one assertion; "Y" is the reschedule
        // field.
        assertEquals("BK7001 BAAM Satpam Joko Kantor tutup Y " + tomorrow + " 09:30 16:00",
                String.join(" ", f.booking, f.status, f.signer, f.comment, f.reschedule, f.newDate, f.newTime, f.officeClosed));
        // The server now holds the booking as failed, with the new date and time as its ready
        // time.
        assertEquals("failed " + tomorrow + " 09:30", pickup("BK7001").status + " " + pickup("BK7001").readyTime);
        // The local t_pickup_fail row reads flag_send "Y" after the upload.
        assertEquals("Y", value("select flag_send from t_pickup_fail where booking_code='BK7001'"));

        PickupSudahDiterima view = fromDeliveries(menu, PickupSudahDiterima.class);   // the view mode
        assertEquals("Satpam Joko", ((TextView) view.findViewById(R.id.eNama)).getText().toString());
        // In view mode the save button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.btnSimpan).getVisibility());
    }

    static <T extends Activity> T fromDeliveries(MainMenu menu, Class<T> next) throws Exception {
        menu.buka_pengiriman(null);
        Pengiriman list = Phone.follow(menu, Pengiriman.class);
        ListView rows = list.findViewById(R.id.list_awb);
        // In the delivery list, each item keeps the booking under the "awb" key.
        int i = row(rows, "BK7001", "awb");
        rows.performItemClick(null, i, i);
        return Phone.follow(list, next);
    }

    static ServerStandIn.Pickup pickup(String booking) {
        return Phone.server.pickups.stream().filter(p -> p.booking.equals(booking)).findFirst().get();
    }

    @Test
    public void irxPickupFailsOnTheMapScreenThroughUpdatePickup() throws Exception {
        MainMenu menu = login();
        InformasiPickup info = fromInbox(menu, "BK7002");
        accept(info, PickupIRX.class);
        ((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        menu.new pickup_notifTimerAsync().execute().get();                 // the next poll raises no new pickup
        Phone.idle();
        assertNull(PickupInboxTest.notification("Ada permintaan pickup baru untuk anda"));
        assertEquals("PICKUP_IRX", ((TextView) info.findViewById(R.id.lbStatus)).getText().toString());
        info.sudah_sampai(null);
        PickupKonfirmasiIRX arrived = Phone.follow(info, PickupKonfirmasiIRX.class);
        assertEquals(2, arrived.myMap.getMarkers().size());                 // the log-in position and you, once the map is ready
        arrived.gagal_pengiriman(null);
        PickupGagalDiterimaIRX failed = Phone.follow(arrived, PickupGagalDiterimaIRX.class);
        // Confirming the update starts Pengiriman and sets the server's status to "failed".
        failed.perbarui_click(null);
        yes();
        Intent[] list = new Intent[1];
        Phone.waitUntil(() -> (list[0] = Phone.started(failed)) != null);
        assertEquals(Pengiriman.class.getName(), list[0].getComponent().getClassName());
        assertEquals("failed", pickup("BK7002").status);

        // Type and tracking status are concatenated in one query to compare in one assertion.
        assertEquals("PICKUP_IRX_FAILED BAAM", value("select type_record || ' ' || tracking_status_id from t_delivery_record where awb='BK7002'"));
        // The first recorded update carries mode PickupGagalIRX and status BAAM.
        assertEquals("PickupGagalIRX BAAM", Phone.server.pickup.updates.get(0).mode() + " " + Phone.server.pickup.updates.get(0).status());

        // Back on the map screen: the position history (log-in, then the failure) and its routes,
        // drawn over the first drawing (its log-in marker stays).
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(arrived);
        // A pause then a resume makes the map screen draw its position history again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(arrived);
        // Two routes give two polylines; the markers count 2 from the first drawing plus the
        // log-in and failure positions, 4 in all, and the server saw 2 route requests.
        Phone.waitUntil(() -> arrived.myMap.getPolylines().size() == 2);
        assertEquals(4, arrived.myMap.getMarkers().size());
        assertEquals(2, Phone.server.routes.size());
    }

    @Test
    public void donePickupsAreReportedThroughUpdatePickup() throws Exception {
        MainMenu menu = login();
        InformasiPickup info = fromInbox(menu, "BK7001");
        accept(info, Pickup.class);
        info.sudah_sampai(null);
        PickupKonfirmasi arrived = Phone.follow(info, PickupKonfirmasi.class);
        arrived.sudah_terima(null);
        PickupSudahDiterima done = Phone.follow(arrived, PickupSudahDiterima.class);
        // On the done path the failure section is hidden.
        assertEquals(View.GONE, done.findViewById(R.id.layout_gagal).getVisibility());
        Phone.click(done, R.id.btnSimpan);
        yes();
        Phone.returnFrom(done);
        // Returning from the done screen also finishes the arrival screen.
        assertTrue(arrived.isFinishing());
        assertEquals("PICKUP_SUCCESS", value("select type_record from t_delivery_record where awb='BK7001'"));
        assertEquals("done", pickup("BK7001").status);

        // BK7002 takes the IRX path: sudah_terima leads to PickupGagalDiterimaIRX, where perbarui
        // reports the success.
        InformasiPickup irx = fromInbox(menu, "BK7002");
        accept(irx, PickupIRX.class);
        irx.sudah_sampai(null);
        PickupKonfirmasiIRX there = Phone.follow(irx, PickupKonfirmasiIRX.class);
        there.sudah_terima(null);
        PickupGagalDiterimaIRX ok = Phone.follow(there, PickupGagalDiterimaIRX.class);
        ok.perbarui_click(null);
        yes();
        // Polled until the server shows "done" and the local row records PICKUP_IRX_SUCCESS.
        Phone.waitUntil(() -> "done".equals(pickup("BK7002").status));
        Phone.waitUntil(() -> "PICKUP_IRX_SUCCESS".equals(value("select type_record from t_delivery_record where awb='BK7002'")));
    }
}
