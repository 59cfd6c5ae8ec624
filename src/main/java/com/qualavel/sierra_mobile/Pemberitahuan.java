/*
 * Shows one of two lists kept in the local t_pemberitahuan table, chosen by the static judulatas
 * value: "Pemberitahuan" (BROADCAST rows and this user's PEMBERITAHUAN rows) or "Kotak Masuk"
 * (this user's pickup bookings). Lifecycle callbacks and the refresh button either redraw straight
 * from the database through show_listview, which runs select_pemberitahuan and fills
 * list_pemberitahuan, or first start a worker thread (tarik_pemberitahuan or
 * tarik_pemberitahuan2). That worker posts to the "pemberitahuan" service, writes the |r|/|f|
 * delimited reply into t_pemberitahuan, t_list_pickup, t_list_pickup_detail, t_awb_asli and
 * t_notification, then redraws on the UI thread. Item taps mark rows read and open a detail
 * screen. judulatas must be set before any query runs, since select_pemberitahuan and most
 * branches test it.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extends Module, which supplies the inherited db, user_id_login, bahasa, bar_module, form_sender,
 * StringDecode, post_siera_service, is_NetworkAvailable and the other shared helpers and static
 * fields used here but not declared in this class.
 */
public class Pemberitahuan extends Module {
    /**
     * Mode of the screen, compared against "Pemberitahuan" and "Kotak Masuk". It is static so the
     * static select_pemberitahuan can read it, and so it keeps its value when the activity is
     * recreated within the same process and onCreate skips the extras. A value matching neither
     * mode makes select_pemberitahuan return null.
     */
    static String judulatas="";
    /**
     * Rows backing the list view, one map per shown item. In "Kotak Masuk" mode the list is
     * filtered and reordered, so item taps in that mode must index this list rather than the
     * cursor.
     */
    ArrayList<HashMap<String, String>> list_pemberitahuan = new ArrayList<HashMap<String, String>>();
    /**
     * cur_beritahu holds the cursor from the latest select_pemberitahuan call. In "Pemberitahuan"
     * mode the click handler moves it to the tapped position, which works only because that mode
     * adds every cursor row to the list, in cursor order.
     */
    Cursor cur_beritahu, cur_delivery;
    /**
     * Booking code of the last tapped inbox item, taken from the first XXXSPLITXXX segment of its
     * decoded body and overwritten on each inbox tap.
     */
    String bookingcode = "";
    ArrayList<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();

    /**
     * Chooses between a local redraw and a server pull. Arriving from the main menu always redraws
     * from the database only, whatever the mode, and clears the static flag so that the next
     * resume (for example after returning from a detail screen) follows the mode-based branch. In
     * "Kotak Masuk" mode that branch shows a spinner and starts tarik_pemberitahuan2, whose run
     * redraws the list and dismisses the dialog when it finishes. super.onResume is called last,
     * after the work has been started.
     */
    protected void onResume() {
        if (MainMenu.is_from_mainmenu) {
            MainMenu.is_from_mainmenu = false;
            get_local_pemberitahuan2();
        } else {
            if (judulatas.equals("Pemberitahuan")) {
                get_local_pemberitahuan2();
            } else if (judulatas.equals("Kotak Masuk")) {
                bar_module = new ProgressDialog(this);
                // A tap outside the dialog cannot close it, so it stays up until the worker
                // dismisses bar_module.
                bar_module.setCanceledOnTouchOutside(false);
                bar_module.setTitle("Refresh Data");
                bar_module.setMessage("Loading...");
                bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                bar_module.show();
                new Thread(new tarik_pemberitahuan2()).start();
            }
        }
        super.onResume();
    }

    /**
     * Reads the mode, paints the header and wires the item click handler. The list itself is
     * filled later, by onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pemberitahuan);

        //get data from extras
        if (savedInstanceState == null) {
            // Runs only on a fresh start. When the activity is recreated from saved state, or the
            // extra is missing, the static judulatas keeps its earlier value.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                judulatas = extras.getString("judul_atas");
            }
        }

        //set header
        TextView tv1 = (TextView) findViewById(R.id.mid_part);
        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_atas);
        // "Pemberitahuan" mode gets the abu_abu3 background and the title from LANG. Any other
        // mode shows judulatas itself as the title, on red1.
        if (judulatas.equals("Pemberitahuan")) {
            ll.setBackgroundResource(R.color.abu_abu3);
            tv1.setText(LANG.judul_pemberitahuan);
        } else {
            ll.setBackgroundResource(R.color.red1);
            tv1.setText(judulatas);
        }

        //open the selected item
        ListView list1 = (ListView) findViewById(R.id.dataListBerita);
        // Taps are ignored while the last query returned no rows. This also covers the "No Data"
        // placeholder row, whose map lacks every key read below.
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (cur_beritahu.getCount() > 0) {
                    // Cursor position matches list position in this mode because
                    // tampilkan_dilistview adds every cursor row in order, without filtering or
                    // reordering.
                    cur_beritahu.moveToPosition(position);
                    if (judulatas.equals("Pemberitahuan")) {
                        Intent berita_detail = new Intent(Pemberitahuan.this, PemberitahuanDetail.class);
                        // The detail screen receives the decoded title and body, the day label and
                        // HH:mm time of datetime_updated, and the end time built as day label + "
                        // jam " + HH:mm. For example, an end time on the device's current date at
                        // 14:30 becomes "Today jam 14:30" when bahasa is not "IND".
                        berita_detail.putExtra("judul_pemberitahuan", StringDecode(cur_beritahu.getString(cur_beritahu.getColumnIndex("judul_pemberitahuan"))));
                        berita_detail.putExtra("isi_pemberitahuan", StringDecode(cur_beritahu.getString(cur_beritahu.getColumnIndex("isi_pemberitahuan"))));
                        berita_detail.putExtra("waktu_istilah", formatToYesterdayOrToday(cur_beritahu.getString(cur_beritahu.getColumnIndex("datetime_updated"))));
                        berita_detail.putExtra("waktu_istilah2", formatToYesterdayOrToday2(cur_beritahu.getString(cur_beritahu.getColumnIndex("datetime_updated"))));
                        berita_detail.putExtra("waktu_pemberitahuan_akhir", formatToYesterdayOrToday(cur_beritahu.getString(cur_beritahu.getColumnIndex("waktu_pemberitahuan_akhir"))) + " jam " +
                                formatToYesterdayOrToday2(cur_beritahu.getString(cur_beritahu.getColumnIndex("waktu_pemberitahuan_akhir"))));

                        // Marks the tapped row read, by id. select_pemberitahuan does not filter
                        // on is_pickup_read, so the row stays in the list after the requery below.
                        String update = "update t_pemberitahuan " +
                                " set is_pickup_read = 'Y' " +
                                " where id_pemberitahuan = ?";
                        db.execSQL(update, new Object[]{cur_beritahu.getString(cur_beritahu.getColumnIndex("id_pemberitahuan"))});

                        // startActivityForResult returns at once, so the requery and badge update
                        // below run while the detail screen is still open. Request code 1 comes
                        // back through onActivityResult.
                        startActivityForResult(berita_detail, 1);
                        // Requeries so that cur_beritahu is a fresh cursor. When it still has
                        // rows, its row count goes to check_badge and the main menu badge is
                        // shown.
                        cur_beritahu = select_pemberitahuan();
                        if (cur_beritahu.getCount() > 0){
                            // The badge slides in from 100 pixels to the left over one second,
                            // with a bounce at the end.
                            TranslateAnimation mAnimation = new TranslateAnimation(-100, 0, 0, 0);
                            mAnimation.setInterpolator(new BounceInterpolator());
                            mAnimation.setDuration(1000);
                            check_badge(cur_beritahu.getCount());
                            MainMenu.badgePickupNotif.show(mAnimation);
                        }
                    } else if (judulatas.equals("Kotak Masuk")) {

                        // Reads from list_pemberitahuan, not the cursor, because the inbox list is
                        // filtered to send = "Y" and reordered, so list positions no longer line
                        // up with cursor rows. The booking code is the first XXXSPLITXXX segment
                        // of the decoded body.
                        String isi_pemberitahuan = StringDecode(list_pemberitahuan.get(position).get("isi_pemberitahuan"));
                        String[] arr_contentHasil = isi_pemberitahuan.split("XXXSPLITXXX");
                        try{
                            bookingcode = arr_contentHasil[0];
                        }catch (Exception e){

                        }

                        // A blank code shows a toast instead. Clearing form_sender lets
                        // MsgBoxLocal show alerts again, since it stays silent only while
                        // form_sender equals "module".
                        if (!bookingcode.trim().equals("")) {
                            form_sender = "";
                            awb_dr_temp = bookingcode;

                            // Marks both the inbox row (by id) and every t_notification row for
                            // this booking as read. This lowers the count of unread rows that
                            // check_notification tests for the booking's message_id.
                            String update = "update t_pemberitahuan " +
                                    " set is_pickup_read = 'Y' " +
                                    " where id_pemberitahuan = ?";
                            db.execSQL(update, new Object[]{list_pemberitahuan.get(position).get("id_pemberitahuan")});
                            String update1 = "update t_notification " +
                                    " set is_booking_code_read = 'Y' " +
                                    " where booking_code = ?";
                            db.execSQL(update1, new Object[]{bookingcode});
                            // InformasiPickup receives the booking code plus the row's id, read
                            // flag and pickup status, all taken from the list map. Its result
                            // comes back with request code 1.
                            Intent InformasiPickup = new Intent(Pemberitahuan.this, InformasiPickup.class);
                            InformasiPickup.putExtra("BOOKING_CODE", bookingcode);
                            InformasiPickup.putExtra("id_pemberitahuan", list_pemberitahuan.get(position).get("id_pemberitahuan"));
                            InformasiPickup.putExtra("is_pickup_read", list_pemberitahuan.get(position).get("is_pickup_read"));
                            InformasiPickup.putExtra("status_pickup_pemberitahuan", list_pemberitahuan.get(position).get("status_pickup_pemberitahuan"));
                            startActivityForResult(InformasiPickup, 1);
                        } else {
                            try_toast(getApplicationContext(), "Booking Code invalid.", Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 200 from a child screen triggers send_data_tertunda, but only outside "Kotak
        // Masuk" mode. Any other code, including RESULT_OK (-1) and RESULT_CANCELED (0), does
        // nothing here.
        if ((resultCode == 200) && (!judulatas.equals("Kotak Masuk"))) {
            send_data_tertunda();
        }
    }

    /**
     * While started, this instance is published through context_pemberitahuan and
     * pemberithuan_form_is_active is set. onStop clears both, so a null context_pemberitahuan
     * means this screen is not started.
     */
    public void onStart() {
        super.onStart();
        pemberithuan_form_is_active = true;
        context_pemberitahuan = this;
    }

    public void onStop() {
        super.onStop();
        pemberithuan_form_is_active = false;
        context_pemberitahuan = null;
    }

    public void back(View v) {
        finish();
    }

    /**
     * Stops the endless rotation started by refresh_pemberitahuan. It is called from show_listview
     * and from the workers' no-network path, both times on the UI thread.
     */
    public void stop_anim_refresh() {
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.clearAnimation();
    }

    public void refresh(View v) {
        refresh_pemberitahuan();
    }

    /**
     * Starts the refresh icon rotating with repeat count INFINITE, so it keeps turning until
     * stop_anim_refresh runs. It then shows a modal spinner and starts the server pull for the
     * current mode: tarik_pemberitahuan for "Pemberitahuan", tarik_pemberitahuan2 for "Kotak
     * Masuk".
     */
    public void refresh_pemberitahuan() {
        Animation an = AnimationUtils.loadAnimation(Pemberitahuan.this, R.animator.rotate_refresh);
        an.setRepeatCount(Animation.INFINITE);
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.startAnimation(an);

        bar_module = new ProgressDialog(this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Refresh Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();
        if (judulatas.equals("Pemberitahuan")) {
            new Thread(new tarik_pemberitahuan()).start();
        } else if (judulatas.equals("Kotak Masuk")) {
            new Thread(new tarik_pemberitahuan2()).start();
        }
    }

    /**
     * Static so it can be called without an instance. Both branches keep rows whose start date,
     * read through SQLite's 'localtime' modifier, falls on or after today's local date, and order
     * them by start time. 'localtime' treats the stored value as UTC and shifts it to device time.
     * For example, a start stored just after midnight counts as the previous local day on a device
     * set west of UTC.
     */
    static Cursor select_pemberitahuan() {
        Cursor cur = null;
        if (judulatas.equals("Pemberitahuan")) {
            // Every BROADCAST row plus this user's PEMBERITAHUAN rows, minus submitted ones. The
            // explicit "is null" test is needed because in SQL the comparison NULL <> 'Y' is
            // unknown rather than true, so rows with no is_pickup_submit value would otherwise be
            // dropped.
            String users = " and (type_pemberitahuan = 'BROADCAST' or (user_id = ? and type_pemberitahuan = 'PEMBERITAHUAN')) ";

            cur = db.rawQuery("SELECT * FROM t_pemberitahuan " +
                    " where date(waktu_pemberitahuan_awal, 'localtime') >= date('now', 'localtime') " + users +
                    " and (is_pickup_submit <> 'Y' or (is_pickup_submit is null)) " +
                    " order by waktu_pemberitahuan_awal;", new String[]{String.valueOf(user_id_login)});

        } else if (judulatas.equals("Kotak Masuk")) {
            // This user's PICKUP and PICKUP_IRX rows, with no submit filter. Filtering on send and
            // ordering by status happen later, in tampilkan_dilistview.
            String users = " and user_id = ? and (type_pemberitahuan = 'PICKUP' or type_pemberitahuan = 'PICKUP_IRX') ";
            cur = db.rawQuery("SELECT * FROM t_pemberitahuan " +
                    " where date(waktu_pemberitahuan_awal, 'localtime') >= date('now', 'localtime') " + users +
                    " order by waktu_pemberitahuan_awal;", new String[]{String.valueOf(user_id_login)});
        }

        return cur;
    }

    /**
     * Redraws from the database and, when the query finds no rows, starts a pickup_notifTimerAsync
     * task. Unlike get_local_pemberitahuan2, it lets exceptions propagate to the caller.
     */
    public void get_local_pemberitahuan() {
        show_listview();
        if (cur_beritahu.getCount() == 0) {
            new pickup_notifTimerAsync().execute();
        }
    }

    /**
     * Same steps as get_local_pemberitahuan, but any exception while querying or drawing is turned
     * into an alert whose OK button opens Login. One such exception is the null cursor that
     * select_pemberitahuan returns when judulatas matches neither mode.
     */
    public void get_local_pemberitahuan2() {
        try {
            show_listview();
            if (cur_beritahu.getCount() == 0) {
                new pickup_notifTimerAsync().execute();
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Perhatian!");
            builder.setMessage("Anda harus login untuk mengakses menu ini!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent isi = new Intent(Pemberitahuan.this, Login.class);
                    // NEW_TASK together with CLEAR_TASK empties the task, so Login becomes its
                    // only screen, and finish closes this activity too.
                    isi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(isi, 555);
                    finish();
                }
            });

            AlertDialog alert1 = builder.create();
            alert1.show();
        }
    }

    /**
     * Replaces cur_beritahu with a fresh query, rebuilds the list from it and stops the refresh
     * animation. It touches views, which is why the workers post it through runOnUiThread instead
     * of calling it directly.
     */
    private void show_listview() {
        cur_beritahu = select_pemberitahuan();
        tampilkan_dilistview(cur_beritahu);
        stop_anim_refresh();
    }

    /**
     * Turns a "yyyy-MM-dd kk:mm:ss" timestamp into a relative day label (the IND labels when
     * bahasa is "IND", English otherwise), or into "dd MMM yyyy" for any other day. Days are
     * compared by year, month and day of month, so the time of day never matters, and Calendar.add
     * moves yesterday and tomorrow across month and year ends. A string that fails to parse keeps
     * the current time from new Date(), so it comes out as today's label.
     */
    public static String formatToYesterdayOrToday(String date) throws ParseException {
        Date dateTime = new Date();
        try {
            dateTime = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(date);
        } catch (java.text.ParseException e) {
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);
        Calendar today = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        String date1 = "";
        String date2 = "";
        String date3 = "";
        String datetime = "";
        if (bahasa.equals("IND")) {
            date1 = "Hari ini";
            date2 = "Kemarin";
            date3 = "Besok";
            datetime = new SimpleDateFormat("dd MMM yyyy").format(dateTime);
        } else {
            date1 = "Today";
            date2 = "Yesterday";
            date3 = "Tomorrow";
            datetime = new SimpleDateFormat("dd MMM yyyy").format(dateTime);
        }

        // Tests today first, then yesterday, then tomorrow. A timestamp one day after the device
        // date, at any hour, returns "Tomorrow".
        if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                c.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                c.get(Calendar.DATE) == today.get(Calendar.DATE))
            return date1;
        else if (c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                c.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) &&
                c.get(Calendar.DATE) == yesterday.get(Calendar.DATE))
            return date2;
        else if (c.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) &&
                c.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH) &&
                c.get(Calendar.DATE) == tomorrow.get(Calendar.DATE))
            return date3;
        else
            return datetime;
    }

    /**
     * Returns only the 24-hour HH:mm part of the same timestamp format, and falls back to the
     * current time when parsing fails. An input time part of 07:05:59 gives "07:05", and an input
     * hour of 24, which the kk pattern accepts, parses as midnight and prints as "00".
     */
    public static String formatToYesterdayOrToday2(String date) throws ParseException {
        Date dateTime = new Date();
        try {
            dateTime = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(date);
        } catch (java.text.ParseException e) {
        }
        return new SimpleDateFormat("HH:mm").format(dateTime);
    }

    /**
     * Copies the cursor into list_pemberitahuan and attaches an adapter. The cursor must still sit
     * before its first row, because moveToNext continues from the current position; show_listview
     * always passes a freshly queried one. Each map gets the decoded id, title and type, the raw
     * start, end, read flag and update time, and the day label and HH:mm time of datetime_updated.
     */
    private void tampilkan_dilistview(Cursor c) {

        list_pemberitahuan.clear();
        while (c.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("id_pemberitahuan", StringDecode(c.getString(c.getColumnIndex("id_pemberitahuan"))));

            map.put("judul_pemberitahuan", StringDecode(c.getString(c.getColumnIndex("judul_pemberitahuan"))));
            map.put("type_pemberitahuan", StringDecode(c.getString(c.getColumnIndex("type_pemberitahuan"))));

            if (judulatas.equals("Pemberitahuan")) {
                try {
                    // In "Pemberitahuan" mode the raw body is cut to its first 80 characters
                    // before decoding and gets "..." appended. A body shorter than 80 characters
                    // makes substring throw, and the catch stores the whole decoded body instead.
                    map.put("isi_pemberitahuan", StringDecode(c.getString(c.getColumnIndex("isi_pemberitahuan")).substring(0, 80)) + "...");
                } catch (Exception e) {
                    map.put("isi_pemberitahuan", StringDecode(c.getString(c.getColumnIndex("isi_pemberitahuan"))));
                }
            } else {
                // Inbox rows keep the whole body, because the click handler splits it to get the
                // booking code. They also store send and status_pickup_pemberitahuan, which the
                // filter and ordering below use.
                map.put("isi_pemberitahuan", StringDecode(c.getString(c.getColumnIndex("isi_pemberitahuan"))));
                map.put("send", c.getString(c.getColumnIndex("send")));
                map.put("status_pickup_pemberitahuan", c.getString(c.getColumnIndex("status_pickup_pemberitahuan")));
            }

            map.put("waktu_pemberitahuan_awal", c.getString(c.getColumnIndex("waktu_pemberitahuan_awal")));
            map.put("waktu_pemberitahuan_akhir", c.getString(c.getColumnIndex("waktu_pemberitahuan_akhir")));

            map.put("is_pickup_read", c.getString(c.getColumnIndex("is_pickup_read")));
            map.put("datetime_updated", c.getString(c.getColumnIndex("datetime_updated")));
            map.put("waktu_istilah", formatToYesterdayOrToday(c.getString(c.getColumnIndex("datetime_updated"))));
            map.put("waktu_istilah2", formatToYesterdayOrToday2(c.getString(c.getColumnIndex("datetime_updated"))));

            // Inbox mode keeps only rows whose send value is "Y"; the other mode keeps every row.
            if (judulatas.equals("Kotak Masuk")) {
                if (c.getString(c.getColumnIndex("send")).equals("Y")) {
                    list_pemberitahuan.add(map);
                }
            } else {
                list_pemberitahuan.add(map);
            }
        }

        // Four stable passes each move matching items to the end of the list, keeping their
        // current order. A pass runs size times and advances its index only when the item stays,
        // because a removal shifts the next item into the same index; this way each item is
        // checked once. Later passes take precedence. For example, A(read, pending), B(unread,
        // done), C(unread, pending), D(unread, failed) becomes B,C,D,A, then C,D,A,B, stays the
        // same in the cancelled pass, and ends as C,A,B,D.
        if (judulatas.equals("Kotak Masuk")) {
            int size_pemberitahuan = list_pemberitahuan.size();
            int index_pemberitahuan = 0;
            for (int i_pemberitahuan = 0; i_pemberitahuan < size_pemberitahuan; i_pemberitahuan++) {
                HashMap<String, String> item_pemberitahuan = list_pemberitahuan.get(index_pemberitahuan);
                if (list_pemberitahuan.get(index_pemberitahuan).get("is_pickup_read").equals("Y")) {
                    list_pemberitahuan.remove(index_pemberitahuan);
                    list_pemberitahuan.add(item_pemberitahuan);
                } else {
                    index_pemberitahuan = index_pemberitahuan + 1;
                }
            }

            int size_pemberitahuan2 = list_pemberitahuan.size();
            int index_pemberitahuan2 = 0;
            for (int i_pemberitahuan2 = 0; i_pemberitahuan2 < size_pemberitahuan2; i_pemberitahuan2++) {
                HashMap<String, String> item_pemberitahuan2 = list_pemberitahuan.get(index_pemberitahuan2);
                // Status values are lower-cased before comparing, so any capitalisation of done,
                // cancelled or failed matches.
                if (list_pemberitahuan.get(index_pemberitahuan2).get("status_pickup_pemberitahuan").toLowerCase().equals("done")) {
                    list_pemberitahuan.remove(index_pemberitahuan2);
                    list_pemberitahuan.add(item_pemberitahuan2);
                } else {
                    index_pemberitahuan2 = index_pemberitahuan2 + 1;
                }
            }

            int size_pemberitahuan3 = list_pemberitahuan.size();
            int index_pemberitahuan3 = 0;
            for (int i_pemberitahuan3 = 0; i_pemberitahuan3 < size_pemberitahuan3; i_pemberitahuan3++) {
                HashMap<String, String> item_pemberitahuan3 = list_pemberitahuan.get(index_pemberitahuan3);
                if (list_pemberitahuan.get(index_pemberitahuan3).get("status_pickup_pemberitahuan").toLowerCase().equals("cancelled")) {
                    list_pemberitahuan.remove(index_pemberitahuan3);
                    list_pemberitahuan.add(item_pemberitahuan3);
                } else {
                    index_pemberitahuan3 = index_pemberitahuan3 + 1;
                }
            }

            int size_pemberitahuan4 = list_pemberitahuan.size();
            int index_pemberitahuan4 = 0;
            for (int i_pemberitahuan4 = 0; i_pemberitahuan4 < size_pemberitahuan4; i_pemberitahuan4++) {
                HashMap<String, String> item_pemberitahuan4 = list_pemberitahuan.get(index_pemberitahuan4);
                if (list_pemberitahuan.get(index_pemberitahuan4).get("status_pickup_pemberitahuan").toLowerCase().equals("failed")) {
                    list_pemberitahuan.remove(index_pemberitahuan4);
                    list_pemberitahuan.add(item_pemberitahuan4);
                } else {
                    index_pemberitahuan4 = index_pemberitahuan4 + 1;
                }
            }
        }

        // When the query returned rows, adapter_berita_list shows list_pemberitahuan, even if the
        // inbox filter left it empty. Otherwise a SimpleAdapter over center_row_view shows a
        // single "No Data" row. That map is added after the adapter is built, and still appears
        // because the adapter holds the same list object.
        adapter_berita_list adapter1 = new adapter_berita_list(Pemberitahuan.this, list_pemberitahuan);

        if (c.getCount() > 0) {
            ListView listview = (ListView) findViewById(R.id.dataListBerita);
            listview.setAdapter(adapter1);
        } else {
            SimpleAdapter myadapter = new SimpleAdapter(Pemberitahuan.this, list_pemberitahuan, R.layout.center_row_view, new String[]{"isi", "image_drawable"}, new int[]{R.id.txtisi_center_data});
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("isi", "No Data");
            temp.put("image_drawable", "");
            list_pemberitahuan.add(temp);
            ListView listview = (ListView) findViewById(R.id.dataListBerita);
            listview.setAdapter(myadapter);
        }
    }

    /**
     * Cancels the system notification for a booking's message once no booking sharing that
     * message_id is still unread. Only the first t_notification row for the booking is used, and
     * its message_id must parse as an int. For example, if message 10 covers bookings X and Y and
     * only X is marked read, nothing is cancelled until Y is read too.
     */
    public void check_notification(String booking) {
        Cursor cek = db.rawQuery("SELECT * FROM t_notification where booking_code = ?", new String[]{booking});
        cek.moveToFirst();
        if (cek.getCount() > 0) {
            String msgid = cek.getString(cek.getColumnIndex("message_id"));

            Cursor cek2 = db.rawQuery("SELECT * FROM t_notification where message_id = ? and is_booking_code_read = 'N'", new String[]{msgid});
            cek2.moveToFirst();
            if (cek2.getCount() == 0) {
                cancelNotification(getApplicationContext(), Integer.parseInt(msgid));
            }
        }
    }

    /**
     * Inbox worker: requests a "Pickup Refresh" list, updates bookings already stored, inserts new
     * ones, and passes the count of new unread bookings to kasih_notifikasi. It runs off the UI
     * thread, so all view work goes through runOnUiThread. It ends by dismissing bar_module, which
     * the caller must already have shown.
     */
    private class tarik_pemberitahuan2 implements Runnable {

        @Override
        public void run() {
            // arr_tempBookingCode collects only the bookings inserted during this run, so it is
            // emptied first.
            arr_tempBookingCode.clear();
            // Request parameters, in order: login id, the request kind, and the language code from
            // bahasa.
            List<String> data_atas = new ArrayList<String>();
            data_atas.add(user_id_login);
            data_atas.add("Pickup Refresh");
            data_atas.add(bahasa);
            // With no network, the animation is stopped and MsgBoxLocal reports
            // LANG.no_connection. Nothing is posted and the list is not redrawn.
            if (!is_NetworkAvailable()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stop_anim_refresh();
                    }
                });
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            final String hasil = post_siera_service("pemberitahuan", data_atas);
            // A reply containing "Error Sending Data" is shown as a toast and nothing is written,
            // but the list is still redrawn from the database further down.
            if (hasil.contains("Error Sending Data")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (hasil.length() > 0) {
                    // records are separated by |r|, fields by |f|
                    String[] arr_content = hasil.split("\\|r\\|");
                    for (int i = 0; i < arr_content.length; i++) {
                        String[] arr_content1 = arr_content[i].split("\\|f\\|");

                        // Field positions in a record: 0 id, 1 type, 2 user, 3 title, 4 encoded
                        // body, 5 start time, 6 the value stored as waktu_pemberitahuan_akhir, 8
                        // updating user, 9 update time, 10 send flag, 11 read flag. Index 7 is
                        // never read.
                        String id_pemberitahuan = arr_content1[0];
                        String type_pemberitahuan = arr_content1[1];
                        String user_id = arr_content1[2];
                        String judul_pemberitahuan = arr_content1[3];
                        String isi_pemberitahuan = arr_content1[4];
                        String waktu_pemberitahuan_awal = arr_content1[5];
                        String time_updated = arr_content1[6];
                        String user_updated     = arr_content1[8];
                        String datetime_updated = arr_content1[9];
                        String send             = arr_content1[10];
                        String is_pickup_read    = arr_content1[11];

                        // Records with an empty id are skipped entirely.
                        if (!id_pemberitahuan.equals("")) {
                            String isi_pemberitahuan1 = StringDecode(isi_pemberitahuan);

                            //pecah
                            String[] arr_contentHasil = isi_pemberitahuan1.split("XXXSPLITXXX", -1);

                            String bookingCode = "";
                            String serviceType = "";
                            String puReadyTime = "";
                            String lastName = "";
                            String meetName = "";
                            String pupAddress = "";
                            String pupPhone = "";
                            String mobilePhone = "";
                            String specialInstruction = "";
                            String destAddress = "";
                            String destCityCode = "";
                            String originCityCode = "";
                            String commodity = "";
                            String pupType = "";
                            String payType = "";
                            String pupTimeBefore = "";
                            String pupBookingStatus = "";
                            String createdOn = "";
                            String detail_pickup = "";
                            String statuspickup = "";

                            bookingCode = arr_contentHasil[0];//               bookingCode
                            serviceType = arr_contentHasil[1];//               serviceType
                            puReadyTime = arr_contentHasil[2];//               puReadyTime
                            lastName = arr_contentHasil[3];//                  lastName
                            meetName = arr_contentHasil[4];//                  meetName
                            pupAddress = arr_contentHasil[5];//                pupAddress
                            pupPhone = arr_contentHasil[6];//                  pupPhone
                            mobilePhone = arr_contentHasil[7];//               mobilePhone
                            specialInstruction = arr_contentHasil[8];//        specialInstruction
                            destAddress = arr_contentHasil[9];//               destAddress
                            destCityCode = arr_contentHasil[10];//              destCityCode
                            originCityCode = arr_contentHasil[11];//            originCityCode
                            commodity = arr_contentHasil[12];//                 commodity
                            pupType = arr_contentHasil[13];//                   pupType
                            payType = arr_contentHasil[14];//                   payType
                            pupTimeBefore = arr_contentHasil[15];//             pupTimeBefore
                            pupBookingStatus = arr_contentHasil[16];//          pupBookingStatus
                            createdOn = arr_contentHasil[17];//                 createdOn
                            try {
                                detail_pickup = arr_contentHasil[18];//         detailPickup
                            } catch (Exception e) {
                            }
                            statuspickup = arr_contentHasil[19];//              status pickup

                            // Read flag for the booking. It is "Y" when the server says read or
                            // the status is cancelled in any case, also "Y" when send is "N", and
                            // "N" otherwise. For example, send "Y", read "N" and status "pending"
                            // gives "N", the only value that can count toward the new-pickup
                            // notification.
                            String is_baca = "";
                            if (is_pickup_read.equals("Y") || arr_contentHasil[19].toLowerCase().equals("cancelled")) {
                                is_baca = "Y";
                            } else {
                                if (send.equals("N")) {
                                    is_baca = "Y";
                                } else {
                                    is_baca = "N";
                                }
                            }

                            // A booking already stored is refreshed, not inserted. Its
                            // t_notification rows get the new read flag. The t_pemberitahuan row
                            // is found by LIKE '%code%' on the stored body and gets the new body,
                            // status, send and read values, and t_list_pickup gets the new status.
                            // check_notification then clears the system notification once the
                            // message has no unread bookings left.
                            if (cari_pemberitahuan_pickup(bookingCode).getCount() > 0) {
                                String update = "update t_notification " +
                                        " set is_booking_code_read = ? " +
                                        " where booking_code = ?";
                                db.execSQL(update, new Object[]{is_baca, bookingCode});

                                String update2 = "update t_pemberitahuan " +
                                        " set isi_pemberitahuan = ? " +
                                        ", status_pickup_pemberitahuan = ? " +
                                        ", send = ? " +
                                        ", is_pickup_read = ? " +
                                        " where isi_pemberitahuan like ?";
                                db.execSQL(update2, new Object[]{isi_pemberitahuan, statuspickup, send, is_baca, "%" + bookingCode + "%"});

                                String update3 = "update t_list_pickup " +
                                        " set status_pickup = ? " +
                                        " where pup_booking_no = ?";
                                db.execSQL(update3, new Object[]{statuspickup, bookingCode});
                                check_notification(bookingCode);
                            } else {
                                String query_insert = "insert into t_pemberitahuan (id_pemberitahuan," +
                                        "type_pemberitahuan," +
                                        "user_id," +
                                        "judul_pemberitahuan," +
                                        "isi_pemberitahuan," +
                                        "waktu_pemberitahuan_awal," +
                                        "waktu_pemberitahuan_akhir," +
                                        "is_pickup_read," +
                                        "user_updated," +
                                        "datetime_updated," +
                                        "status_pickup_pemberitahuan," +
                                        "send) values " +
                                        "(?," +//id_pemberitahuan
                                        "?," +//type_pemberitahuan
                                        "?," +//user_id
                                        "?," +//judul_pemberitahuan
                                        "?," +//isi_pemberitahuan
                                        "?," +//waktu_pemberitahuan_awal
                                        "?," +//waktu_pemberitahuan_akhir
                                        "?," +//is_pickup_read
                                        "?," +//user_updated
                                        "?," +//datetime_updated
                                        "?," +//status_pickup_pemberitahuan
                                        "?);";//send
                                // The new row keeps the body as received, not decoded, which is
                                // why the update branch above can match it by booking code. Field
                                // 6 fills waktu_pemberitahuan_akhir.
                                db.execSQL(query_insert, new Object[]{id_pemberitahuan, type_pemberitahuan, user_id,
                                        judul_pemberitahuan, isi_pemberitahuan, waktu_pemberitahuan_awal, time_updated,
                                        is_baca, user_updated, datetime_updated, statuspickup, send});

                                String query_insert2 = "insert into t_list_pickup(" +
                                        "pup_booking_no," +//bookingCode
                                        "meet_name," +//meetName
                                        "pup_phone," +//pupPhone
                                        "pup_address," +//pupAddress
                                        "pup_type," +//pupType
                                        "pay_type," +//payType
                                        "pup_time_before," +//pupTimeBefore
                                        "pup_booking_status," +//pupBookingStatus
                                        "datetime_done," + //datetime_done
                                        "sign_image," + //sign_image
                                        "geolong," + //geolong
                                        "geolat," + //geolat
                                        "datetime_assign," +//createdOn
                                        "pu_ready_time," +//puReadyTime
                                        "service_type," +//serviceType
                                        "mobilephone," +//mobilePhone
                                        "commodity," +//commodity
                                        "status_pickup) " + //statuspickup
                                        "values " +
                                        "(?," +//bookingCode
                                        "?," +//meetName
                                        "?," +//pupPhone
                                        "?," +//pupAddress
                                        "?," +//pupType
                                        "?," +//payType
                                        "?," +//pupTimeBefore
                                        "?," +//pupBookingStatus
                                        "''," +//datetime_done
                                        "''," +//signImage
                                        "''," +//geolong
                                        "''," +//geolat
                                        "?," +//createdOn
                                        "?," +//puReadyTime
                                        "?," +//serviceType
                                        "?," +//mobilePhone
                                        "?," +//commodity
                                        "?);";//statuspickup
                                // The pickup row starts with empty datetime_done, sign_image,
                                // geolong and geolat, and takes the status parsed from position
                                // 19.
                                db.execSQL(query_insert2, new Object[]{bookingCode, meetName, pupPhone, pupAddress,
                                        pupType, payType, pupTimeBefore, pupBookingStatus, createdOn, puReadyTime,
                                        serviceType, mobilePhone, commodity, statuspickup});

                                //insert detail shipment
                                if (!detail_pickup.equals("")) {
                                    // detail_pickup is parsed as XML. Each detail_pickup element
                                    // becomes one t_list_pickup_detail row, whose values come from
                                    // getValue on that element.
                                    NodeList nodeDetailPickup = XMLfromString(detail_pickup).getElementsByTagName("detail_pickup");
                                    for (int i_dp = 0; i_dp < nodeDetailPickup.getLength(); i_dp++) {
                                        Element eDetailPickup = (Element) nodeDetailPickup.item(i_dp);

                                        String query_insert3 = "insert into t_list_pickup_detail(" +
                                                "pup_booking_no," +//pup_booking_no
                                                "awb," +//awb
                                                "package_id," +//package_id
                                                "biaya," +//biaya
                                                "weight," +//weight
                                                "pcs," +//pcs
                                                "pup_status," +//pup_status
                                                "additional," +//additional
                                                "cop_amount," +//cop_amount
                                                "no_package," +//no_package
                                                "cutoff_time ) " +//cutoff_time
                                                "values (?,?,?,?,?,?,?,?,?,?,?);";
                                        db.execSQL(query_insert3, new Object[]{
                                                getValue(eDetailPickup, "pup_booking_no"),
                                                getValue(eDetailPickup, "awb"),
                                                getValue(eDetailPickup, "package_id"),
                                                getValue(eDetailPickup, "biaya"),
                                                getValue(eDetailPickup, "weight"),
                                                getValue(eDetailPickup, "pcs"),
                                                getValue(eDetailPickup, "pup_status"),
                                                getValue(eDetailPickup, "additional"),
                                                getValue(eDetailPickup, "cop_amount"),
                                                getValue(eDetailPickup, "no_package"),
                                                getValue(eDetailPickup, "cutoff_time")});

                                        // For detail rows with an AWB, an existing (booking_no,
                                        // awb) pair in t_awb_asli is deleted before the insert, so
                                        // repeated pulls leave one row per pair.
                                        if (getValue(eDetailPickup, "awb") != "") {
                                            String deleteBooking = "delete from t_awb_asli " +
                                                    "where booking_no = ? " +
                                                    "and awb = ?";
                                            db.execSQL(deleteBooking, new Object[]{getValue(eDetailPickup, "pup_booking_no"),
                                                    getValue(eDetailPickup, "awb")});
                                            String query_insert4 = "insert into t_awb_asli (booking_no, awb) " +
                                                    "values (?, ?);";
                                            db.execSQL(query_insert4, new Object[]{getValue(eDetailPickup, "pup_booking_no"),
                                                    getValue(eDetailPickup, "awb")});
                                        }
                                    }
                                }

                                // Only newly inserted bookings are recorded for the notification
                                // step below; updated ones are not.
                                HashMap<String, String> temp = new HashMap<String, String>();
                                temp.put("booking_code", bookingCode);
                                temp.put("is_pickup_read", is_baca);
                                arr_tempBookingCode.add(temp);
                            }
                        }

                    }
                    // All new bookings from this run share one message_id, obtained by doubling
                    // MSGID_PICKUP (3 becomes 6, for example). Each t_notification row is dated
                    // with the device's yyyy-MM-dd date.
                    if (arr_tempBookingCode.size() > 0) {
                        MSGID_PICKUP = MSGID_PICKUP + MSGID_PICKUP;
                        int val_notif = 0;
                        for (int i = 0; i < arr_tempBookingCode.size(); i++) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String formattedDate = df.format(new Date());

                            String is_booking_code_read = "N";
                            // Bookings already read are stored as read. The rest are counted, and
                            // a positive count goes to kasih_notifikasi with the same message_id
                            // that check_notification later uses to cancel it.
                            if (arr_tempBookingCode.get(i).get("is_pickup_read").equals("Y")) {
                                is_booking_code_read = "Y";
                            } else {
                                val_notif = val_notif + 1;
                            }
                            String query_insert4 = "insert into t_notification (message_id, booking_code, is_booking_code_read, datetime_updated) " +
                                    "values (?, ?, ?, ?);";
                            db.execSQL(query_insert4, new Object[]{String.valueOf(MSGID_PICKUP),
                                    arr_tempBookingCode.get(i).get("booking_code"), is_booking_code_read, formattedDate});
                        }
                        if (val_notif > 0){
                            kasih_notifikasi(MSGID_PICKUP, "Ada permintaan pickup baru untuk anda", "Pickup Notification", val_notif);
                        }
                    }
                }
            }

            // Redraws after a successful, empty or error reply alike; only the no-network path
            // returned before reaching this point.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_listview();
                }
            });
            bar_module.dismiss();
        }

        /**
         * Stays silent while form_sender equals "module". Otherwise it copies the title and text
         * into the activity's judul_module and isi_msg_module fields and posts an alert_box to
         * mHandler_module, instead of building a dialog on this worker thread.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                Pemberitahuan.this.judul_module = judul_module;
                Pemberitahuan.this.isi_msg_module = isi_msg_module;
                Pemberitahuan.this.mHandler_module.post(new alert_box());
            }
        }

    }

    /**
     * Worker that refresh_pemberitahuan starts in "Pemberitahuan" mode. Unlike
     * tarik_pemberitahuan2, it only inserts records not yet stored and never updates existing
     * rows. When the reply is non-empty and the mode is "Pemberitahuan", it first prunes message
     * rows whose time window has passed. It ends the same way, with show_listview on the UI thread
     * and then bar_module dismissed.
     */
    private class tarik_pemberitahuan implements Runnable {

        @Override
        public void run() {
            List<String> data_atas = new ArrayList<String>();
            data_atas.add(user_id_login);
            // The request kind is "Pemberitahuan" or "Pickup", depending on the mode; a mode
            // matching neither sends only the login id and language.
            if (judulatas.equals("Pemberitahuan")) {
                data_atas.add("Pemberitahuan");
            } else if (judulatas.equals("Kotak Masuk")) {
                data_atas.add("Pickup");
            }
            data_atas.add(bahasa);
            if (!is_NetworkAvailable()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stop_anim_refresh();
                    }
                });
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            final String hasil = post_siera_service("pemberitahuan", data_atas);
            if (hasil.contains("Error Sending Data")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (hasil.length() > 0) {
                    // Deletes BROADCAST rows and this user's PEMBERITAHUAN rows when the current
                    // local time is not between waktu_pemberitahuan_awal and
                    // waktu_pemberitahuan_akhir, inclusive. This happens only when the reply is
                    // non-empty.
                    if (judulatas.equals("Pemberitahuan")) {
                        String query_delbroad = "delete from t_pemberitahuan where (type_pemberitahuan = 'BROADCAST' or (user_id = ? and type_pemberitahuan = 'PEMBERITAHUAN')) and not (datetime('now', 'localtime') between waktu_pemberitahuan_awal and waktu_pemberitahuan_akhir)";
                        Module.db.execSQL(query_delbroad, new Object[]{user_id_login});
                    }

                    // records are separated by |r|, fields by |f|
                    String[] arr_content = hasil.split("\\|r\\|");
                    for (int i = 0; i < arr_content.length; i++) {
                        String[] arr_content1 = arr_content[i].split("\\|f\\|");

                        // Same field positions as in tarik_pemberitahuan2, except that the send
                        // and read flags at 10 and 11 are not read here.
                        String id_pemberitahuan = arr_content1[0];
                        String type_pemberitahuan = arr_content1[1];
                        String user_id = arr_content1[2];
                        String judul_pemberitahuan = arr_content1[3];
                        String isi_pemberitahuan = arr_content1[4];
                        String waktu_pemberitahuan_awal = arr_content1[5];
                        String time_updated = arr_content1[6];
                        String user_updated = arr_content1[8];
                        String datetime_updated = arr_content1[9];

                        if (!id_pemberitahuan.equals("")) {
                            // BROADCAST and PEMBERITAHUAN records are keyed by id and inserted as
                            // unread only when cari_pemberitahuan_broadcast finds no match. Every
                            // other type is handled as a pickup, keyed by the booking code at the
                            // start of its body.
                            if (type_pemberitahuan.equals("BROADCAST") || type_pemberitahuan.equals("PEMBERITAHUAN")) {
                                if (cari_pemberitahuan_broadcast(id_pemberitahuan).getCount() == 0) {
                                    String query_insert = "insert into t_pemberitahuan (id_pemberitahuan," +
                                            "type_pemberitahuan," +
                                            "user_id," +
                                            "judul_pemberitahuan," +
                                            "isi_pemberitahuan," +
                                            "waktu_pemberitahuan_awal," +
                                            "waktu_pemberitahuan_akhir," +
                                            "is_pickup_read," +
                                            "user_updated," +
                                            "datetime_updated) values " +
                                            "(?," +//id_pemberitahuan
                                            "?," +//type_pemberitahuan
                                            "?," +//user_id
                                            "?," +//judul_pemberitahuan
                                            "?," +//isi_pemberitahuan
                                            "?," +//waktu_pemberitahuan_awal
                                            "?," +//waktu_pemberitahuan_akhir
                                            "'N'," +//is_pickup_read
                                            "?," +//user_updated
                                            "?);";//datetime_updated
                                    db.execSQL(query_insert, new Object[]{id_pemberitahuan, type_pemberitahuan, user_id,
                                            judul_pemberitahuan, isi_pemberitahuan, waktu_pemberitahuan_awal, time_updated,
                                            user_updated, datetime_updated});
                                }
                            } else {
                                String isi_pemberitahuan1 = StringDecode(isi_pemberitahuan);

                                //pecah
                                String[] arr_contentHasil = isi_pemberitahuan1.split("XXXSPLITXXX");

                                String bookingCode = "";
                                String serviceType = "";
                                String puReadyTime = "";
                                String lastName = "";
                                String meetName = "";
                                String pupAddress = "";
                                String pupPhone = "";
                                String mobilePhone = "";
                                String specialInstruction = "";
                                String destAddress = "";
                                String destCityCode = "";
                                String originCityCode = "";
                                String commodity = "";
                                String pupType = "";
                                String payType = "";
                                String pupTimeBefore = "";
                                String pupBookingStatus = "";
                                String createdOn = "";
                                String detail_pickup = "";
                                String statuspickup = "";

                                bookingCode = arr_contentHasil[0];//               bookingCode
                                // New bookings only: the message row is inserted as unread, and
                                // then the remaining body fields are parsed. Unlike the inbox
                                // worker, this path stores no send flag or pickup status in
                                // t_pemberitahuan.
                                if (cari_pemberitahuan_pickup(bookingCode).getCount() == 0) {

                                    String query_insert = "insert into t_pemberitahuan (id_pemberitahuan," +
                                            "type_pemberitahuan," +
                                            "user_id," +
                                            "judul_pemberitahuan," +
                                            "isi_pemberitahuan," +
                                            "waktu_pemberitahuan_awal," +
                                            "waktu_pemberitahuan_akhir," +
                                            "is_pickup_read," +
                                            "user_updated," +
                                            "datetime_updated) values " +
                                            "(?," +//id_pemberitahuan
                                            "?," +//type_pemberitahuan
                                            "?," +//user_id
                                            "?," +//judul_pemberitahuan
                                            "?," +//isi_pemberitahuan
                                            "?," +//waktu_pemberitahuan_awal
                                            "?," +//waktu_pemberitahuan_akhir
                                            "'N'," +//is_pickup_read
                                            "?," +//user_updated
                                            "?);";//datetime_updated
                                    db.execSQL(query_insert, new Object[]{id_pemberitahuan, type_pemberitahuan, user_id,
                                            judul_pemberitahuan, isi_pemberitahuan, waktu_pemberitahuan_awal, time_updated,
                                            user_updated, datetime_updated});

                                    serviceType = arr_contentHasil[1];//               serviceType
                                    puReadyTime = arr_contentHasil[2];//               puReadyTime
                                    lastName = arr_contentHasil[3];//                  lastName
                                    meetName = arr_contentHasil[4];//                  meetName
                                    pupAddress = arr_contentHasil[5];//                pupAddress
                                    pupPhone = arr_contentHasil[6];//                  pupPhone
                                    mobilePhone = arr_contentHasil[7];//               mobilePhone
                                    specialInstruction = arr_contentHasil[8];//        specialInstruction
                                    destAddress = arr_contentHasil[9];//               destAddress
                                    destCityCode = arr_contentHasil[10];//              destCityCode
                                    originCityCode = arr_contentHasil[11];//            originCityCode
                                    commodity = arr_contentHasil[12];//                 commodity
                                    pupType = arr_contentHasil[13];//                   pupType
                                    payType = arr_contentHasil[14];//                   payType
                                    pupTimeBefore = arr_contentHasil[15];//             pupTimeBefore
                                    pupBookingStatus = arr_contentHasil[16];//          pupBookingStatus
                                    createdOn = arr_contentHasil[17];//                 createdOn
                                    try {
                                        detail_pickup = arr_contentHasil[18];//         detailPickup
                                    } catch (Exception e) {
                                    }

                                    String query_insert2 = "insert into t_list_pickup(" +
                                            "pup_booking_no," +//bookingCode
                                            "meet_name," +//meetName
                                            "pup_phone," +//pupPhone
                                            "pup_address," +//pupAddress
                                            "pup_type," +//pupType
                                            "pay_type," +//payType
                                            "pup_time_before," +//pupTimeBefore
                                            "pup_booking_status," +//pupBookingStatus
                                            "datetime_done," + //datetime_done
                                            "sign_image," + //sign_image
                                            "geolong," + //geolong
                                            "geolat," + //geolat
                                            "datetime_assign," +//createdOn
                                            "pu_ready_time," +//puReadyTime
                                            "service_type," +//serviceType
                                            "mobilephone," +//mobilePhone
                                            "commodity) " + //commodity
                                            "values " +
                                            "(?," +//bookingCode
                                            "?," +//meetName
                                            "?," +//pupPhone
                                            "?," +//pupAddress
                                            "?," +//pupType
                                            "?," +//payType
                                            "?," +//pupTimeBefore
                                            "?," +//pupBookingStatus
                                            "''," +//datetime_done
                                            "''," +//signImage
                                            "''," +//geolong
                                            "''," +//geolat
                                            "?," +//createdOn
                                            "?," +//puReadyTime
                                            "?," +//serviceType
                                            "?," +//mobilePhone
                                            "?);";//commodity
                                    // This t_list_pickup insert leaves status_pickup unset; the
                                    // other pickup columns are filled the same way as in
                                    // tarik_pemberitahuan2.
                                    db.execSQL(query_insert2, new Object[]{bookingCode, meetName, pupPhone, pupAddress,
                                            pupType, payType, pupTimeBefore, pupBookingStatus, createdOn, puReadyTime,
                                            serviceType, mobilePhone, commodity});

                                    //insert detail shipment
                                    if (!detail_pickup.equals("")) {
                                        NodeList nodeDetailPickup = XMLfromString(detail_pickup).getElementsByTagName("detail_pickup");
                                        for (int i_dp = 0; i_dp < nodeDetailPickup.getLength(); i_dp++) {
                                            Element eDetailPickup = (Element) nodeDetailPickup.item(i_dp);

                                            String query_insert3 = "insert into t_list_pickup_detail(" +
                                                    "pup_booking_no," +//pup_booking_no
                                                    "awb," +//awb
                                                    "package_id," +//package_id
                                                    "biaya," +//biaya
                                                    "weight," +//weight
                                                    "pcs," +//pcs
                                                    "pup_status," +//pup_status
                                                    "additional," +//additional
                                                    "cop_amount," +//cop_amount
                                                    "no_package," +//no_package
                                                    "cutoff_time ) " +//cutoff_time
                                                    "values (?,?,?,?,?,?,?,?,?,?,?);";
                                            db.execSQL(query_insert3, new Object[]{
                                                    getValue(eDetailPickup, "pup_booking_no"),
                                                    getValue(eDetailPickup, "awb"),
                                                    getValue(eDetailPickup, "package_id"),
                                                    getValue(eDetailPickup, "biaya"),
                                                    getValue(eDetailPickup, "weight"),
                                                    getValue(eDetailPickup, "pcs"),
                                                    getValue(eDetailPickup, "pup_status"),
                                                    getValue(eDetailPickup, "additional"),
                                                    getValue(eDetailPickup, "cop_amount"),
                                                    getValue(eDetailPickup, "no_package"),
                                                    getValue(eDetailPickup, "cutoff_time")});


                                            // Here the (booking_no, awb) pair is inserted without
                                            // first deleting an existing one.
                                            if (getValue(eDetailPickup, "awb") != "") {
                                                String query_insert4 = "insert into t_awb_asli (booking_no, awb) " +
                                                        "values (?, ?);";
                                                db.execSQL(query_insert4, new Object[]{getValue(eDetailPickup, "pup_booking_no"),
                                                        getValue(eDetailPickup, "awb")});
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // Redraws on the UI thread whatever the reply was; the dialog is dismissed after the
            // redraw is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_listview();
                }
            });
            bar_module.dismiss();
        }

        /**
         * Same behaviour as MsgBoxLocal in tarik_pemberitahuan2: silent while form_sender is
         * "module", otherwise it hands the title and text to mHandler_module through an alert_box.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                Pemberitahuan.this.judul_module = judul_module;
                Pemberitahuan.this.isi_msg_module = isi_msg_module;
                Pemberitahuan.this.mHandler_module.post(new alert_box());
            }
        }
    }
}
