/*
 * Tests the message notices end to end. The login helper rewrites the server's notices so that the
 * open ones start now, then logs in through the log-in screen. After that, the app's poller copies
 * notices into the local table t_pemberitahuan and raises a message notification, and the side
 * menu's Pemberitahuan screen lists them and opens one. The tests check the screen, the server's
 * recorded calls, and the local table through PickupInboxTest.value.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIn;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The poller raises the message notification; the side menu lists the notices and opens one. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * The server's timestamp format. Its fields are fixed-width and run from largest to smallest,
     * so plain string comparison orders these stamps by time.
     */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The end time given to N-1002. The detail screen renders it as "Besok jam 17:30".
     */
    static final String TOMORROW_EVENING = LocalDate.now().plusDays(1) + " 17:30:00";

    /** Logs KURIR01 in as Phone.login does. The list shows only notices that start today, so the
     *  open ones start now (the test may run just after midnight) and "Setoran COD" ends tomorrow at
     *  17:30; then `before` changes the server's state. */
    static MainMenu login(Runnable before) throws Exception {
        Activity login = Phone.start();
        String now = LocalDateTime.now().format(STAMP);
        // Notices that have already ended, compared as strings against now, are kept unchanged.
        // Every other notice is rebuilt with start = now, and N-1002 also gets the
        // tomorrow-evening end.
        Phone.server.notices.replaceAll(n -> n.end().compareTo(now) < 0 ? n : new ServerStandIn.Notice(n.id(), n.type(),
                n.courier(), n.title(), n.body(), now, n.id().equals("N-1002") ? TOMORROW_EVENING : n.end(),
                n.updatedBy(), n.updatedAt()));
        // The hook runs after the rewrite, so notices it adds keep the times it gives them.
        before.run();
        Phone.type(login, R.id.eLogin, "KURIR01");
        Phone.type(login, R.id.ePwd, "Rahasia01");
        Phone.click(login, R.id.btlogin);
        return Phone.follow(login, MainMenu.class);
    }

    /** The side menu's "Pemberitahuan". */
    static Pemberitahuan openNotices(MainMenu menu) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // The drawer button is found by its content description "Menu". The first match is taken.
        menu.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        LeftSide side = Phone.follow(menu, LeftSide.class);
        Phone.click(side, R.id.btnPemberitahuan);
        return Phone.follow(side, Pemberitahuan.class);
    }

    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.b_judul)).getText().toString());
        return out;
    }

    static void refresh(Pemberitahuan screen, ListView list) throws InterruptedException {
        // The adapter object held before the click is kept so the wait can compare against it.
        ListAdapter before = list.getAdapter();
        Phone.click(screen, R.id.btnRefresh);
        // Waits until the list holds a different adapter object, which marks the finished reload.
        // An identical reload that kept the same adapter would never end this wait.
        Phone.waitUntil(() -> list.getAdapter() != before);
    }

    @Test
    public void pollNotifiesAndTheSideMenuListsTheCouriersNoticesAndOpensOne() throws Exception {
        MainMenu menu = login(() -> {});
        Phone.waitUntil(() -> PickupInboxTest.notification("Ada pesan untuk anda") != null);
        // The notification's number is 2, the count of open notices for KURIR01.
        assertEquals(2, PickupInboxTest.notification("Ada pesan untuk anda").number);

        Pemberitahuan notices = openNotices(menu);
        assertEquals(LANG.judul_pemberitahuan, ((TextView) notices.findViewById(R.id.mid_part)).getText().toString());
        ListView list = notices.findViewById(R.id.dataListBerita);
        refresh(notices, list);
        // The newest recorded call must be the list request, made by the refresh.
        ServerStandIn.Call call = Phone.server.calls.get(Phone.server.calls.size() - 1);
        assertEquals("pemberitahuan", call.service());
        // The request items are the courier id, the category name and IND, in that order.
        assertEquals(List.of("KURIR01", "Pemberitahuan", "IND"), call.items());
        List<String> titles = titles(list);
        assertEquals(2, titles.size());
        assertTrue(titles.toString(), titles.contains("Jadwal libur nasional") && titles.contains("Setoran COD"));

        int row = titles.indexOf("Setoran COD");
        // performItemClick receives the row's view, with the position and id both set to the row
        // index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        PemberitahuanDetail detail = PickupTest.turned(notices, PemberitahuanDetail.class);
        List<String> shown = Phone.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Setoran COD"));
        assertTrue(shown.toString(), shown.contains("Mohon setorkan uang COD hari ini sebelum pukul 18:00 ke kasir hub."));
        assertTrue(shown.toString(), shown.contains("Auto delete : Besok jam 17:30"));
        // Opening the notice marks it read in the local table.
        assertEquals("Y", PickupInboxTest.value("select is_pickup_read from t_pemberitahuan where id_pemberitahuan = 'N-1002'"));
    }

    @Test
    public void aNoticePastItsWindowLeavesTheListOnTheNextRefresh() throws Exception {
        // A one-element array lets the hook's lambda hand its end time back to the test.
        LocalDateTime[] end = new LocalDateTime[1];
        MainMenu menu = login(() -> {
            String now = LocalDateTime.now().format(STAMP);
            // The notice ends 6 seconds after log-in, so it is listed at first and expires while
            // the test runs.
            end[0] = LocalDateTime.now().plusSeconds(6);
            Phone.server.notices.add(new ServerStandIn.Notice("N-2001", "PEMBERITAHUAN", "KURIR01", "Rapat pagi",
                    "Rapat di hub.", now, end[0].format(STAMP), "ops", now));
        });
        // Waits until the poller has stored three notices of these two types: the two already
        // open, plus N-2001.
        Phone.waitUntil(() -> "3".equals(PickupInboxTest.value(
                "select count(*) from t_pemberitahuan where type_pemberitahuan in ('BROADCAST', 'PEMBERITAHUAN')")));
        Pemberitahuan notices = openNotices(menu);
        ListView list = notices.findViewById(R.id.dataListBerita);
        assertTrue(titles(list).contains("Rapat pagi"));

        // Waits one second past the end. The stamps have one-second resolution, so this is enough
        // for the comparison to count the notice as ended.
        Phone.waitUntil(() -> LocalDateTime.now().isAfter(end[0].plusSeconds(1)));
        refresh(notices, list);
        assertEquals(2, titles(list).size());
        // The refresh drops the expired notice both from the list and from the local table.
        assertEquals("0", PickupInboxTest.value("select count(*) from t_pemberitahuan where id_pemberitahuan = 'N-2001'"));
    }
}
