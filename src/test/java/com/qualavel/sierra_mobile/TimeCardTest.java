/*
 * Robolectric tests that drive the courier's time card screens the way a user would and then check
 * what the in-process server recorded. Each test logs in through the Phone helpers, then clicks,
 * types and follows from one activity to the next, waiting with Phone.waitUntil wherever a screen
 * loads from the server in the background. The static helpers read screen text, wait for lists to
 * fill, confirm the saved dialog and filter the server's timeCards and inspections lists.
 * Scenarios cover picking a time, pre-trip and post-trip inspections, a missed end of day, an own
 * vehicle with no post-trip, sends that fail after Phone.server.stop(), and an empty activity
 * list.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import standin.TimeCardServices;

/**
 * JUnit builds a fresh instance for each test method, so lastSaved and the two date strings never
 * carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeCardTest {
    /**
     * ISO dates such as 2024-05-01 are taken once, when the instance is built, and expected
     * strings are built from them, e.g. today + " 09:05" for a time picked as 9:05.
     */
    final String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
    /**
     * The confirmation dialog already clicked; okSaved compares against it because getLatestDialog
     * keeps returning that old dialog until a newer one is shown.
     */
    Dialog lastSaved;

    /**
     * Casts the view to TextView, so the id must name a TextView or one of its subclasses
     * (EditText, Button); any other view throws ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same read as the Activity overload, but searches inside a single list row built by an
     * adapter.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The activity spinner is filled in the background, so this blocks until the adapter exists
     * and holds exactly count items (4 for KURIR01, 1 for KURIR25 and KURIR26) before returning
     * it.
     */
    static Spinner activities(Activity work, int count) throws InterruptedException {
        Spinner list = work.findViewById(R.id.eSpinnerActivity);
        Phone.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Marks an inspection row "No" with a note, as the courier does on the row. */
    static void markNo(ListView rows, int position, String name, String note) {
        // Builds the row with a null convertView, then checks its col1 name so a wrong position
        // fails here rather than marking some other checklist item.
        View row = rows.getAdapter().getView(position, null, rows);
        assertEquals(name, text(row, R.id.col1));
        row.findViewById(R.id.radio_no).performClick();
        ((EditText) row.findViewById(R.id.enote)).setText(note);
    }

    /** Waits for a new "Data Tersimpan" dialog and presses its OK. */
    void okSaved() throws InterruptedException {
        // A one-element array lets the lambda store the dialog it found, since a captured local
        // variable has to stay effectively final.
        Dialog[] d = new Dialog[1];
        // Matches only a dialog that is newer than lastSaved, has an isi_pesan view and shows
        // "Data Tersimpan"; a null message view or any other text makes it keep waiting.
        Phone.waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0] != lastSaved
                && d[0].findViewById(R.id.isi_pesan) != null
                && ((TextView) d[0].findViewById(R.id.isi_pesan)).getText().toString().equals("Data Tersimpan"));
        lastSaved = d[0];
        // btn1 is the dialog's OK; the idle afterwards runs whatever the click posted, such as
        // finishing the screen underneath.
        d[0].findViewById(R.id.btn1).performClick();
        Phone.idle();
    }

    /**
     * Returns the login activity itself, not the next screen, so the caller chooses which activity
     * to follow and can type on the login again later.
     */
    static Activity loginTo(String courier, String password) throws Exception {
        Activity login = Phone.start();
        Phone.type(login, R.id.eLogin, courier);
        Phone.type(login, R.id.ePwd, password);
        Phone.click(login, R.id.btlogin);
        return login;
    }

    /**
     * Keeps the server's order; type is "PRE" or "POST", and an empty list means nothing was sent
     * for that courier.
     */
    static List<TimeCardServices.Inspection> inspections(String courier, String type) {
        return Phone.server.timeCard.inspections.stream().filter(i -> i.courier().equals(courier) && i.type().equals(type))
                .collect(Collectors.toList());
    }

    /**
     * The datetime is compared as exact text, so a start read as HH:mm:ss only matches when the
     * seconds are included, while a picked time matches as HH:mm.
     */
    static boolean hasCard(String courier, String code, String datetime) {
        return Phone.server.timeCard.timeCards.stream()
                .anyMatch(t -> t.courier().equals(courier) && t.code().equals(code) && t.datetime().equals(datetime));
    }

    /** An activity with a picked date and time is saved, and the history lists it first. */
    @Test
    public void timeCardSavesAPickedTimeAndTheHistoryListsIt() throws Exception {
        // Phone.login returns MainMenu directly, unlike loginTo, which stops at the login screen.
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        Phone.click(menu, R.id.bt_time_card);
        TimeCardMenuActivity tc = Phone.follow(menu, TimeCardMenuActivity.class);
        tc.activity_work_click(null);
        TimeCardWorkActivity work = Phone.follow(tc, TimeCardWorkActivity.class);
        Spinner list = activities(work, 4);
        assertEquals("05 Loading Barang di Hub", list.getItemAtPosition(0));
        Phone.click(work, R.id.btNext);
        // Next with no date chosen only shows this toast and stays on the screen.
        assertEquals("Mohon isi tanggal", Phone.toast());

        // Position 1 is the activity the later toast names "20 Istirahat", so the saved card must
        // carry code 20.
        list.setSelection(1);
        Phone.idle();
        ContentResolver phone = work.getContentResolver();      // the phone takes its date and zone from the network
        Settings.System.putString(phone, Settings.System.AUTO_TIME, "1");
        Settings.System.putString(phone, Settings.System.AUTO_TIME_ZONE, "1");
        Phone.click(work, R.id.eDate);
        // Clicking the date field opens the date picker first; its positive button then opens the
        // time picker, hence the two getLatestDialog reads.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.now();
        // DatePickerDialog months count from zero, so May (getMonthValue 5) is passed as 4.
        date.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The picked 9:05 appears zero-padded and without seconds, e.g. 2024-05-01 09:05.
        assertEquals(today + " 09:05", text(work, R.id.eDate));
        Phone.click(work, R.id.btNext);
        // Saving happens in the background; String.valueOf turns a missing toast into "null" so
        // startsWith does not throw while waiting.
        Phone.waitUntil(() -> String.valueOf(Phone.toast()).startsWith("Time card 20 Istirahat"));
        assertTrue(hasCard("KURIR01", "20", today + " 09:05"));

        tc.history_click(null);
        TimeCardHistoryActivity history = Phone.follow(tc, TimeCardHistoryActivity.class);
        ListView rows = history.findViewById(R.id.dataList);
        Phone.waitUntil(() -> rows.getAdapter() != null);
        // Four entries are expected, and the newly saved card comes first, with its time in
        // brackets and its code and name.
        assertEquals(4, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("[" + today + " 09:05]", text(first, R.id.lbwaktu));
        assertEquals("20 Istirahat / Break", text(first, R.id.lburaian));
        // The "not found" panel is hidden once the list has rows.
        assertEquals(View.GONE, history.findViewById(R.id.lin_not_found).getVisibility());
    }

    /** A courier with nothing today starts the day, inspects a company motor and reaches the menu. */
    @Test
    public void startOfDayRunsThePreTripInspectionThenOpensTheMenu() throws Exception {
        // KURIR25 has no time card today, so logging in opens the work screen directly instead of
        // the menu.
        Activity login = loginTo("KURIR25", "Rahasia25");
        TimeCardWorkActivity work = Phone.follow(login, TimeCardWorkActivity.class);
        Spinner list = activities(work, 1);
        assertEquals("01 Start On Road Activity", list.getSelectedItem());
        String start = text(work, R.id.eDate);
        // The start time is filled in with seconds (HH:mm:ss) and kept, because both the time card
        // and every inspection must carry this exact text.
        assertTrue(start, start.matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Lanjut", text(work, R.id.btNext));
        Phone.click(work, R.id.btNext);

        PreTripActivity pre = Phone.follow(work, PreTripActivity.class);
        Phone.waitUntil(() -> DatabaseUtils.queryNumEntries(Module.db, "t_tmp_stnk") == 2);   // the company's motors
        AutoCompleteTextView plate = pre.findViewById(R.id.ePlatNo);
        Phone.waitUntil(() -> plate.getVisibility() == View.VISIBLE);                           // RPX, the first ownership
        plate.setText("B 3302 RPX");
        // Called directly with a null view, as the plate check button would call it.
        pre.check_plat(null);
        ListView rows = pre.findViewById(R.id.dataList);
        Phone.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // The odometer is filled from the server's record for this plate, 18775.
        assertEquals("18775", text(pre, R.id.eKM));
        // Row 1 becomes the only "No"; the loop below expects it as id M02, with "N" and the note,
        // and the other rows as "Y" with an empty note.
        markNo(rows, 1, "Lampu utama dan sein", "Sein kiri mati");
        pre.next(null);
        // Order matters: leaving the pre-trip returns to the work screen, which sends the time
        // card and shows the confirmation; only after OK does the work screen return to the login,
        // which then opens the menu.
        Phone.returnFrom(pre);
        okSaved();
        Phone.returnFrom(work);
        Phone.follow(login, MainMenu.class);

        assertTrue(hasCard("KURIR25", "01", start));
        List<TimeCardServices.Inspection> pre3 = inspections("KURIR25", "PRE");
        assertEquals(3, pre3.size());
        for (TimeCardServices.Inspection i : pre3) {
            // Each of the three rows carries the same plate, km, vehicle type and the day's start
            // time.
            assertEquals("B 3302 RPX|18775|MOTOR|" + start, i.plate() + "|" + i.km() + "|" + i.vehicleType() + "|" + i.start());
            assertEquals(i.id().equals("M02") ? "N Sein kiri mati" : "Y ", i.good() + " " + i.note());
        }
    }

    /** A private vehicle: three plate boxes, the odometer from get_vehicle_info and typed by the courier. */
    @Test
    public void preTripOnAPrivateVehicleTakesTheTypedPlateAndOdometer() throws Exception {
        Activity login = loginTo("KURIR25", "Rahasia25");
        TimeCardWorkActivity work = Phone.follow(login, TimeCardWorkActivity.class);
        activities(work, 1);
        Phone.click(work, R.id.btNext);
        PreTripActivity pre = Phone.follow(work, PreTripActivity.class);
        Spinner owner = pre.findViewById(R.id.skepemilikan);
        // Waits for both the ownership spinner and the two company plates, so changing the
        // selection is not overwritten by a late load.
        Phone.waitUntil(() -> owner.getAdapter() != null && DatabaseUtils.queryNumEntries(Module.db, "t_tmp_stnk") == 2);
        owner.setSelection(1);                                                                   // Pribadi
        Phone.idle();
        Phone.type(pre, R.id.ePlatDepan, "B");
        Phone.type(pre, R.id.ePlatTengah, "1234");
        Phone.type(pre, R.id.ePlatBelakang, "KCX");                                              // the third box checks the plate
        ListView rows = pre.findViewById(R.id.dataList);
        Phone.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // The odometer comes from the server's vehicle info and stays editable here, so the
        // courier can replace 15230 with 15302.
        assertEquals("15230", text(pre, R.id.eKM));
        assertTrue(pre.findViewById(R.id.eKM).isEnabled());
        Phone.type(pre, R.id.eKM, "15302");
        pre.next(null);
        Phone.returnFrom(pre);
        okSaved();

        assertEquals("Pribadi", owner.getSelectedItem());
        List<TimeCardServices.Inspection> pre3 = inspections("KURIR25", "PRE");
        assertEquals(3, pre3.size());
        assertEquals("B 1234 KCX|15302|MOTOR", pre3.get(0).plate() + "|" + pre3.get(0).km() + "|" + pre3.get(0).vehicleType());
        // The server's vehicle record takes the typed odometer, not the one it sent.
        assertEquals("15302", Phone.server.timeCard.vehicles.get("B 1234 KCX").odometer);
    }

    /** The missed end of yesterday is reminded at log-in, ended through the post-trip, and the next log-in starts a new day. */
    @Test
    public void missedEndOfDayIsRemindedAndEndedThroughThePostTrip() throws Exception {
        // KURIR26 still has yesterday's day open, so the login shows a reminder dialog before
        // anything else.
        Activity login = loginTo("KURIR26", "Rahasia26");
        AlertDialog[] shown = new AlertDialog[1];
        // Other alerts may appear first, so it waits for the one whose message starts with "Anda";
        // String.valueOf guards against a null message.
        Phone.waitUntil(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && String.valueOf(shadowOf(shown[0]).getMessage()).startsWith("Anda"));
        AlertDialog remind = shown[0];
        assertEquals("Anda belum melakukan TIME CARD 17-End On Road Activity untuk tanggal " + yesterday,
                shadowOf(remind).getMessage().toString());
        remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimeCardWorkActivity work = Phone.follow(login, TimeCardWorkActivity.class);
        assertEquals("17 End On Road Activity", activities(work, 1).getSelectedItem());
        Phone.idle();
        // The end time is fixed at yesterday 23:59 and the field is disabled, so it cannot be
        // changed.
        assertEquals(yesterday + " 23:59", text(work, R.id.eDate));
        assertFalse(work.findViewById(R.id.eDate).isEnabled());
        Phone.click(work, R.id.btNext);

        PostTripActivity post = Phone.follow(work, PostTripActivity.class);   // yesterday's pre-trip van is the company's
        ListView rows = post.findViewById(R.id.dataList);
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0, "Ban", is the checklist id V03 that the loop below expects marked "N".
        markNo(rows, 0, "Ban", "Ban belakang gundul");
        post.next(null);
        // Two confirmations follow: the first for the post-trip, the second for the time card once
        // the work screen is back; lastSaved keeps the second wait from reusing the first dialog.
        okSaved();
        Phone.returnFrom(post);
        okSaved();
        // The work screen closes itself after the second OK.
        Phone.waitUntil(work::isFinishing);

        assertTrue(hasCard("KURIR26", "17", yesterday + " 23:59"));
        List<TimeCardServices.Inspection> done = inspections("KURIR26", "POST");
        assertEquals(3, done.size());
        for (TimeCardServices.Inspection i : done) {
            assertEquals("B 9876 PQR|" + yesterday + " 23:59", i.plate() + "|" + i.start());
            assertEquals(i.id().equals("V03") ? "N Ban belakang gundul" : "Y ", i.good() + " " + i.note());
        }

        // The login screen is still underneath; logging in again after the day has ended starts a
        // new day, shown by the "Lanjut" button.
        Phone.type(login, R.id.ePwd, "Rahasia26");
        Phone.click(login, R.id.btlogin);
        assertEquals("Lanjut", text(Phone.follow(login, TimeCardWorkActivity.class), R.id.btNext));
    }

    /** Activity 17 on the courier's own vehicle: the time is picked for today, a POST placeholder is sent, no post-trip opens. */
    @Test
    public void endOfDayOnAnOwnVehicleSkipsThePostTrip() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        Phone.click(menu, R.id.bt_time_card);
        TimeCardMenuActivity tc = Phone.follow(menu, TimeCardMenuActivity.class);
        tc.activity_work_click(null);
        TimeCardWorkActivity work = Phone.follow(tc, TimeCardWorkActivity.class);
        // Position 3 of KURIR01's four activities is activity 17, as the toast checked below
        // shows.
        activities(work, 4).setSelection(3);
        Phone.idle();
        // For activity 17 the field shows only today's date, and clicking it opens a time picker
        // directly, with no date picker.
        assertEquals(today, text(work, R.id.eDate));
        Phone.click(work, R.id.eDate);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(17, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Phone.click(work, R.id.btNext);
        Phone.waitUntil(() -> String.valueOf(Phone.toast()).startsWith("Time card 17"));

        // No activity was started, so no post-trip screen opened for the courier's own vehicle.
        assertNull(Phone.started(work));
        assertTrue(hasCard("KURIR01", "17", today + " 17:45"));
        List<TimeCardServices.Inspection> post = inspections("KURIR01", "POST");
        assertEquals(1, post.size());
        // The placeholder POST row has id "-", the courier's plate and the picked end time.
        assertEquals("-|B 1234 KCX|" + today + " 17:45", post.get(0).id() + "|" + post.get(0).plate() + "|" + post.get(0).start());
    }

    /** From the start of day's work screen, opens the pre-trip once its plates are listed and the plate field shows. */
    static PreTripActivity preTrip(TimeCardWorkActivity work, int plates) throws InterruptedException {
        // The wait covers both the plate table reaching the expected count and the plate field
        // becoming visible, since both arrive in the background.
        activities(work, 1);
        Phone.click(work, R.id.btNext);
        PreTripActivity pre = Phone.follow(work, PreTripActivity.class);
        Phone.waitUntil(() -> DatabaseUtils.queryNumEntries(Module.db, "t_tmp_stnk") == plates
                && pre.findViewById(R.id.ePlatNo).getVisibility() == View.VISIBLE);
        return pre;
    }

    /** KURIR25 starts the day and checks a plate on the pre-trip until its rows show. */
    static PreTripActivity checked(String plate, int rows) throws Exception {
        // Starts KURIR25's day, opens the pre-trip once the two company plates are loaded, then
        // checks the given plate until the list holds rows entries.
        PreTripActivity pre = preTrip(Phone.follow(loginTo("KURIR25", "Rahasia25"), TimeCardWorkActivity.class), 2);
        ((TextView) pre.findViewById(R.id.ePlatNo)).setText(plate);
        pre.check_plat(null);
        ListView list = pre.findViewById(R.id.dataList);
        Phone.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return pre;
    }

    /** Waits for the toast of a send that failed, then runs what the send left to show. */
    static void sendFailed() throws InterruptedException {
        Phone.waitUntil(() -> String.valueOf(Phone.toast()).startsWith("Error Sending Data"));
        // The short sleep lets the failed send's background work post its results before the idle
        // runs them, so a late confirmation would still be caught.
        Thread.sleep(300);
        Phone.idle();
        // getShownDialogs also keeps dialogs that were dismissed, so only those still showing are
        // checked for "Data Tersimpan".
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.isi_pesan) != null
                && ((TextView) d.findViewById(R.id.isi_pesan)).getText().toString().equals("Data Tersimpan")));
    }

    /** Plates checked one after another: one with a checklist, one without, one whose ownership is not on record. */
    @Test
    public void preTripChecksPlatesOneAfterAnother() throws Exception {
        PreTripActivity pre = checked("B 3302 RPX", 3);
        // After a plate with a checklist, the vehicle type and ownership spinners remain enabled.
        assertTrue(pre.findViewById(R.id.svehicle_type).isEnabled() && pre.findViewById(R.id.skepemilikan).isEnabled());
        // This vehicle is added to the server only after the first check; its ownership is an
        // empty string.
        TimeCardServices.Vehicle v = new TimeCardServices.Vehicle();                              // ownership not on record
        v.plate = "B 3303 RPX"; v.type = "MOTOR"; v.ownership = ""; v.odometer = "900";
        Phone.server.timeCard.vehicles.put(v.plate, v);
        ListView rows = pre.findViewById(R.id.dataList);
        ((TextView) pre.findViewById(R.id.ePlatNo)).setText("B 5555 XYZ");                     // no checklist
        pre.check_plat(null);
        // A plate with no checklist hides the list once the progress bar closes; the count is read
        // only after an idle.
        Phone.waitUntil(() -> !Module.bar_module.isShowing() && rows.getVisibility() == View.INVISIBLE);
        Phone.idle();
        assertEquals(0, rows.getAdapter().getCount());
        ((TextView) pre.findViewById(R.id.ePlatNo)).setText("B 3303 RPX");                     // its checklist
        pre.check_plat(null);
        // Checking a plate again after an empty result refills the list and shows it again.
        Phone.waitUntil(() -> rows.getAdapter().getCount() == 3 && rows.getVisibility() == View.VISIBLE);
    }

    /** With no vehicle types on the server the plate is still checked and the inspection sent. */
    @Test
    public void preTripWithoutVehicleTypesIsStillSent() throws Exception {
        TimeCardWorkActivity work = Phone.follow(loginTo("KURIR25", "Rahasia25"), TimeCardWorkActivity.class);
        Phone.server.timeCard.vehicleTypes.clear();                                              // the server lists none
        // With no vehicle types the plate table is expected to hold 0 rows, yet the plate field
        // still appears.
        PreTripActivity pre = preTrip(work, 0);
        ((TextView) pre.findViewById(R.id.ePlatNo)).setText("B 3302 RPX");
        pre.check_plat(null);
        ListView rows = pre.findViewById(R.id.dataList);
        Phone.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        pre.next(null);
        Phone.returnFrom(pre);
        okSaved();
        // All three checklist rows still reach the server.
        assertEquals(3, inspections("KURIR25", "PRE").size());
    }

    /** A pre-trip that cannot be sent says so and stays open. */
    @Test
    public void preTripThatCannotBeSentStaysOpen() throws Exception {
        PreTripActivity pre = checked("B 3302 RPX", 3);
        Phone.server.stop();                                                                     // the connection is lost
        pre.next(null);
        sendFailed();
        // The pre-trip screen stays open after the failed send.
        assertFalse(pre.isFinishing());
    }

    /** The inspection is sent, then the start of day's time card fails: no "Data Tersimpan", the screen stays. */
    @Test
    public void startOfDayWhoseTimeCardFailsIsNotConfirmed() throws Exception {
        PreTripActivity pre = checked("B 3302 RPX", 3);
        pre.next(null);
        // Waiting until the pre-trip finishes means the inspection was sent before the server
        // stops, so only the time card send fails.
        Phone.waitUntil(pre::isFinishing);
        Phone.server.stop();
        // returnFrom hands back the work screen, which is what must stay open.
        Activity work = Phone.returnFrom(pre);
        sendFailed();
        assertFalse(work.isFinishing());
    }

    /** A post-trip that cannot be sent says so and stays open. */
    @Test
    public void postTripThatCannotBeSentStaysOpen() throws Exception {
        Activity login = loginTo("KURIR26", "Rahasia26");
        AlertDialog[] shown = new AlertDialog[1];
        Phone.waitUntil(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && String.valueOf(shadowOf(shown[0]).getMessage()).startsWith("Anda"));
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimeCardWorkActivity work = Phone.follow(login, TimeCardWorkActivity.class);
        activities(work, 1);
        Phone.idle();
        Phone.click(work, R.id.btNext);
        PostTripActivity post = Phone.follow(work, PostTripActivity.class);
        // The server stops only after the post-trip has opened, so its rows have already loaded
        // and just the send fails.
        Phone.server.stop();
        post.next(null);
        sendFailed();
        assertFalse(post.isFinishing());
    }

    /** The activity list could not be loaded: the date field and Next ask for an activity instead of failing. */
    @Test
    public void timeCardWithoutActivitiesAsksForOne() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        Phone.server.timeCard.activities.clear();                                                // the server lists none
        Phone.click(menu, R.id.bt_time_card);
        TimeCardMenuActivity tc = Phone.follow(menu, TimeCardMenuActivity.class);
        tc.activity_work_click(null);
        TimeCardWorkActivity work = Phone.follow(tc, TimeCardWorkActivity.class);
        // Waits for the progress bar to close, that is, for the empty activity load to finish,
        // before clicking.
        Phone.waitUntil(() -> !Module.bar_module.isShowing());
        Phone.click(work, R.id.eDate);
        // Without activities the date field still opens a date picker instead of failing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        Phone.click(work, R.id.btNext);
        assertEquals("Mohon isi activity", Phone.toast());
    }
}
