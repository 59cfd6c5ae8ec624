/*
 * Tests the delivery list screen and the screens it opens. Each test logs in as KURIR01 after
 * putting today's security and supervisor approvals into the server's day record. Tests seed
 * today's courier trace in t_courier_position_history, or delivery events on the server. They then
 * check the list totals, the map's markers and route polylines, the end-of-day "Selesai" prompt,
 * fetching a proof of delivery, and removal of the location listener. The list fills about 500 ms
 * after opening, so open idles the main looper for 600 ms, and server calls are read back by
 * service and mode through replies.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PengirimanTest {

    /**
     * An ISO yyyy-MM-dd string. It keys the server's day record and prefixes the trace timestamps.
     */
    static final String TODAY = LocalDate.now().toString();

    /** Log-in with today's security and supervisor approvals already held by the server. */
    static MainMenu login() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        // The approvals are added after log-in but before the list opens. This way, the list's
        // first check_activity_courier reply already carries them.
        ServerStandIn.Day day = Phone.server.day("KURIR01", TODAY);
        day.approvals.put("security", new ServerStandIn.Approval("security", "SEC01", TODAY + " 07:00:00"));
        day.approvals.put("supervisor", new ServerStandIn.Approval("supervisor", "SPV01", TODAY + " 07:05:00"));
        return menu;
    }

    /** The menu's delivery button; the list fills 500 ms after the screen opens. */
    static Pengiriman open(MainMenu menu) throws Exception {
        Phone.click(menu, R.id.btpengirimanx);
        Pengiriman p = Phone.follow(menu, Pengiriman.class);
        // 600 ms passes the 500 ms delay before the list fills.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return p;
    }

    static void tap(Pengiriman p, String awb) {
        ListView rows = p.findViewById(R.id.list_awb);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (awb.equals(((HashMap<?, ?>) rows.getAdapter().getItem(i)).get("awb"))) {
                rows.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no row " + awb);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The "Selesai" question when it is showing (progress dialogs aside), or null. */
    static AlertDialog prompt() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded here. An alert that has already
        // been dismissed also gives null.
        return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
    }

    static List<String> replies(String service, String mode) {
        // A null mode matches every call to the service. Otherwise the call's item 3 must equal
        // the mode.
        return Phone.server.calls.stream().filter(c -> c.service().equals(service)
                && (mode == null || c.items().get(3).equals(mode))).map(ServerStandIn.Call::reply).collect(Collectors.toList());
    }

    @Test
    public void deliveriesListMapRoutesAndSummary() throws Exception {
        MainMenu menu = login();
        // today's trace: the log-in, then the outcomes of 016 (delivered) and 017 (failed)
        Module.db.execSQL("update t_courier_position_history set datetime_updated = ?", new Object[] {TODAY + " 07:00:00"});
        String insert = "insert into t_courier_position_history (datetime_updated,longitude,latitude,status_posisi,remarks) values (?,?,?,?,?)";
        Module.db.execSQL(insert, new Object[] {TODAY + " 09:15:00", "106.844", "-6.2431", "SUCCESS", "100000000016"});
        Module.db.execSQL(insert, new Object[] {TODAY + " 09:40:00", "106.844", "-6.284", "FAILED", "100000000017"});

        Pengiriman p = open(menu);
        // The first check, in mode N, returns the approvals. The GET_STATE check answers N because
        // the day is not done, and the delivery list is fetched once.
        assertTrue(replies("check_activity_courier", "N").get(0).startsWith("security#@#SEC01"));
        assertEquals(List.of("N"), replies("check_activity_courier", "GET_STATE"));
        assertEquals(1, replies("delivery_record", null).size());
        assertEquals(7, ((ListView) p.findViewById(R.id.list_awb)).getAdapter().getCount());
        // Seven trips and seven AWBs: one delivered (016), one failed (017), and none to the
        // outlet.
        assertEquals("7 7 1 1 0", text(p, R.id.lbTotal_Trip) + " " + text(p, R.id.lbTotal_AWB) + " "
                + text(p, R.id.lbsudah_terima) + " " + text(p, R.id.lbgagal_pengiriman) + " " + text(p, R.id.lbke_outlet));
        assertEquals("Rp 400,000 | 1 CDBB | Rp 150,000", text(p, R.id.lbTotal_harga_COD) + " | "
                + text(p, R.id.lbtotalCDBB) + " | " + text(p, R.id.lbjumlah_sudah_cod));
        assertNull(prompt());   // five shipments are still open

        // a marker per trace row and the courier; a route for each leg, fetched from the directions service
        Phone.waitUntil(() -> p.myMap.getPolylines().size() == 3);
        // One marker per trace row, in time order, then the courier's own position last.
        assertEquals(List.of("1. 1st Login", "2. Success = 100000000016", "3. Failed = 100000000017", "It's you :)"),
                p.myMap.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList()));
        LatLng me = new LatLng(Phone.LAT, Phone.LNG), ok = new LatLng(-6.2431, 106.844), failed = new LatLng(-6.284, 106.844);
        assertEquals(me, p.myMap.getMarkers().get(3).getPosition());
        // Each route has three points. Only the first and last, the ends of the leg, are compared
        // below.
        for (PolylineOptions line : p.myMap.getPolylines()) assertEquals(3, line.getPoints().size());
        // The three legs, compared as a set because the routes may arrive in any order.
        assertEquals(Set.of(me + ">" + ok, ok + ">" + failed, failed + ">" + me), p.myMap.getPolylines().stream()
                .map(l -> l.getPoints().get(0) + ">" + l.getPoints().get(2)).collect(Collectors.toSet()));
        // One directions request is made per leg.
        assertEquals(3, Phone.server.routes.size());

        // the summary drawer opens over the map and draws
        ExtendedSlidingDrawer drawer = p.findViewById(R.id.slidingDrawer1);
        drawer.open();
        assertTrue(drawer.isOpened());
        // The table under the map is hidden while the drawer is open.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.layout_table1x).getVisibility());
        // Drawing the open drawer onto a 480x800 bitmap must finish without throwing.
        drawer.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void whenAllAreDoneSelesaiIsReportedAndGetStateKeepsThePromptAway() throws Exception {
        MainMenu menu = login();
        // Delivered events for the five open shipments leave no shipment open, so the list asks
        // whether the day is done.
        for (String awb : List.of("100000000011", "100000000012", "100000000013", "100000000014", "100000000015"))
            Phone.server.events.add(new ServerStandIn.Event(awb, "SUTE", TODAY, "10:00:00", "KURIR01", Map.of()));
        Pengiriman p = open(menu);
        AlertDialog ask = prompt();
        assertEquals("Apakah pengiriman paket anda sudah selesai ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerStandIn.Day day = Phone.server.day("KURIR01", TODAY);
        // The server marks the day done and records 7 as its AWB count.
        Phone.waitUntil(() -> day.done);
        assertEquals("7", day.awbCount);

        p.finish();
        Pengiriman again = open(menu);
        // On reopening, GET_STATE now answers Y. The list locks and no longer asks.
        assertEquals(List.of("N", "Y"), replies("check_activity_courier", "GET_STATE"));
        assertTrue(Module.lock_pengiriman);
        assertNull(prompt());
        // Delivered is now 6: the five new deliveries plus 016. The failed 017 is not counted.
        assertEquals("6", text(again, R.id.lbsudah_terima));
    }

    @Test
    public void shipmentDetailHandsCallAndSmsToThePhoneAndArrivalOpensTheConfirmation() throws Exception {
        Pengiriman p = open(login());
        tap(p, "100000000011");
        InformasiPengiriman info = Phone.follow(p, InformasiPengiriman.class);
        // The AWB is shown in groups of four digits, with COD as Rp 0 and the weight as 1.2.
        assertEquals("1000 0000 0011 | Andi Wijaya | ANBA | Rp 0 | 1.2", text(info, R.id.lbAWB) + " | "
                + text(info, R.id.lbNamaPenerima) + " | " + text(info, R.id.lbTracking_status_id) + " | "
                + text(info, R.id.lbCOD) + " | " + text(info, R.id.lbBerat));
        assertEquals("Jl. Melati No. 5, Kebayoran Baru, Jakarta Selatan 12110", text(info, R.id.lbDestAddress));
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_sudahsampai).getVisibility());

        info.call_click(null);
        Intent dial = Phone.started(info);
        // Call and SMS are handed to the phone through intents that carry the receiver's number,
        // not placed by the app.
        assertEquals(Intent.ACTION_DIAL + " tel:081300000011", dial.getAction() + " " + dial.getData());
        info.sms_click(null);
        Intent sms = Phone.started(info);
        assertEquals(Intent.ACTION_VIEW + " sms:081300000011", sms.getAction() + " " + sms.getData());

        info.sudah_sampai(null);
        PengirimanKonfirmasi arrived = Phone.follow(info, PengirimanKonfirmasi.class);
        assertEquals("1000 0000 0011", text(arrived, R.id.lbAWB));
        // The arrival screen shows lin_hoo and hides the CDBB section for this shipment.
        assertEquals(View.VISIBLE, arrived.findViewById(R.id.lin_hoo).getVisibility());
        assertEquals(View.GONE, arrived.findViewById(R.id.layCDBB).getVisibility());
    }

    @Test
    public void aDeliveredRowWithoutLocalProofFetchesItFromTheServer() throws Exception {
        Pengiriman p = open(login());
        tap(p, "100000000016");
        // The delivered row first opens simple_caller, which fetches the proof from the server and
        // then opens the proof screen.
        simple_caller caller = Phone.follow(p, simple_caller.class);
        PengirimanSudahDiterima pod = Phone.follow(caller, PengirimanSudahDiterima.class);
        assertEquals("Hendra Gunawan | 3174011234560001 | Diterima langsung | KTP", text(pod, R.id.txtnama_penerima)
                + " | " + text(pod, R.id.txtid_penerima) + " | " + text(pod, R.id.txtkomentar) + " | "
                + ((Spinner) pod.findViewById(R.id.cbjenis_id)).getSelectedItem());
        // The fetched proof is shown read-only, with the edit button visible and the update button
        // hidden.
        assertFalse(pod.findViewById(R.id.txtnama_penerima).isEnabled());
        assertEquals(View.VISIBLE, pod.findViewById(R.id.btubah).getVisibility());
        assertEquals(View.GONE, pod.findViewById(R.id.btperbarui).getVisibility());
        Cursor row = Module.db.rawQuery("select latitude, longitude, flag_send from t_sudah_diterima where awb='100000000016'", null);
        assertTrue(row.moveToFirst());
        // The fetched proof is stored locally, with the longitude written to four decimals
        // ("106.8440") and flag_send set to Y.
        assertEquals("-6.2431 106.8440 Y", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));

        // back on the list, the proof is now local: the row opens it without asking the server again
        pod.finish();
        Phone.returnFrom(Phone.returnFrom(pod));
        tap(p, "100000000016");
        // The second tap goes straight to the proof screen, so tarik_sudah_diterima was called
        // only once.
        assertEquals(PengirimanSudahDiterima.class.getName(), Phone.started(p).getComponent().getClassName());
        assertEquals(1, replies("tarik_sudah_diterima", null).size());
    }

    @Test
    public void aProofOnTheServerWithoutALatitudeStillOpens() throws Exception {
        MainMenu menu = login();
        Phone.server.events.add(new ServerStandIn.Event("100000000011", "SUTE", TODAY, "10:00:00", "KURIR01",
                Map.of("receiver", "Andi Wijaya", "lng", "106.8166")));
        Pengiriman p = open(menu);
        tap(p, "100000000011");
        PengirimanSudahDiterima pod = Phone.follow(Phone.follow(p, simple_caller.class), PengirimanSudahDiterima.class);
        assertEquals("Andi Wijaya", text(pod, R.id.txtnama_penerima));
    }

    @Test
    public void aMapReadyAfterTheListShowsTheTraceThen() throws Exception {
        MainMenu menu = login();
        // Map readiness is delayed by 1000 ms. open's 600 ms plus the 500 ms below passes that,
        // and by then the markers must have been drawn.
        SupportMapFragment.readyAfter = 1000;   // a cold start
        try {
            Pengiriman p = open(menu);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(List.of("1. 1st Login", "It's you :)"), p.myMap.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList()));
        } finally {
            // readyAfter is static, so it is reset even if the assertion fails, to keep it from
            // affecting other tests.
            SupportMapFragment.readyAfter = 0;
        }
    }

    @Test
    public void aSecondLogInStartsANewChainOfLegs() throws Exception {
        MainMenu menu = login();
        Module.db.execSQL("update t_courier_position_history set datetime_updated = ?", new Object[] {TODAY + " 07:00:00"});
        String insert = "insert into t_courier_position_history (datetime_updated,longitude,latitude,status_posisi,remarks) values (?,?,?,?,?)";
        Module.db.execSQL(insert, new Object[] {TODAY + " 09:15:00", "106.844", "-6.2431", "SUCCESS", "100000000016"});
        // The LOGIN row breaks the chain: no leg runs from the delivered point to the second
        // log-in, and a new chain starts there.
        Module.db.execSQL(insert, new Object[] {TODAY + " 12:00:00", "106.83", "-6.25", "LOGIN", "2nd Login"});
        Module.db.execSQL(insert, new Object[] {TODAY + " 12:40:00", "106.844", "-6.284", "FAILED", "100000000017"});
        Pengiriman p = open(menu);
        LatLng me = new LatLng(Phone.LAT, Phone.LNG), ok = new LatLng(-6.2431, 106.844), again = new LatLng(-6.25, 106.83), failed = new LatLng(-6.284, 106.844);
        List<String> legs = new ArrayList<>();
        for (int i = 0; i < p.points_from.size(); i++) legs.add(p.points_from.get(i) + ">" + p.points_to.get(i));
        // The legs are read from points_from and points_to, in order, before any routes come back.
        assertEquals(List.of(me + ">" + ok, again + ">" + failed, failed + ">" + me), legs);
        Phone.waitUntil(() -> p.myMap.getPolylines().size() == 3);
    }

    @Test
    public void aClosedListNoLongerListensToTheGps() throws Exception {
        Pengiriman p = open(login());
        LocationManager lm = (LocationManager) p.getSystemService(android.content.Context.LOCATION_SERVICE);
        // A location listener is registered that is an inner or anonymous class of Pengiriman,
        // matched by the "Pengiriman$" class-name prefix.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().stream().anyMatch(l -> l.getClass().getName().startsWith("com.qualavel.sierra_mobile.Pengiriman$")));
        p.finish();
        // finish alone does not destroy the activity in Robolectric. onDestroy is called
        // explicitly, and the listener must be gone after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(p);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().stream().anyMatch(l -> l.getClass().getName().startsWith("com.qualavel.sierra_mobile.Pengiriman$")));
    }

    @Test
    public void aSelesaiTheServerNeverGotIsReportedAndAskedAgain() throws Exception {
        MainMenu menu = login();
        for (String awb : List.of("100000000011", "100000000012", "100000000013", "100000000014", "100000000015"))
            Phone.server.events.add(new ServerStandIn.Event(awb, "SUTE", TODAY, "10:00:00", "KURIR01", Map.of()));
        open(menu);
        // Port 9 on loopback is expected to refuse the connection, so sending "Selesai" fails.
        Module.url_siera_service = "http://127.0.0.1:9/";   // the connection is lost
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure shows "Error Sending Data". The list stays unlocked and the server's day is
        // not done, so the prompt can come back.
        Phone.dialog("Error Sending Data");
        assertFalse(Module.lock_pengiriman);
        assertFalse(Phone.server.day("KURIR01", TODAY).done);
    }

    @Test
    public void theArrivalScreenKeepsItsAwbWhenTurned() throws Exception {
        Pengiriman p = open(login());
        tap(p, "100000000011");
        InformasiPengiriman info = Phone.follow(p, InformasiPengiriman.class);
        info.sudah_sampai(null);
        Intent[] next = new Intent[1];
        // Keeps the intent the screen started, so the arrival screen can be built from the same
        // extras.
        Phone.waitUntil(() -> (next[0] = Phone.started(info)) != null);
        ActivityController<PengirimanKonfirmasi> arrived = Robolectric.buildActivity(PengirimanKonfirmasi.class, next[0]).setup();
        // recreate destroys and rebuilds the activity. The AWB label must still read the same
        // afterwards.
        arrived.recreate();
        assertEquals("1000 0000 0011", text(arrived.get(), R.id.lbAWB));
    }
}
