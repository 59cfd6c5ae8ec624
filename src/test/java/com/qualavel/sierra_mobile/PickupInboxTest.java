/*
 * Drives the app under Robolectric through Phone. Each test seeds ServerStandIn's pickups, logs
 * courier KURIR01 in, waits for the poller to fill the local tables, then checks the notification,
 * the main menu's badge and the inbox list. Helpers read Module.db directly, find posted
 * notifications by title, and build list rows straight from the adapter, so the assertions cover
 * both stored data and what a row would show. Server state has to be set between Phone.start and
 * the log-in click, so login takes a callback instead of calling Phone.login.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The poller stores new pickups and notifies; the inbox ("Kotak Masuk") refreshes and opens them. */
@RunWith(RobolectricTestRunner.class)
public class PickupInboxTest {

    /** Logs KURIR01 in as Phone.login does, once `before` has set the server's state. The lists show
     *  only rows that start today, so the seeded pickups start now (the test may run just after midnight). */
    static MainMenu login(Runnable before) throws Exception {
        // Phone.start makes a new ServerStandIn, so the seeding and the callback must come after
        // it and before the log-in click.
        Activity login = Phone.start();
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (ServerStandIn.Pickup p : Phone.server.pickups) p.start = now;
        before.run();
        Phone.type(login, R.id.eLogin, "KURIR01");
        Phone.type(login, R.id.ePwd, "Rahasia01");
        Phone.click(login, R.id.btlogin);
        return Phone.follow(login, MainMenu.class);
    }

    static ServerStandIn.Pickup pickup(String booking) {
        // orElseThrow makes a booking missing from the server fail the test at once instead of
        // yielding null later.
        return Phone.server.pickups.stream().filter(p -> p.booking.equals(booking)).findFirst().orElseThrow();
    }

    static String value(String sql, String... args) {
        // Returns the first column of the first row as text. DatabaseUtils.stringForQuery throws
        // when the query returns no row, so a missing row fails the test instead of giving null.
        return DatabaseUtils.stringForQuery(Module.db, sql, args);
    }

    static Notification notification(String title) {
        // Matches on the title extra and returns the first match in the shadow's list; null means
        // no posted notification has that title.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        return null;
    }

    /**
     * Clicks the first child of the row-1, column-3 cell, as a user tapping the inbox button
     * would, then waits for MainMenu to start Pemberitahuan.
     */
    static Pemberitahuan openInbox(MainMenu menu) throws InterruptedException {
        ((ViewGroup) menu.findViewById(R.id.layout_button_row1col3)).getChildAt(0).performClick();   // "Kotak Masuk"
        return Phone.follow(menu, Pemberitahuan.class);
    }

    static View row(ListView list, int i) {
        // Passing no recycled view builds a fresh row from the adapter's data, even when the
        // ListView has not laid that row out.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int colour(View row) {
        // The title view's background must be a ColorDrawable; any other kind fails the cast.
        return ((ColorDrawable) row.findViewById(R.id.b_judul).getBackground()).getColor();
    }

    static boolean markedNew(View row) {
        // Index 0 of getCompoundDrawables is the left drawable; a row counts as new when one is
        // set there.
        return ((TextView) row.findViewById(R.id.b_waktu)).getCompoundDrawables()[0] != null;
    }

    @Test
    public void pollStoresAndNotifiesNewPickupsAndTheInboxRefreshesAndOpensThem() throws Exception {
        // BK7001's updatedAt is set to 00:33 today; the refreshed row later shows this as "00:33"
        // in b_waktu2.
        MainMenu menu = login(() -> pickup("BK7001").updatedAt = LocalDate.now() + " 00:33:00");
        // Waiting on the header count first means the package rows, the notification and the badge
        // are checked only after the poll has stored both bookings.
        Phone.waitUntil(() -> "2".equals(value("select count(*) from t_list_pickup")));
        // Three package rows across the two bookings.
        assertEquals("3", value("select count(*) from t_list_pickup_detail"));
        assertEquals("450000", value("select cast(cop_amount as integer) from t_list_pickup_detail where awb = '300000007021'"));
        assertEquals("Bu Wati", value("select meet_name from t_list_pickup where pup_booking_no = 'BK7002'"));
        // The notification's number is the count of new pickups it covers, here both bookings; the
        // badge shows the same "2".
        assertEquals(2, notification("Ada permintaan pickup baru untuk anda").number);
        assertEquals(View.VISIBLE, MainMenu.badgePickupNotif.getVisibility());
        assertEquals("2", MainMenu.badgePickupNotif.getText().toString());

        Pemberitahuan inbox = openInbox(menu);
        assertEquals("Kotak Masuk", ((TextView) inbox.findViewById(R.id.mid_part)).getText().toString());
        ListView list = inbox.findViewById(R.id.dataListBerita);
        assertEquals(2, list.getAdapter().getCount());

        // the server cancels BK7002; the refresh brings it in read, orange and last
        pickup("BK7002").status = "cancelled";
        // The refresh installs a new adapter, so an identity check against the old one tells when
        // the reload is done.
        ListAdapter before = list.getAdapter();
        Phone.click(inbox, R.id.btnRefresh);
        Phone.waitUntil(() -> list.getAdapter() != before);
        // The last recorded call is the refresh's request: service "pemberitahuan" with "Pickup
        // Refresh" as its second item.
        ServerStandIn.Call call = Phone.server.calls.get(Phone.server.calls.size() - 1);
        assertEquals("pemberitahuan", call.service());
        assertEquals("Pickup Refresh", call.items().get(1));
        // Rows are built after the reload; the open booking sorts first, so BK7001 is row 0 and
        // the cancelled BK7002 row 1.
        View open = row(list, 0), cancelled = row(list, 1);
        assertEquals("BK7001", text(open, R.id.b_judul));
        assertEquals("00:33", text(open, R.id.b_waktu2));
        assertTrue(text(open, R.id.b_waktu).endsWith(" - " + pickup("BK7001").status));
        assertTrue(text(open, R.id.b_isi_berita), text(open, R.id.b_isi_berita).contains("PUP Cash"));
        assertTrue(markedNew(open));
        assertEquals("BK7002", text(cancelled, R.id.b_judul));
        assertTrue(text(cancelled, R.id.b_waktu).endsWith(" - cancelled"));
        assertEquals(Color.parseColor("#de8821"), colour(cancelled));
        assertFalse(markedNew(cancelled));
        // Beyond its look, the cancelled booking is stored as read in t_notification.
        assertEquals("Y", value("select is_booking_code_read from t_notification where booking_code = 'BK7002'"));

        // a row opens the pickup's information, marked read
        list.performItemClick(open, 0, 0);
        // started skips permission-request intents, so this is the InformasiPickup intent whose
        // extras carry booking, notice id, read flag and status.
        Intent next = Phone.started(inbox);
        assertEquals(InformasiPickup.class.getName(), next.getComponent().getClassName());
        assertEquals("BK7001", next.getStringExtra("BOOKING_CODE"));
        assertEquals("PU-7001", next.getStringExtra("id_pemberitahuan"));
        // The extra still carries N, the state before the tap, while the table row was set to Y by
        // the tap itself.
        assertEquals("N", next.getStringExtra("is_pickup_read"));
        assertEquals(pickup("BK7001").status, next.getStringExtra("status_pickup_pemberitahuan"));
        assertEquals("Y", value("select is_pickup_read from t_pemberitahuan where id_pemberitahuan = 'PU-7001'"));
    }

    @Test
    public void cancelledAndWithdrawnPickupsArriveReadTheWithdrawnOneHiddenAndClosedOnesSortLast() throws Exception {
        // BK7001 cancelled, BK7002 with send "N", BK7003 assigned to KURIR01 and done; of these,
        // only PU-7003 stays unread.
        MainMenu menu = login(() -> {
            pickup("BK7001").status = "cancelled";
            pickup("BK7002").send = "N";
            pickup("BK7003").courier = "KURIR01";
            pickup("BK7003").status = "done";
        });
        // All three bookings are stored, even though the inbox later lists only two.
        Phone.waitUntil(() -> "3".equals(value("select count(*) from t_list_pickup")));
        assertEquals("Y", value("select is_pickup_read from t_pemberitahuan where id_pemberitahuan = 'PU-7001'"));
        assertEquals("Y", value("select is_pickup_read from t_pemberitahuan where id_pemberitahuan = 'PU-7002'"));
        assertEquals("N", value("select is_pickup_read from t_pemberitahuan where id_pemberitahuan = 'PU-7003'"));
        // Only one notice is unread, so the notification number and the badge are both 1.
        assertEquals(1, notification("Ada permintaan pickup baru untuk anda").number);
        assertEquals("1", MainMenu.badgePickupNotif.getText().toString());

        ListView list = openInbox(menu).findViewById(R.id.dataListBerita);
        // BK7002, sent with "N", is stored but kept out of the inbox; the done booking sorts
        // before the cancelled one and has its own colour.
        assertEquals(2, list.getAdapter().getCount());
        View done = row(list, 0), cancelled = row(list, 1);
        assertEquals("BK7003", text(done, R.id.b_judul));
        assertEquals(Color.parseColor("#50c370"), colour(done));
        assertTrue(markedNew(done));
        assertEquals("BK7001", text(cancelled, R.id.b_judul));
        assertEquals(Color.parseColor("#de8821"), colour(cancelled));
        assertFalse(markedNew(cancelled));
    }
}
