/*
 * Starts the app through the Phone helper and drives the log-in screen: the version caption, a
 * good log-in, rejected input, a server reply without POD locations, a courier with no granted
 * menus, and the reset code. Each test types into the real fields and clicks the real button. It
 * then checks the screen that follows, the toast, Module's shared state, the rows copied into
 * Module.db and the saved preferences. The fake server in Phone.server is changed before the click
 * to shape its reply.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static long rows(String table) {
        // DatabaseUtils.queryNumEntries counts every row of the table in the app's open database.
        return DatabaseUtils.queryNumEntries(Module.db, table);
    }

    @Test
    public void launcherShowsLoginWithVersionAndBuild() throws Exception {
        Activity a = Phone.start();
        assertTrue(a instanceof Login);
        List<String> shown = Phone.texts(a.getWindow().getDecorView());
        // shown.toString() is the failure message, so a failure lists every text on the screen.
        assertTrue(shown.toString(), shown.contains("Version 10.0.0"));
        assertTrue(shown.toString(), shown.contains("Build 1"));
    }

    @Test
    public void goodLoginOpensTheMenuWithTheCouriersNameAndAccess() throws Exception {
        Activity login = Phone.start();
        Phone.type(login, R.id.eLogin, "kurir02");
        Phone.type(login, R.id.ePwd, "Rahasia02");
        Phone.click(login, R.id.btlogin);
        MainMenu menu = Phone.follow(login, MainMenu.class);

        // The id was typed in lower case and is stored upper-cased.
        assertEquals("KURIR02", Module.user_id_login);
        assertTrue(Phone.texts(menu.getWindow().getDecorView()).toString(),
                Phone.texts(menu.getWindow().getDecorView()).toString().contains("Siti Aminah"));
        // KURIR02 holds 134 and 135 only: no time card, no retail partners
        assertEquals(View.GONE, menu.findViewById(R.id.bt_time_card).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.bt_mrs).getVisibility());
        // Log-in copies every POD location and every AWB rule from the server into local tables,
        // so the counts match one for one.
        assertEquals(Phone.server.podLocations.size(), rows("t_pod_location"));
        assertEquals(Phone.server.awbRules.size(), rows("t_awb_setting"));
        // The upper-cased id is also what is saved as lastuser in the "Sierra" preferences.
        assertEquals("KURIR02", login.getSharedPreferences("Sierra", Context.MODE_PRIVATE).getString("lastuser", ""));
        assertEquals("Rahasia02", login.getSharedPreferences("Sierra", Context.MODE_PRIVATE).getString("lastpass", ""));
    }

    @Test
    public void emptyIdAndWrongPasswordStayOnLoginWithAMessage() throws Exception {
        Activity login = Phone.start();
        Phone.type(login, R.id.eLogin, "");
        Phone.type(login, R.id.ePwd, "x");
        Phone.click(login, R.id.btlogin);
        // An empty id is rejected with LANG.salah_id; the test waits until the latest toast equals
        // it.
        Phone.waitUntil(() -> LANG.salah_id.equals(Phone.toast()));

        Phone.type(login, R.id.eLogin, "KURIR01");
        Phone.type(login, R.id.ePwd, "salah");
        Phone.click(login, R.id.btlogin);
        // A wrong password gives a literal message rather than a LANG caption; no screen is
        // started and no user is set.
        Phone.waitUntil(() -> "Password salah".equals(Phone.toast()));
        assertEquals(null, Phone.started(login));
        assertEquals("", Module.user_id_login);
    }

    @Test
    public void noPodLocationsOnTheServerEndTheLoginWithAMessage() throws Exception {
        Activity login = Phone.start();
        // The list is cleared after start but before the click, so the server's reply holds no
        // locations.
        Phone.server.podLocations.clear();
        Phone.type(login, R.id.eLogin, "KURIR02");
        Phone.type(login, R.id.ePwd, "Rahasia02");
        Phone.click(login, R.id.btlogin);
        Phone.waitUntil(() -> "Pod Location not found".equals(Phone.toast()));
        // The progress bar is closed on this failure too, which leaves the login screen usable.
        assertFalse(Module.bar_module.isShowing());
        assertEquals(null, Phone.started(login));
    }

    @Test
    public void aCourierWithNoMenusGrantedStillLogsIn() throws Exception {
        Activity login = Phone.start();
        Phone.server.couriers.get("KURIR02").access.clear();     // the reply's last field is empty
        Phone.type(login, R.id.eLogin, "KURIR02");
        Phone.type(login, R.id.ePwd, "Rahasia02");
        Phone.click(login, R.id.btlogin);
        MainMenu menu = Phone.follow(login, MainMenu.class);
        // Even with nothing granted, MainMenu opens; the time card button is hidden and both
        // delivery access flags are false.
        assertEquals(View.GONE, menu.findViewById(R.id.bt_time_card).getVisibility());
        assertFalse(Module.access_menu_pengiriman || Module.access_menu_delivery_record);
    }

    @Test
    public void resetWipesTheLocalTablesAfterConfirmation() throws Exception {
        Activity login = Phone.start();
        // A row is inserted first, so the wipe shows as a drop from 1 row to 0.
        Module.db.execSQL("insert into t_pod_location (loc_description) values (?)", new Object[] {"Rumah"});
        // The id "reset" with no password does not log in; it raises a confirmation dialog
        // instead.
        Phone.type(login, R.id.eLogin, "reset");
        Phone.click(login, R.id.btlogin);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the confirmation is answered.
        assertEquals(1, rows("t_pod_location"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(0, rows("t_pod_location"));
        assertEquals("DATA TELAH DIHAPUS", Phone.toast());
    }
}
