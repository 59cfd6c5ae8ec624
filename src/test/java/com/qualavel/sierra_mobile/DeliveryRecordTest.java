/*
 * Tests the Delivery Record screen reached from the main menu: the day's totals and list, the
 * security then supervisor PIN approvals, opening a shipment's detail, the dropping of rows from
 * earlier days, and the failure paths for a wrong PIN and an unreachable service. open finds the
 * menu button by its text and waits until the list and the security button are there; pin fills
 * whichever PIN dialog is showing. The tests compare screen text with the server's events,
 * approvals and call log and with the t_delivery_record table in Module.db.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeliveryRecordTest {

    /**
     * LocalDate.toString gives the ISO form yyyy-MM-dd. The value is set once when the class
     * loads, so every test compares against that same date.
     */
    static final String TODAY = LocalDate.now().toString();

    /** The menu's "Delivery Record" button (it has no id), clicked; waits for the downloaded list. */
    static DeliveryRecord open(MainMenu menu) throws Exception {
        // The search starts at the window's decor view, so any view in the whole screen can match.
        View button = find(menu.getWindow().getDecorView(), "Delivery Record");
        button.performClick();
        DeliveryRecord dr = Phone.follow(menu, DeliveryRecord.class);
        // The total of 7 and the visible security button together mark the downloaded list as
        // fully shown.
        Phone.waitUntil(() -> text(dr, R.id.lbtotal_awb).equals("7")
                && dr.findViewById(R.id.btPemeriksaan_Security).getVisibility() == View.VISIBLE);
        return dr;
    }

    static View find(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Depth-first search in child order; the first match is returned, and null when none
        // matches.
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the PIN dialog of a button, types the approver and PIN and sends them. */
    static void pin(DeliveryRecord dr, int button, String user, String pin) {
        Phone.click(dr, button);
        Dialog d = null; // the newest shown PIN dialog: a progress dialog may have come after it
        // Goes through every shown dialog and keeps the last one that is showing and has a euser
        // field; if none does, d stays null and the setText below throws.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && shown.findViewById(R.id.euser) != null) d = shown;
        ((TextView) d.findViewById(R.id.euser)).setText(user);
        ((TextView) d.findViewById(R.id.epin)).setText(pin);
        // bsave sends the approver and PIN typed into the dialog.
        d.findViewById(R.id.bsave).performClick();
    }

    static int visibility(DeliveryRecord dr, int id) {
        return dr.findViewById(id).getVisibility();
    }

    @Test
    public void todaysRecordTotalsPinApprovalsAndShipmentDetail() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        DeliveryRecord dr = open(menu);

        // KURIR01's seven shipments of today; 016 delivered and 017 failed make 2 trips; 012 and 016 carry COD
        assertEquals("2", text(dr, R.id.lbTrip));
        assertEquals("2", text(dr, R.id.lbtotal_paket_cod));
        assertEquals("Rp 400,000", text(dr, R.id.lbtotal_harga_cod));
        ListView list = dr.findViewById(R.id.dataList);
        assertEquals(7, list.getAdapter().getCount());
        // The list shows the AWB in groups of four: 100000000011 appears as "1000 0000 0011".
        assertTrue(Phone.texts(list.getAdapter().getView(0, null, list)).contains("1000 0000 0011"));
        ((Spinner) dr.findViewById(R.id.cbselect_option)).setSelection(1);
        // Option 1 of the spinner shows the address in the rows.
        Phone.waitUntil(() -> Phone.texts(list.getAdapter().getView(0, null, list))
                .contains("Jl. Melati No. 5, Kebayoran Baru, Jakarta Selatan 12110"));
        // an outcome the server records elsewhere shows after a refresh: 011 delivered makes 3 trips
        Phone.server.events.add(new ServerStandIn.Event("100000000011", "SUTE", TODAY, "10:00:00", "KURIR01", Map.of()));
        // The refresh downloads again, picks up the new event and raises the trip count from 2 to
        // 3.
        Phone.click(dr, R.id.btnRefresh);
        Phone.waitUntil(() -> text(dr, R.id.lbTrip).equals("3"));

        pin(dr, R.id.btPemeriksaan_Security, "SEC01", "1111");
        Phone.waitUntil(() -> "Security OK".equals(Phone.toast())
                && visibility(dr, R.id.btPemeriksaan_Security) == View.GONE);
        // The supervisor button is visible after the security approval, and both buttons are
        // hidden once both approvals are given.
        assertEquals(View.VISIBLE, visibility(dr, R.id.btpersetujuan_supervisor));
        pin(dr, R.id.btpersetujuan_supervisor, "SPV01", "2222");
        Phone.waitUntil(() -> "Supervisor OK".equals(Phone.toast())
                && visibility(dr, R.id.btpersetujuan_supervisor) == View.GONE);
        assertEquals(View.GONE, visibility(dr, R.id.btPemeriksaan_Security));
        // Both Module PIN fields read "ok", and the server records SEC01 and SPV01 as the
        // approvers.
        assertEquals("ok ok", Module.pinsecurity + " " + Module.pinspv);
        assertEquals("SEC01 SPV01", Phone.server.day("KURIR01", TODAY).approvals.get("security").approver()
                + " " + Phone.server.day("KURIR01", TODAY).approvals.get("supervisor").approver());

        // Position 1 of the list is AWB 012, whose detail opens with the "sudah sampai" part
        // hidden.
        list.performItemClick(null, 1, 1);
        InformasiPengiriman info = Phone.follow(dr, InformasiPengiriman.class);
        assertEquals("1000 0000 0012", text(info, R.id.lbAWB));
        assertEquals("Rudi Hartono", text(info, R.id.lbNamaPenerima));
        assertEquals(View.GONE, info.findViewById(R.id.layout_sudahsampai).getVisibility());
        // reduce keeps the last check_t_shipment call; its first item is the AWB that was opened.
        assertEquals("100000000012", Phone.server.calls.stream().filter(c -> c.service().equals("check_t_shipment"))
                .reduce((a, b) -> b).get().items().get(0));
    }

    @Test
    public void olderRowsAreDroppedAndAWrongPinShowsTheServersMessage() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        DeliveryRecord dr = open(menu);
        // The first screen is closed so the menu can open a new DeliveryRecord.
        dr.finish();

        // A row dated yesterday is inserted directly to check that the next open drops it.
        Module.db.execSQL("insert into t_delivery_record (awb, formated_tracking_date, type_record, last_tracking, no_urut)"
                + " values ('100000000010', ?, 'AWB', 'ANBA', 1)", new Object[] {LocalDate.now().minusDays(1).toString()});
        DeliveryRecord again = open(menu);
        // Opening again leaves no row with any date other than today.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(Module.db, "t_delivery_record",
                "formated_tracking_date <> ?", new String[] {TODAY}));
        // today's rows were already here, so the server was not asked again
        assertEquals(1, Phone.server.calls.stream().filter(c -> c.service().equals("delivery_record")).count());

        // PIN 9999 is refused with the server's message "PIN salah", the button stays visible and
        // no approval is stored.
        pin(again, R.id.btpersetujuan_supervisor, "SPV01", "9999");
        Phone.waitUntil(() -> "PIN salah".equals(Phone.toast()));
        assertEquals(View.VISIBLE, visibility(again, R.id.btpersetujuan_supervisor));
        assertTrue(Phone.server.day("KURIR01", TODAY).approvals.isEmpty());

        Module.url_siera_service = "http://127.0.0.1:1/siera_service.php";   // the network fails
        ((ListView) again.findViewById(R.id.dataList)).performItemClick(null, 0, 0);
        // The wait needs both the not-found toast and the progress bar in Module.bar_module to be
        // hidden.
        Phone.waitUntil(() -> "NOT FOUND SHIPMENT DATA".equals(Phone.toast()) && !Module.bar_module.isShowing());
    }
}
