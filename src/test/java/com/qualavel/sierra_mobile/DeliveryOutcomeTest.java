/*
 * Runs a courier's delivery outcomes end to end under Robolectric: from the delivery list through
 * arrival to proof of delivery, failed delivery, hand-over to an outlet or the CDBB item
 * checklist, then back to the main menu, which uploads what was queued. The helpers make up the
 * route: login adds today's security and supervisor approvals on the server, tap opens a list row
 * by AWB, arrive adds "sudah sampai", prove and camera fill the proof form, press answers message
 * dialogs, and upTo walks back to MainMenu and waits for the upload. Results are checked in three
 * places: the events, uploads and call log held by Phone.server, a new delivery_record request
 * sent over HTTP, and the app's SQLite tables reached through Module.db.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.ServerStandIn;

/** Proof of delivery, failed delivery, hand-over to an outlet, CDBB items; each uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryOutcomeTest {

    /** Log-in with today's approvals already given, then the delivery list. */
    static MainMenu login() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        // Approvals are keyed by role name in the server's record for this courier and today's ISO
        // date; they are put there after the log-in and before any screen is opened.
        ServerStandIn.Day day = Phone.server.day("KURIR01", LocalDate.now().toString());
        day.approvals.put("security", new ServerStandIn.Approval("security", "SEC01", "07:00"));
        day.approvals.put("supervisor", new ServerStandIn.Approval("supervisor", "SPV01", "07:05"));
        return menu;
    }

    /** The menu's delivery list, then the row of awb, which opens next. */
    static <T extends Activity> T tap(MainMenu menu, String awb, Class<T> next) throws Exception {
        menu.buka_pengiriman(null);
        Pengiriman list = Phone.follow(menu, Pengiriman.class);
        // Idling 600 ms runs past the list's 500 ms delay with some room. With less, the adapter
        // would still be empty, the loop would find nothing and the search would fail with "no
        // row".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the list fills 500 ms after start
        ListView rows = list.findViewById(R.id.list_awb);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (awb.equals(((HashMap<?, ?>) rows.getAdapter().getItem(i)).get("awb"))) {
                rows.performItemClick(null, i, i);
                return Phone.follow(list, next);
            }
        // Reached when no row's "awb" matches, so the failure names the AWB that was looked for.
        throw new AssertionError("no row " + awb);
    }

    /** The row's detail and "sudah sampai". */
    static PengirimanKonfirmasi arrive(MainMenu menu, String awb) throws Exception {
        InformasiPengiriman info = tap(menu, awb, InformasiPengiriman.class);
        info.sudah_sampai(null);
        return Phone.follow(info, PengirimanKonfirmasi.class);
    }

    /** Hands the 200 up the chain to the menu, which uploads; waits until the upload is done. */
    static void upTo(Activity screen, java.util.function.BooleanSupplier uploaded) throws Exception {
        Activity up = screen;
        while (!(up instanceof MainMenu)) up = Phone.returnFrom(up);
        // Waits both for the caller's condition and for Module.is_sending_data_tertunda to be
        // false, so nothing is read from the server while a send is still running.
        Phone.waitUntil(() -> uploaded.getAsBoolean() && !Module.is_sending_data_tertunda);
    }

    /** The phone's camera: a JPEG written where the app asked, and RESULT_OK. */
    static void camera(Activity screen) throws Exception {
        screen.findViewById(R.id.btfoto).performClick();
        Intent shot = Phone.started(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The app's EXTRA_OUTPUT Uri decides where the picture must be; its path is resolved under
        // the external files directory.
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // content://baguss.provider.siera/siera/... names <external files>/siera/... (res/xml/file_paths)
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(screen.getExternalFilesDir(null), out.getPath()));
        // An empty result Intent is enough because the picture already sits at the EXTRA_OUTPUT
        // location; Phone.idle then lets the screen handle the result.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, new Intent());
        Phone.idle();
    }

    static void choose(Activity a, int spinner, String value) {
        Spinner s = a.findViewById(spinner);
        // Every item is compared and each match is selected, so with duplicates the last one wins;
        // a missing value leaves the selection as it was and the assertion fails.
        for (int i = 0; i < s.getCount(); i++) if (value.equals(s.getItemAtPosition(i))) s.setSelection(i);
        assertEquals(value, s.getSelectedItem());
    }

    /** Recipient, ID, location, comment, a signature drawn and a photo; then "Perbarui". */
    static void prove(PengirimanSudahDiterima pod, String name) throws Exception {
        Phone.type(pod, R.id.txtnama_penerima, name);
        choose(pod, R.id.cbjenis_id, "KTP");
        Phone.type(pod, R.id.txtid_penerima, "3174010101010001");
        choose(pod, R.id.cblokasi, "Kantor / Office");
        Phone.type(pod, R.id.txtkomentar, "Diterima sendiri");
        // The signature pad is the first child of layout_ttd.
        View pad = ((ViewGroup) pod.findViewById(R.id.layout_ttd)).getChildAt(0);
        // A down at (10,10) and an up at (120,30) nine milliseconds later give the pad one stroke
        // between two different points.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 120, 30, 0));
        camera(pod);
        Phone.click(pod, R.id.btperbarui);
    }

    /** Waits for a layout_dialog_message dialog saying text, and presses its first button. */
    static void press(String text) throws Exception {
        Phone.dialog(text).findViewById(R.id.btn1).performClick();
        // Idling after the press lets whatever the button starts, such as the next dialog, come up
        // before the next step.
        Phone.idle();
    }

    /** The AWB's record as delivery_record now answers it (a new request, as a refresh sends). */
    static String[] deliveryRecord(String awb) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Phone.server.url()).openConnection();
        c.setDoOutput(true);
        // The form body names the service and puts the encrypted argument in f1, URL-encoded so
        // its characters survive as a form value.
        c.getOutputStream().write(("nama_service=delivery_record&f1="
                + URLEncoder.encode(ServerStandIn.encrypt("x^KURIR01x^_^xIND"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        String reply = ServerStandIn.decrypt(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The decrypted reply splits on "|r|" into records and on "|f|" into fields. The -1 limit
        // keeps trailing empty fields, so positions such as 15 stay fixed; the record is the one
        // starting with the AWB followed by "|f|".
        for (String r : reply.split("\\|r\\|")) if (r.startsWith(awb + "|f|")) return r.split("\\|f\\|", -1);
        throw new AssertionError("no record " + awb);
    }

    static List<ServerStandIn.Event> events(String awb) {
        return Phone.server.events.stream().filter(e -> e.awb().equals(awb)).collect(Collectors.toList());
    }

    static List<String> uploads(String awb) {
        // Each upload becomes "kind status", sorted, so the checks do not depend on the order the
        // files were sent in.
        return Phone.server.uploads.stream().filter(u -> u.awb().equals(awb))
                .map(u -> u.kind() + " " + u.status()).sorted().collect(Collectors.toList());
    }

    static List<List<String>> calls(String service) {
        return Phone.server.calls.stream().filter(c -> c.service().equals(service)).map(c -> c.items()).collect(Collectors.toList());
    }

    /** Positions recorded for the map (green for SUCCESS, red for FAILED). */
    static long position(String status, String awb) {
        // Counts the position rows whose remarks hold the AWB and whose status matches.
        return DatabaseUtils.queryNumEntries(Module.db, "t_courier_position_history", "status_posisi=? and remarks=?",
                new String[] {status, awb});
    }

    static String local(String awb) {
        // DatabaseUtils.stringForQuery throws SQLiteDoneException when the AWB has no row, so a
        // missing record fails the test.
        return DatabaseUtils.stringForQuery(Module.db, "select last_tracking from t_delivery_record where awb=?", new String[] {awb});
    }

    @Test
    public void proofOfDeliveryIsQueuedThenUploaded() throws Exception {
        String awb = "100000000011";
        MainMenu menu = login();
        PengirimanKonfirmasi arrived = arrive(menu, awb);
        arrived.sudah_terima(null);
        PengirimanSudahDiterima pod = Phone.follow(arrived, PengirimanSudahDiterima.class);
        prove(pod, "Andi Wijaya");
        // Before any upload, the proof is queued in t_sudah_diterima with flag_send 'N', and a
        // SUCCESS position has been recorded.
        assertEquals(1, DatabaseUtils.queryNumEntries(Module.db, "t_sudah_diterima", "awb=? and flag_send='N'", new String[] {awb}));
        assertEquals(1, position("SUCCESS", awb));
        // Two uploads are expected: the photo and the signature.
        upTo(pod, () -> uploads(awb).size() == 2);

        ServerStandIn.Event e = events(awb).get(0);
        assertEquals("SUTE Andi Wijaya 3174010101010001 KTP Kantor / Office -6.2 106.8166",
                String.join(" ", e.code(), e.get("receiver"), e.get("receiver_id"), e.get("id_type"), e.get("location"),
                        e.get("lat"), e.get("lng")));
        assertEquals(List.of("reguler_photo POD", "signature POD"), uploads(awb));
        // Field 15 of the server's record and last_tracking in the local table both hold SUTE.
        assertEquals("SUTE", deliveryRecord(awb)[15]);
        assertEquals("SUTE", local(awb));
        // The queued row's flag changes from N to Y once the upload is done.
        assertEquals("Y", DatabaseUtils.stringForQuery(Module.db, "select flag_send from t_sudah_diterima where awb=?", new String[] {awb}));
    }

    @Test
    public void aProofLeftUnsentYesterdayOutlivesTheNextDaysCleanupAndIsUploaded() throws Exception {
        login();
        // Yesterday's unsent proof is inserted directly, as if a previous day had left it unsent.
        Module.db.execSQL("insert into t_sudah_diterima (awb,nama_penerima,tracking_date,tracking_time,flag_send)"
                + " values ('100000000011','Andi Wijaya',?,'17:00:00','N')", new Object[] {LocalDate.now().minusDays(1).toString()});
        MainMenu menu = login();                           // the next day's start clears older data
        PengirimanKonfirmasi arrived = arrive(menu, "100000000013");
        arrived.sudah_terima_outlet(null);
        // The hand-over on another AWB starts a send cycle; the wait ends once that AWB reaches
        // HOO.
        upTo(arrived, () -> Phone.server.lastTracking("100000000013").equals("HOO"));
        // The event for yesterday's AWB is there, so the unsent row was kept through the new day's
        // clearing and uploaded.
        assertEquals("SUTE Andi Wijaya", events("100000000011").get(0).code() + " " + events("100000000011").get(0).get("receiver"));
    }

    @Test
    public void failedDeliveryIsUploadedAndAChangedStatusReplacesTheOldOne() throws Exception {
        String awb = "100000000012";
        MainMenu menu = login();
        PengirimanKonfirmasi arrived = arrive(menu, awb);
        arrived.gagal_pengiriman(null);
        PengirimanGagalDiterima failed = Phone.follow(arrived, PengirimanGagalDiterima.class);
        choose(failed, R.id.cbstatus, "ALTD");
        Phone.type(failed, R.id.txtalasan, "Alamat tidak ditemukan");
        camera(failed);
        Phone.click(failed, R.id.btperbarui);
        // A failure records a FAILED position, checked here before any upload.
        assertEquals(1, position("FAILED", awb));
        upTo(failed, () -> uploads(awb).size() == 1);
        assertEquals("ALTD Alamat tidak ditemukan", events(awb).get(0).code() + " " + events(awb).get(0).get("reason"));
        assertEquals(List.of("reguler_photo ALTD"), uploads(awb));
        assertEquals("ALTD", deliveryRecord(awb)[15]);

        // The failed row now opens the saved failure; "Ubah" makes it editable, and the new status
        // is sent after hapus_tracking has removed the old one.
        failed = tap(menu, awb, PengirimanGagalDiterima.class);
        // Opened again, the saved failure hides Perbarui until Ubah is pressed and the change
        // confirmed.
        assertEquals(View.GONE, failed.findViewById(R.id.btperbarui).getVisibility());
        Phone.click(failed, R.id.btubah);
        press(LANG.ask_change_status);
        choose(failed, R.id.cbstatus, "PNTA");
        Phone.click(failed, R.id.btperbarui);
        // The wait needs exactly one event, coded PNTA, for this AWB, so the earlier ALTD event
        // must be gone.
        upTo(failed, () -> events(awb).size() == 1 && events(awb).get(0).code().equals("PNTA"));
        // One hapus_tracking call was made, and its fourth item is the old status ALTD.
        assertEquals(List.of("ALTD"), calls("hapus_tracking").stream().map(i -> i.get(3)).collect(Collectors.toList()));
        assertEquals("PNTA", deliveryRecord(awb)[15]);
        assertEquals("PNTA", local(awb));
        // One row remains in t_gagal_diterima, so the new status replaced the saved failure.
        assertEquals(1, DatabaseUtils.queryNumEntries(Module.db, "t_gagal_diterima", "awb=?", new String[] {awb}));
    }

    @Test
    public void handOverToAnOutletIsUploaded() throws Exception {
        String awb = "100000000013";
        MainMenu menu = login();
        PengirimanKonfirmasi arrived = arrive(menu, awb);
        // The hand-over option is visible for this AWB.
        assertEquals(View.VISIBLE, arrived.findViewById(R.id.lin_hoo).getVisibility());
        arrived.sudah_terima_outlet(null);
        upTo(arrived, () -> Phone.server.lastTracking(awb).equals("HOO"));
        // One handover_outlet request was made, and both the server's record and the local table
        // hold HOO.
        assertEquals(1, calls("handover_outlet").size());
        assertEquals("HOO", deliveryRecord(awb)[15]);
        assertEquals("HOO", local(awb));
    }

    @Test
    public void cdbbItemsAreConfirmedThenTheProofOpens() throws Exception {
        String awb = "100000000015";
        MainMenu menu = login();
        PengirimanKonfirmasi arrived = arrive(menu, awb);
        arrived.sudah_terima(null);                       // CHECK_SCAN answers ITEMS: the checklist
        PengirimanKonfirmasi_ItemCDBB items = Phone.follow(arrived, PengirimanKonfirmasi_ItemCDBB.class);
        ListView list = items.findViewById(R.id.list_itemcdbb);
        // getView builds the first row directly from the adapter so its checkbox can be clicked.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.cborder_id).performClick(); // item 2 (listed first, by description) received
        // kirim sends the checklist; the two dialogs that follow are answered in order.
        items.kirim(null);
        press("Proses pengiriman dilanjutkan");
        press("Update shipment items success.");
        Phone.returnFrom(items);                           // 2027: the proof of delivery opens
        // The proof screen is followed from the confirmation screen, below the checklist that was
        // just closed.
        PengirimanSudahDiterima pod = Phone.follow(arrived, PengirimanSudahDiterima.class);
        prove(pod, "Toko Sumber Rejeki");
        upTo(pod, () -> uploads(awb).size() == 2);

        // CHECK_SCAN was asked once and answered ITEMS.
        assertEquals(List.of("ITEMS"), Phone.server.calls.stream().filter(c -> c.items().contains("CHECK_SCAN"))
                .map(c -> c.reply()).collect(Collectors.toList()));
        // The item left unchecked is submitted as N and the checked one as Y.
        assertEquals(Map.of("1", "N", "2", "Y"), Phone.server.cdbb.submitted.get(awb));
        assertEquals("SUTE", deliveryRecord(awb)[15]);
    }

    @Test
    public void aSentCdbbScanLetsTheProofOpenWithoutTheChecklist() throws Exception {
        String awb = "100000000015";
        MainMenu menu = login();
        InformasiPengiriman info = tap(menu, awb, InformasiPengiriman.class);
        info.sudah_sampai(null);
        PengirimanKonfirmasi arrived = Phone.follow(info, PengirimanKonfirmasi.class);
        // CDBB_click sends a scan from the confirmation screen without opening the checklist.
        arrived.CDBB_click(null);
        press("Kirim scan CDBB");
        press("sukses");                                   // SEND_SCAN's reply; OK closes the screen
        assertTrue(arrived.isFinishing());
        // The server has recorded a scan for the AWB.
        assertTrue(Phone.server.cdbb.scans.contains(awb));

        // The detail screen is still open below, so sudah_sampai is called on it again.
        info.sudah_sampai(null);
        arrived = Phone.follow(info, PengirimanKonfirmasi.class);
        arrived.sudah_terima(null);                        // CHECK_SCAN now answers SUKSES
        // Phone.follow finds the proof screen started directly, with no checklist screen between.
        Phone.follow(arrived, PengirimanSudahDiterima.class);
    }
}
