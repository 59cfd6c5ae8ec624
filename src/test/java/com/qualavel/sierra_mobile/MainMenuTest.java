/*
 * Checks the main menu and its side menu after a log-in: the courier's name, deposit and pickup
 * badge; which buttons open which screens for a full-access courier and a partial-access one; the
 * offline message for deliveries; the update prompt for a newer server version; and a swipe from
 * the left edge. next() reports the screen a handler started by its short class name, so each step
 * is checked without running that screen. Module's static remindmelater and dialogpesan outlive a
 * single test, so freshProcess clears them before and after each one.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu and its side menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** As in a new process: no "Remind Me Later" and no dialog left showing by an earlier test. */
    @Before
    @After
    public void freshProcess() {
        // A "Remind Me Later" left set by the update test, or a dialog held in dialogpesan, would
        // otherwise carry into the next test.
        Module.remindmelater = false;
        Module.dialogpesan = null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The activity `from` started next (past permission requests), by class name. */
    static String next(Activity from) {
        Intent i = Phone.started(from);
        // getShortClassName gives the name relative to the package with a leading dot, such as
        // ".MainMenu"; the regex removes that dot. Null means nothing was started.
        return i == null ? null : i.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }

    /** A finger moving right from (x0, y) to (x1, y) in 30 ms, as a swipe on the screen. */
    static void swipe(Activity a, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        // Three points (start, midpoint and end), so a swipe from 10 to 210 sends x = 10, 110,
        // 210.
        float[] xs = {x0, (x0 + x1) / 2, x1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Every event shares one down time and steps 15 ms apart, so the up comes 30 ms after
            // the down.
            MotionEvent e = MotionEvent.obtain(t, t + 15 * i, actions[i], xs[i], y, 0);
            a.dispatchTouchEvent(e);
            // Each event is recycled after dispatch, as MotionEvent.obtain expects.
            e.recycle();
        }
        Phone.idle();
    }

    @Test
    public void menuShowsDepositAndPickupBadgeAndOpensTheAllowedScreens() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        assertEquals("Budi Santoso", text(menu, R.id.txtUsername));
        // the poller that log-in starts brings the deposit (150000 held + 150000 COD delivered today)
        Phone.waitUntil(() -> text(menu, R.id.txtdeposit).equals("Rp 300.000"));
        // and the pickup badge: the courier's pickups sent and not cancelled (two in the seed)
        String open = String.valueOf(Phone.server.pickups.stream()
                .filter(p -> p.courier.equals("KURIR01") && !p.status.equals("cancelled") && p.send.equals("Y")).count());
        TextView badge = MainMenu.badgePickupNotif;
        Phone.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(open, badge.getText().toString());
        // The badge shares a parent with the third button of the first row.
        assertTrue(badge.getParent() == menu.findViewById(R.id.layout_button_row1col3).getParent());

        // same version: no update prompt, only log-in's progress dialog was shown
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_time_card).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_mrs).getVisibility());
        // Each handler gets a null View, and next() reads which screen it started without running
        // that screen.
        menu.buka_pendapatan(null);
        assertEquals("Pendapatan", next(menu));
        menu.buka_riwayat(null);
        assertEquals("RiwayatNew", next(menu));
        menu.buka_time_card(null);
        assertEquals("TimeCardMenuActivity", next(menu));
        menu.buka_vanupdate(null);
        assertEquals("VanActivity", next(menu));
        menu.pickup_notification(null);
        assertEquals("Pemberitahuan", next(menu));
        menu.buka_delivery_record(null);
        assertEquals("DeliveryRecord", next(menu));

        // the side menu covers the menu and closes, as the system pauses and resumes it: the
        // menu's own badge still shows the pickups
        menu.onPause();
        menu.go_menu(null);
        Phone.follow(menu, LeftSide.class).onBackPressed();
        menu.onResume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(open, badge.getText().toString());
    }

    @Test
    public void menusOutsideTheCouriersAccessSayNoAccess() throws Exception {
        MainMenu menu = Phone.login("KURIR02", "Rahasia02");   // 134 and 135 only
        // The handlers run in turn with the toast history cleared first, so each message checked
        // is the one that handler raised.
        Runnable[] denied = {() -> menu.buka_pendapatan(null), () -> menu.buka_riwayat(null),
                () -> menu.buka_time_card(null), () -> menu.buka_vanupdate(null), () -> menu.pickup_notification(null)};
        for (Runnable r : denied) {
            ShadowToast.reset();
            r.run();
            assertEquals("You have no access this menu.", Phone.toast());
            assertNull(next(menu));
        }
        menu.buka_delivery_record(null);
        assertEquals("DeliveryRecord", next(menu));

        menu.go_menu(null);
        LeftSide side = Phone.follow(menu, LeftSide.class);
        // The international setting entry is hidden for this courier but visible for the
        // full-access courier in the swipe test.
        assertEquals(View.GONE, side.findViewById(R.id.btnSettingInternational).getVisibility());
    }

    @Test
    public void deliveriesOpenedOfflineSayThereIsNoConnection() throws Exception {
        MainMenu menu = DeliveryOutcomeTest.login();          // today's approvals given
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Removing the active network makes the app see no connection; the original NetworkInfo is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu.buka_pengiriman(null);                           // the approvals not yet loaded
        Phone.waitUntil(() -> LANG.no_connection.equals(Phone.toast()));
        shadowOf(cm).setActiveNetworkInfo(online);
        menu.buka_pengiriman(null);                           // online: the approvals load, the list opens
        Phone.waitUntil(() -> Phone.started(menu) != null);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The toast history is cleared so that the earlier no-connection toast cannot satisfy the
        // next wait.
        ShadowToast.reset();
        menu.buka_pengiriman(null);                           // approvals known: the day's state is asked
        Phone.waitUntil(() -> LANG.no_connection.equals(Phone.toast()));
        // After this failure the progress bar is closed and no screen has been started.
        assertFalse(Module.bar_module.isShowing());
        assertNull(Phone.started(menu));
    }

    @Test
    public void aNewerVersionOnTheServerPromptsAnUpdate() throws Exception {
        // Each case pairs a server version with the title the prompt must show: the version that
        // differs in its first number gets the critical title, and the one that differs only in
        // its middle number gets the normal title.
        String[][] cases = {{"20.0.0", "Critical Update Found !"}, {"10.2.0", "New Update Found"}};
        for (String[] c : cases) {
            Activity login = Phone.start();
            Phone.server.latestVersion = c[0];
            Phone.type(login, R.id.eLogin, "KURIR01");
            Phone.type(login, R.id.ePwd, "Rahasia01");
            Phone.click(login, R.id.btlogin);
            MainMenu menu = Phone.follow(login, MainMenu.class);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertEquals(c[1], ((TextView) prompt.findViewById(R.id.judul_pesan)).getText().toString());
            assertTrue(((TextView) prompt.findViewById(R.id.isi_pesan)).getText().toString().contains("New version " + c[0]));
            View later = prompt.findViewById(R.id.btn2);
            // Only the non-critical case starts with "1", so this prefix check picks the Remind Me
            // Later branch for it.
            if (c[0].startsWith("1")) {
                later.performClick();                         // Remind Me Later: not asked again
                assertFalse(prompt.isShowing());
                // Shown dialogs are cleared so the null check below sees only dialogs raised by
                // opening the side menu.
                ShadowDialog.reset();
                menu.go_menu(null);
                Phone.follow(menu, LeftSide.class);
                assertNull(ShadowDialog.getLatestDialog());
            } else {
                assertEquals(View.GONE, later.getVisibility());   // critical: Download is the only way out
                prompt.findViewById(R.id.btn1).performClick();
                // Download starts a VIEW intent whose data carries the app's package as an id=
                // parameter.
                Intent store = Phone.started(menu);
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertTrue(store.getDataString().contains("id=com.qualavel.sierra_mobile"));
            }
        }
    }

    @Test
    public void leftEdgeSwipeOpensTheSideMenuWithTheCourierAndItsLinks() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        // The swipe starts well inside the screen, not at its left edge, so nothing opens.
        swipe(menu, 200, 400, 300);                           // not from the edge: nothing
        assertNull(Phone.started(menu));
        swipe(menu, 10, 210, 300);
        LeftSide side = Phone.follow(menu, LeftSide.class);
        assertEquals("KURIR01", text(side, R.id.lbid_kurir));
        assertEquals("Budi Santoso", text(side, R.id.lbnama));
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) side.findViewById(R.id.user_photo)).getDrawable();
        assertEquals(16, photo.getBitmap().getWidth());       // the seed's 16x16 photo
        assertEquals(View.VISIBLE, side.findViewById(R.id.btnSettingInternational).getVisibility());

        side.go_menu_akun_saya(null);
        assertEquals("AkunSaya", next(side));
        // The side menu finishes as soon as it opens a screen, yet its other handlers are still
        // called below and each starts its own screen.
        assertTrue(side.isFinishing());
        side.go_menu_pemberitahuan(null);
        assertEquals("Pemberitahuan", next(side));
        side.go_menu_bahasa(null);
        assertEquals("PengaturanBahasa", next(side));
        side.go_menu_setting_int(null);
        assertEquals("SettingInt", next(side));
        side.go_menu_kredit(null);
        assertEquals("KreditSaya", next(side));
        side.go_menu_penilaian(null);
        assertEquals("PenilaianPerforma", next(side));
    }
}
