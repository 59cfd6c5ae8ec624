/*
 * Drives the income screens and the history screen under Robolectric after a real log-in through
 * the Phone helper, checking what each list and label shows. The income test opens the Pendapatan
 * tab host and starts each tab's activity itself through tab(). It then picks a day or a month
 * through the screens' own dialogs and waits for the shared progress bar Module.bar_module to
 * close before reading any views. The history test writes rows straight into the local database
 * Module.db before opening RiwayatNew, so the screen finds them when it starts. rows() and text()
 * turn adapters and labels into plain strings, so a whole screen can be compared in one
 * assertEquals.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Income (daily and monthly tabs) and history. */
@RunWith(RobolectricTestRunner.class)
public class IncomeHistoryTest {

    /** The texts of each row a list's adapter makes. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        // Calls getView with a null convertView for each position, so no old row view is handed
        // over for reuse; an adapter with zero rows gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(Phone.texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private static String text(Activity a, int id) {
        // The cast is unchecked, so the id must name a TextView or a subclass such as a Button; an
        // id missing from the layout makes findViewById return null and getText throw
        // NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Selects a tab and starts its activity from the tab's intent, as the system would (Robolectric's
     *  TabHost starts no child activities). */
    private static <T extends Activity> T tab(Pendapatan tabs, String tag, Class<T> expected) {
        // The tab is selected first, as a user's tap would do; after that, the spec's intent, not
        // the tag, decides which activity is built.
        TabHost host = tabs.getTabHost();
        host.setCurrentTabByTag(tag);
        // Two extractions are needed: the TabHost's shadow looks the spec up by tag, and the
        // spec's own shadow holds the content intent.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tag));
        Intent intent = spec.getContentAsIntent();
        // Fails early if the tag leads to a different activity class than the caller asked for,
        // before the generic cast could hide the mismatch.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the child's views exist
        // before Phone.idle is called and the child is returned.
        T child = Robolectric.buildActivity(expected, intent).setup().get();
        Phone.idle();
        return child;
    }

    private static void pickDay(PendapatanHarian harian, LocalDate day) throws Exception {
        // Opens the date dialog through the screen's click handler, passing a null View, and takes
        // the most recently shown dialog as that picker.
        harian.date_timecard_click(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so the 15th of
        // January becomes updateDate(year, 0, 15).
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts a load under the shared progress bar, so the test waits for the bar to
        // close before any caller reads the list.
        Phone.waitUntil(() -> !Module.bar_module.isShowing());
    }

    private static void pickMonth(PendapatanBulanan bulanan, int month, String year) throws Exception {
        bulanan.date_click(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A negative month leaves whatever the dialog preselected, which is what the current-month
        // checks rely on.
        if (month >= 0) {
            ((Spinner) d.findViewById(R.id.smonth)).setSelection(month);
            Spinner years = d.findViewById(R.id.syear);
            // Years are matched by string equality. If no item matches, the spinner keeps its
            // preselection. The loop does not stop at a match, so with duplicate years the last
            // one is selected.
            for (int i = 0; i < years.getCount(); i++) if (years.getItemAtPosition(i).equals(year)) years.setSelection(i);
        }
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();          // "OK"
        Phone.waitUntil(() -> !Module.bar_module.isShowing());
    }

    @Test
    public void incomeShowsTheDayAndTheMonthOrNoData() throws Exception {
        // Logs in as the first courier and opens income. It reads the daily tab for today and for
        // an old day, then the monthly tab for this month and for an old month.
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        menu.buka_pendapatan(null);
        Pendapatan tabs = Phone.follow(menu, Pendapatan.class);
        PendapatanHarian harian = tab(tabs, "Harian", PendapatanHarian.class);

        // Today: 7 AWBs, 1 delivered (KURIR01's fees 3500 / 2500 / 6000), no pickup done.
        pickDay(harian, LocalDate.now());
        assertEquals(LocalDate.now().toString(), text(harian, R.id.edate_timecardworkmenu));
        // Each inner list holds one row's texts in layout order. The delivery row's total is its
        // fee times its count, Rp 3.500 × 1 = Rp 3.500; the other two rows have a count of 0, so
        // their totals are Rp 0.
        assertEquals(List.of(List.of("Delivery", "Daily Fee", "Rp 3.500", "1", "Rp 3.500"),
                List.of("Monthly Fee", "Rp 2.500", "0", "Rp 0"),
                List.of("Ambil Barang", "Pick Up", "Rp 6.000", "0", "Rp 0")),
                rows(harian.findViewById(R.id.dataList_menu_view)));
        pickDay(harian, LocalDate.of(2020, 1, 15));
        // A day with no data fills the separate empty list with one "no data" row and hides the
        // scrolling table.
        assertEquals(List.of(List.of("Tidak ada data.")), rows(harian.findViewById(R.id.list_empty)));
        assertEquals(View.GONE, harian.findViewById(R.id.horizontalScrollView1).getVisibility());

        PendapatanBulanan bulanan = tab(tabs, "Bulanan", PendapatanBulanan.class);
        pickMonth(bulanan, -1, null);                                           // this month, preselected
        // The seven expected values follow the label order: monthly count and fee, daily count and
        // fee, pickup count and fee, then the grand total, which equals the single daily fee.
        assertEquals(List.of("0", "0", "1", "3.500", "0", "0", "3.500"), List.of(text(bulanan, R.id.lb_total_monthly_awb),
                text(bulanan, R.id.lb_total_monthly_fee), text(bulanan, R.id.lb_total_daily_awb),
                text(bulanan, R.id.lb_total_daily_fee), text(bulanan, R.id.lb_total_pup_awb),
                text(bulanan, R.id.lb_total_pup_fee), text(bulanan, R.id.lb_grand_total)));
        assertEquals(View.GONE, bulanan.findViewById(R.id.lbnot_found).getVisibility());
        pickMonth(bulanan, 0, "2018");
        assertEquals("JAN 2018", text(bulanan, R.id.edate));
        // For a month with no records, the not-found label appears and the grand total shows a
        // dash instead of a number.
        assertEquals(View.VISIBLE, bulanan.findViewById(R.id.lbnot_found).getVisibility());
        assertEquals("-", text(bulanan, R.id.lb_grand_total));
    }

    @Test
    public void aPhoneNotInEnglishStillOpensTheMonthOnThisMonth() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        menu.buka_pendapatan(null);
        // The tab is built before the locale changes, so only the month dialog and its result run
        // under the French default.
        PendapatanBulanan bulanan = tab(Phone.follow(menu, Pendapatan.class), "Bulanan", PendapatanBulanan.class);
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);                    // no month's short name is its English label
        // The finally block restores the default even when picking fails, because
        // Locale.setDefault affects the whole JVM and would otherwise carry into later tests.
        try {
            pickMonth(bulanan, -1, null);
        } finally {
            Locale.setDefault(before);
        }
        // The expected label is the current month and year in US short form, upper-cased: the same
        // shape as the month label checked in the income test.
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date()).toUpperCase(), text(bulanan, R.id.edate));
    }

    @Test
    public void historyCountsTodaysResultsByKindAndListsTheChosenKind() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        // What deliveries and pickups leave in the local tables (their own columns).
        String today = LocalDate.now().toString();
        // One parameterized insert is reused for every record; type_record tells AWB rows apart
        // from pickup results.
        String rec = "insert into t_delivery_record (awb,formated_tracking_date,tracking_time,consignee_address,"
                + "recipient_name,type_record) values (?,?,?,?,?,?)";
        Module.db.execSQL(rec, new Object[]{"100000000016", today, "07:30:00", "Jl. Flamboyan No. 9", "Hendra Gunawan", "AWB"});
        Module.db.execSQL(rec, new Object[]{"100000000017", today, "07:30:00", "Jl. Cempaka No. 17", "Dewi Lestari", "AWB"});
        Module.db.execSQL(rec, new Object[]{"100000000011", today, "07:30:00", "Jl. Melati No. 5", "Andi Wijaya", "AWB"});
        Module.db.execSQL(rec, new Object[]{"BK7001", today, "10:00:00", "Jl. Gatot Subroto Kav. 18", "Pak Slamet", "PICKUP_SUCCESS"});
        Module.db.execSQL(rec, new Object[]{"BK7002", today, "13:00:00", "Jl. Raya Bogor Km. 20", "Bu Wati", "PICKUP_IRX_FAILED"});
        // The expected detail rows take the address from t_delivery_record and, for a delivered
        // AWB, the name from t_sudah_diterima, so both tables must hold the same AWB.
        Module.db.execSQL("insert into t_sudah_diterima (awb,nama_penerima,tracking_date,tracking_time,flag_send) values (?,?,?,?,'Y')",
                new Object[]{"100000000016", "Hendra G.", today, "09:15:00"});
        Module.db.execSQL("insert into t_gagal_diterima (awb,tracking_status_id,tracking_date,tracking_time,flag_send) values (?,?,?,?,'Y')",
                new Object[]{"100000000017", "CNA", today, "09:40:00"});

        menu.buka_riwayat(null);
        RiwayatNew history = Phone.follow(menu, RiwayatNew.class);
        ListView summary = history.findViewById(R.id.listRiwayat);
        ListView detail = history.findViewById(R.id.listRiwayatDetail);
        // Gagal counts 2: the failed delivery in t_gagal_diterima plus the failed pickup. Pickup
        // counts only the successful pickup. The third AWB record has no outcome and appears in no
        // count.
        assertEquals(List.of(List.of("Diterima", "1"), List.of("Gagal", "2"), List.of("Pickup", "1")), rows(summary));

        // Passes a null view; position 1 is the second summary row, the failed kind.
        summary.performItemClick(null, 1, 1);
        // The failed list is ordered latest time first, so the afternoon pickup comes before the
        // morning delivery.
        assertEquals(List.of(List.of(today, "13:00:00", "Bu Wati", "Jl. Raya Bogor Km. 20", "GAGAL"),
                List.of(today, "09:40:00", "Dewi Lestari", "Jl. Cempaka No. 17", "GAGAL")), rows(detail));
        summary.performItemClick(null, 0, 0);
        // Choosing another kind replaces the detail rows instead of adding to them.
        assertEquals(List.of(List.of(today, "09:15:00", "Hendra G.", "Jl. Flamboyan No. 9", "DITERIMA")), rows(detail));
        summary.performItemClick(null, 2, 2);
        assertEquals(List.of(List.of(today, "10:00:00", "Pak Slamet", "Jl. Gatot Subroto Kav. 18", "PICKUP")), rows(detail));
    }
}
