/*
 * Drives the retail-partner screens end to end under Robolectric: it logs in as KURIR01, opens the
 * hub from the main menu and follows each activity a screen starts. The tests work against
 * Phone.server, whose mrs part holds seller records, per-courier time windows and canned replies
 * keyed by service name. Tests seed or override those replies before opening a screen and read the
 * seller records afterwards. Screens load in background workers, so almost every navigation is
 * followed by settle before a list or the server state is read. The helpers cover the repeated
 * steps: answering alerts, tapping location pickers, choosing spinner items and feeding a camera
 * shot or gallery picture back to a screen.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.MrsServices;
import standin.ServerStandIn;

/** Retail partners: hub, area request, verify/reject a seller, new store, commission. */
@RunWith(RobolectricTestRunner.class)
public class MrsTest {

    /**
     * Logs in and checks that the main menu shows the MRS button. It then calls the menu's handler
     * directly and returns the hub activity that the menu started.
     */
    static MitraRetailSales hub() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_mrs).getVisibility());
        menu.buka_mrs(null);
        return Phone.follow(menu, MitraRetailSales.class);
    }

    /** Until the screen's worker has dismissed its progress dialog. */
    static void settle() throws InterruptedException {
        // Module.bar_module is read through the class, so it is shared by all screens. The wait
        // therefore follows whichever screen's worker set it last.
        Phone.waitUntil(() -> !Module.bar_module.isShowing());
    }

    /**
     * Each row is rendered with a fresh view (convertView null), and that row's texts are joined
     * with single spaces. A header then compares as one string, such as "Station ID District
     * Volume", and a row with no text comes out as "", like the commission screen's spacer rows.
     */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join(" ", Phone.texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    static View row(ListView list, String text) {
        // Matches a whole text element of the row, not a substring. The first matching row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (Phone.texts(v).contains(text)) return v;
        }
        // On a miss, the failure message lists every rendered row, so it shows what the list did
        // hold.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Waits for the alert with this message and presses one of its buttons. */
    static void answer(String message, int button) throws InterruptedException {
        // Polls until the latest alert's message equals the text exactly. String.valueOf turns a
        // null message into "null", so an alert without a message keeps the wait going instead of
        // throwing.
        Phone.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // After the click, the main looper is idled so that the button's handler, and any alert it
        // opens, runs before the caller's next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Phone.idle();
    }

    /** Opens a location picker and taps the row with this text. */
    static void pick(Runnable search, String value) throws InterruptedException {
        // The search handler starts a worker that fetches the choices, and settle waits for its
        // progress dialog to close.
        search.run();
        settle();
        // The picker is taken to be the newest dialog, so it must be shown after the progress
        // dialog it replaces. Its choices are in R.id.dataListLocation.
        Dialog d = ShadowDialog.getLatestDialog();
        // The click goes to the row's R.id.row child, which is where the picker listens, not to
        // the list item itself.
        row(d.findViewById(R.id.dataListLocation), value).findViewById(R.id.row).performClick();
        Phone.idle();
    }

    static void choose(Activity a, int spinner, String value) {
        Spinner s = a.findViewById(spinner);
        // The loop has no break, so the last item equal to the value is selected. If nothing
        // matches, the selection stays where it was and the assertion below fails with the current
        // item.
        for (int i = 0; i < s.getCount(); i++) if (value.equals(s.getItemAtPosition(i))) s.setSelection(i);
        assertEquals(value, s.getSelectedItem());
    }

    /** Photo by the phone's camera (written where the FileProvider URI points), then the geotag. */
    static void photoAndGeotag(Activity screen) throws Exception {
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the shadow package manager resolve
        // the screen's camera intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Phone.click(screen, R.id.pic_photo);
        // The photo button shows a chooser alert. Item 0 is the camera here; galleryPicture uses
        // item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The next started intent must be the capture request, with its output Uri under the app's
        // FileProvider authority.
        Intent shot = Phone.started(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        assertEquals("baguss.provider.siera", ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The shot is an 800x600 JPEG that is all black, because a new BufferedImage starts at
        // zero. It is written to temp_photo.jpg before receiveResult, so the file exists when the
        // screen handles RESULT_OK.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Module.dataPath_image, "temp_photo.jpg"));
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, new Intent());
        // The geotag follows at once, so a test that only calls this helper has both the photo and
        // the position.
        geotag(screen);
    }

    /** A red picture picked in the phone's gallery (the picker hands back its content Uri). */
    static void galleryPicture(Activity screen) throws Exception {
        Phone.click(screen, R.id.pic_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = Phone.started(screen);
        // The gallery item starts a chooser intent. The real request, an ACTION_PICK, sits in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        BufferedImage red = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // Every pixel is 0xff0000. This lets assertRedPictureSent tell this picture apart from the
        // camera's all-black one.
        for (int x = 0; x < 640; x++) for (int y = 0; y < 480; y++) red.setRGB(x, y, 0xff0000);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        ImageIO.write(red, "jpg", picture);
        Uri picked = Uri.parse("content://gallery/picture/1");
        // The supplier builds a new stream on each call, so the screen can open the picked Uri
        // more than once and still read the whole JPEG.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture.toByteArray()));
        // The result data carries only the picked Uri, as a real picker hands back.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The upload holds the gallery's red picture, scaled to 320x240. */
    static void assertRedPictureSent(ServerStandIn.Upload upload) throws Exception {
        // Decodes the uploaded bytes and samples the centre pixel (160,120) of the expected
        // 320x240 image.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(upload.data()));
        java.awt.Color middle = new java.awt.Color(sent.getRGB(160, 120));
        // JPEG is lossy, so "red" is tested with a tolerance: red above 220, and green plus blue
        // below 60. A failure shows the real size and colour; an unscaled upload, for example,
        // reads "640x480 red" instead of "320x240 red".
        assertEquals("320x240 red", sent.getWidth() + "x" + sent.getHeight()
                + (middle.getRed() > 220 && middle.getGreen() + middle.getBlue() < 60 ? " red" : " " + middle));
    }

    static void geotag(Activity screen) {
        Phone.click(screen, R.id.pic_geotagging);
        // Advances the main looper's clock by 1600 ms, so posted work due within that time runs.
        // The label is read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("Geotagging Done!", Phone.texts(screen.findViewById(R.id.lbgeotagging)).get(0));
    }

    static ServerStandIn.Upload upload(String seller) {
        // Finds the first upload whose awb field is the seller id. orElseThrow fails the test with
        // NoSuchElementException if the screen sent none.
        return Phone.server.uploads.stream().filter(u -> u.awb().equals(seller)).findFirst().orElseThrow();
    }

    @Test
    public void requestingAnAreaAssignsItsOpenSellers() throws Exception {
        MitraRetailSales hub = hub();
        hub.buka_list_verifikasi(null);
        MitraRetailSalesListVerification areas = Phone.follow(hub, MitraRetailSalesListVerification.class);
        settle();
        ListView list = areas.findViewById(R.id.dataList);
        // The header row, then two districts of station JKT01 with their open-seller volumes, in
        // the order the screen lists them.
        assertEquals(List.of("Station ID District Volume", "JKT01 Setiabudi 2", "JKT01 Tebet 1"), rows(list));

        row(list, "Setiabudi").findViewById(R.id.row).performClick();
        // Two alerts come in this order: the confirmation question, then the server's acceptance.
        answer("Send MRS request for 'Setiabudi' area?", DialogInterface.BUTTON_POSITIVE);
        answer("Request has been accepted.", DialogInterface.BUTTON_POSITIVE);
        settle();
        // After the reload, only Tebet is left; the requested district has left the list.
        assertEquals(List.of("Station ID District Volume", "JKT01 Tebet 1"), rows(list));
        // Both sellers of Setiabudi (its volume of 2) must now carry KURIR01 as courier and status
        // 2 on the server.
        for (String id : List.of("SLR-0001", "SLR-0002")) {
            MrsServices.Seller s = Phone.server.mrs.sellers.get(id);
            assertEquals("KURIR01 2", s.courier + " " + s.status);
        }
    }

    @Test
    public void sellerIsVerifiedWithAddressPhotoAndGeotagAndAnotherRejected() throws Exception {
        MitraRetailSales hub = hub();
        hub.buka_verifikasi(null);
        MitraRetailSalesVerification sellers = Phone.follow(hub, MitraRetailSalesVerification.class);
        settle();
        ListView list = sellers.findViewById(R.id.dataList);

        row(list, "SLR-0004").findViewById(R.id.btn_detail).performClick();
        MitraRetailSalesVerificationDetail detail = Phone.follow(sellers, MitraRetailSalesVerificationDetail.class);
        settle();
        // The volume spinner starts on the value the server holds for SLR-0004, before anything is
        // changed.
        assertEquals("11 - 50 kiriman per bulan", ((Spinner) detail.findViewById(R.id.spinner_jumlah_kiriman)).getSelectedItem());
        // The pickers are used in this order because each search lists choices for the previous
        // pick. A city search with no province yields "No Data", as a later test shows.
        pick(() -> detail.searchProvince(null), "DKI Jakarta");
        pick(() -> detail.searchCity(null), "Jakarta Pusat");
        pick(() -> detail.searchKecamatan(null), "Menteng");
        pick(() -> detail.searchZipCode(null), "10310 - Menteng");
        choose(detail, R.id.spinner_biaya_logistic, "Di atas Rp 2.000.000");
        photoAndGeotag(detail);
        galleryPicture(detail); // a better picture of the store, from the gallery, replaces the shot
        // button2 saves. The question and then the success message must both be answered before
        // the screen returns.
        Phone.click(detail, R.id.button2);
        answer("Simpan Data?", DialogInterface.BUTTON_POSITIVE);
        answer("Data berhasil disimpan!", DialogInterface.BUTTON_POSITIVE);
        Phone.returnFrom(detail);
        settle();

        MrsServices.Seller s = Phone.server.mrs.sellers.get("SLR-0004");
        // The record now has status 4, the picked location with the zip kept without its district
        // suffix, V2 and C3 for the two spinner choices, and the phone's position from the geotag.
        assertEquals("4 DKI Jakarta/Jakarta Pusat/Menteng/10310 V2 C3 " + Phone.LAT + "," + Phone.LNG,
                s.status + " " + s.province + "/" + s.city + "/" + s.district + "/" + s.zip + " " + s.volume + " "
                        + s.cost + " " + s.lat + "," + s.lng);
        // The photo is filed under the seller id as mrs_reguler_photo and keeps the camera's file
        // name, temp_photo.jpg. Its content, checked on the next line, is the gallery picture that
        // replaced the shot.
        assertEquals("KURIR01 mrs_reguler_photo temp_photo.jpg", upload("SLR-0004").courier() + " "
                + upload("SLR-0004").kind() + " " + upload("SLR-0004").filename());
        assertRedPictureSent(upload("SLR-0004"));
        // The list has reloaded after the return. The verified row shows "Terverifikasi", gets
        // this background colour on its id cell, and hides its detail button so it cannot be
        // opened again.
        View verified = row(list, "SLR-0004");
        assertTrue(Phone.texts(verified).contains("Terverifikasi"));
        assertEquals(0xff50c370, ((ColorDrawable) verified.findViewById(R.id.row_seller_id).getBackground()).getColor());
        assertEquals(View.INVISIBLE, verified.findViewById(R.id.btn_detail).getVisibility());

        row(list, "SLR-0005").findViewById(R.id.btn_detail).performClick();
        MitraRetailSalesVerificationDetail second = Phone.follow(sellers, MitraRetailSalesVerificationDetail.class);
        settle();
        // button1 on the detail screen leads to the rejection screen instead of saving.
        Phone.click(second, R.id.button1);
        MitraRetailSalesVerificationFailed failed = Phone.follow(second, MitraRetailSalesVerificationFailed.class);
        settle();
        choose(failed, R.id.spinner_reason, "Alamat tidak ditemukan");
        Phone.type(failed, R.id.edit_failed_remarks, "Nomor 77 sudah jadi bengkel");
        failed.action_send(null);
        // Returns from the rejection screen to the detail screen, and from there to the seller
        // list, which then reloads.
        Phone.returnFrom(Phone.returnFrom(failed));
        settle();

        s = Phone.server.mrs.sellers.get("SLR-0005");
        // A rejection stores status 3, the reason's id and text, and the typed remarks.
        assertEquals("3 R3 Alamat tidak ditemukan / Nomor 77 sudah jadi bengkel",
                s.status + " " + s.reasonId + " " + s.reason + " / " + s.remarks);
        assertTrue(Phone.texts(row(list, "SLR-0005")).contains("Gagal Verifikasi"));
    }

    @Test
    public void newStoreIsSavedAndItsPhotoFiledUnderTheNewSellerId() throws Exception {
        MitraRetailSales hub = hub();
        hub.buka_add_new(null);
        MitraRetailSalesAddNew add = Phone.follow(hub, MitraRetailSalesAddNew.class);
        settle();
        Phone.type(add, R.id.edit_store_name, "Toko Tebet Baru");
        Phone.type(add, R.id.edit_pic_name, "Lina");
        Phone.type(add, R.id.edit_phone_no, "0218301999");
        Phone.type(add, R.id.edit_address, "Jl. Tebet Barat Dalam 9");
        pick(() -> add.searchProvince(null), "DKI Jakarta");
        pick(() -> add.searchCity(null), "Jakarta Selatan");
        pick(() -> add.searchKecamatan(null), "Tebet");
        pick(() -> add.searchZipCode(null), "12810 - Tebet Barat");
        choose(add, R.id.spinner_jumlah_kiriman, "1 - 10 kiriman per bulan");
        choose(add, R.id.spinner_biaya_logistic, "Di bawah Rp 500.000");
        galleryPicture(add);
        geotag(add);
        Phone.click(add, R.id.button2);
        answer("Save Data?", DialogInterface.BUTTON_POSITIVE);
        answer("Data berhasil disimpan!", DialogInterface.BUTTON_POSITIVE);
        // A successful save finishes the add screen instead of leaving it open.
        assertTrue(add.isFinishing());

        // The new store's record is found as SLR-0009. Its done field holds add_new, and the two
        // spinner choices are stored as V1 and C1.
        MrsServices.Seller s = Phone.server.mrs.sellers.get("SLR-0009");
        assertEquals("Toko Tebet Baru KURIR01 4 add_new 12810 V1 C1", s.store + " " + s.courier + " " + s.status + " "
                + s.done + " " + s.zip + " " + s.volume + " " + s.cost);
        // The gallery photo is uploaded under the new seller id, so the id must be known before
        // the upload is sent.
        assertEquals("mrs_reguler_photo", upload("SLR-0009").kind());
        assertRedPictureSent(upload("SLR-0009"));
    }

    @Test
    public void commissionOverTheChosenRangeWithItsTotal() throws Exception {
        MitraRetailSales hub = hub();
        hub.buka_komisiku(null);
        MitraRetailSalesKomisiku komisi = Phone.follow(hub, MitraRetailSalesKomisiku.class);
        // Only the start date is set, 14 days back, and that choice alone triggers the load that
        // settle waits for.
        setDate(komisi, true, LocalDate.now().minusDays(14));
        settle();
        // One row per commission kind, two blank spacer rows, then the total of the amounts: Rp
        // 15.000 + Rp 25.000 = Rp 40.000.
        assertEquals(List.of("No Jenis Komisi Jumlah Total Komisi", "1 Verifikasi Seller 1 Rp 15.000",
                "2 Toko Baru 1 Rp 25.000", "", "", "Total Rp 40.000"), rows(komisi.findViewById(R.id.dataList)));
    }

    static void setDate(MitraRetailSalesKomisiku screen, boolean from, LocalDate day) {
        if (from) screen.pickDateFrom(null);
        else screen.pickDateTo(null);
        // The date dialog is the newest dialog. updateDate takes a zero-based month, hence
        // getMonthValue() - 1.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button applies the date, and idling lets the screen's date handler run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void areaListOutsideTheTimeWindowAndRangesOver31DaysAreRefused() throws Exception {
        MitraRetailSales hub = hub();
        // With no time window for KURIR01, opening the area list is refused by an alert, and no
        // activity is started.
        Phone.server.mrs.windows.remove("KURIR01");
        hub.buka_list_verifikasi(null);
        answer("Sorry, you have exceeded the time limit to access this menu.", DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, Phone.started(hub));

        hub.buka_komisiku(null);
        MitraRetailSalesKomisiku komisi = Phone.follow(hub, MitraRetailSalesKomisiku.class);
        // 32 days back is refused. The from field stays empty, and no get_mrs_komisiku call
        // reaches the server.
        setDate(komisi, true, LocalDate.now().minusDays(32));
        answer("Can not process more than 31 days!", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", ((android.widget.TextView) komisi.findViewById(R.id.edit_date_from)).getText().toString());
        assertTrue(Phone.server.calls.stream().noneMatch(c -> c.service().equals("get_mrs_komisiku")));

        // 31 days back is accepted, so the limit includes day 31. The request carries that date as
        // item 1 and today as item 2.
        setDate(komisi, true, LocalDate.now().minusDays(31));
        settle();
        ServerStandIn.Call c = Phone.server.calls.stream().filter(x -> x.service().equals("get_mrs_komisiku"))
                .findFirst().orElseThrow();
        assertEquals("get_mrs_komisiku " + LocalDate.now().minusDays(31) + " " + LocalDate.now(),
                c.service() + " " + c.items().get(1) + " " + c.items().get(2));
    }

    @Test
    public void anEmptyAreaReplyAndASellerRowWithBlankLastFieldsAreListed() throws Exception {
        MitraRetailSales hub = hub();
        // An empty reply must still show the header row and no area rows.
        Phone.server.mrs.replies.put("get_mrs_list_verification_data", "");
        hub.buka_list_verifikasi(null);
        MitraRetailSalesListVerification areas = Phone.follow(hub, MitraRetailSalesListVerification.class);
        settle();
        assertEquals(List.of("Station ID District Volume"), rows(areas.findViewById(R.id.dataList)));

        // The fields are separated by "|f|", several of them are empty, and the last few are empty
        // too. The row must still be listed with its store name.
        Phone.server.mrs.replies.put("get_mrs_verification_data", "SLR-0100|f|Toko Baru Lagi|f|Rina|f|0215201100|f|"
                + "081298760100|f|Jl. Kuningan 1|f||f||f||f||f||f|2|f|Menunggu Verifikasi|f|2026-01-05 10:00:00|f||f||f||f|");
        hub.buka_verifikasi(null);
        MitraRetailSalesVerification sellers = Phone.follow(hub, MitraRetailSalesVerification.class);
        settle();
        assertTrue(Phone.texts(row(sellers.findViewById(R.id.dataList), "SLR-0100")).contains("Toko Baru Lagi"));
    }

    @Test
    public void aLookupWithNoDataSaysSoAndARefusedRejectionKeepsTheScreenForAnotherTry() throws Exception {
        MitraRetailSales hub = hub();
        hub.buka_verifikasi(null);
        MitraRetailSalesVerification sellers = Phone.follow(hub, MitraRetailSalesVerification.class);
        settle();
        row(sellers.findViewById(R.id.dataList), "SLR-0004").findViewById(R.id.btn_detail).performClick();
        MitraRetailSalesVerificationDetail detail = Phone.follow(sellers, MitraRetailSalesVerificationDetail.class);
        settle();
        detail.searchCity(null); // no province chosen yet
        settle();
        // With no province chosen, the city picker shows a single "No Data" row.
        assertEquals(List.of("No Data"), rows(ShadowDialog.getLatestDialog().findViewById(R.id.dataListLocation)));
        // btnBack closes the picker, so the detail screen is usable again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBack).performClick();

        // The reason list is answered with "No Data". Sending with only remarks typed is then
        // refused with a toast, and back returns to the detail screen.
        Phone.server.mrs.replies.put("get_mrs_failed_reason", "No Data");
        Phone.click(detail, R.id.button1);
        MitraRetailSalesVerificationFailed failed = Phone.follow(detail, MitraRetailSalesVerificationFailed.class);
        settle();
        Phone.type(failed, R.id.edit_failed_remarks, "Toko sudah pindah");
        failed.action_send(null);
        assertEquals("Failed Reason tidak boleh kosong!", Phone.toast());
        failed.back(null);

        Phone.server.mrs.replies.clear();
        // A failing save shows the server's text as a toast and leaves the rejection screen open.
        // Once the replies are cleared, the same screen can send again and this time succeed.
        Phone.server.mrs.replies.put("save_mrs_verification", "Error: database is busy");
        Phone.click(detail, R.id.button1);
        failed = Phone.follow(detail, MitraRetailSalesVerificationFailed.class);
        settle();
        choose(failed, R.id.spinner_reason, "Toko tutup permanen");
        Phone.type(failed, R.id.edit_failed_remarks, "Toko sudah pindah");
        failed.action_send(null);
        Phone.waitUntil(() -> "Error: database is busy".equals(Phone.toast()));
        settle();
        assertFalse(failed.isFinishing());
        Phone.server.mrs.replies.clear();
        failed.action_send(null);
        Phone.returnFrom(failed);
        // The second attempt stored status 3 with the remarks typed for the first attempt, which
        // the screen kept.
        assertEquals("3 Toko sudah pindah", Phone.server.mrs.sellers.get("SLR-0004").status + " "
                + Phone.server.mrs.sellers.get("SLR-0004").remarks);
    }

    @Test
    public void aNewStoreTheServerRefusesIsNotReportedSaved() throws Exception {
        MitraRetailSales hub = hub();
        hub.buka_add_new(null);
        MitraRetailSalesAddNew add = Phone.follow(hub, MitraRetailSalesAddNew.class);
        settle();
        pick(() -> add.searchProvince(null), "DKI Jakarta");
        pick(() -> add.searchCity(null), "Jakarta Selatan");
        // Choosing another province after a city leaves the district search with nothing to list.
        pick(() -> add.searchProvince(null), "Jawa Barat"); // the city chosen is not in it
        add.searchKecamatan(null);
        settle();
        assertEquals(List.of("No Data"), rows(ShadowDialog.getLatestDialog().findViewById(R.id.dataListLocation)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBack).performClick();

        Phone.type(add, R.id.edit_store_name, "Toko Dago Baru");
        Phone.type(add, R.id.edit_pic_name, "Lina");
        Phone.type(add, R.id.edit_phone_no, "0222501999");
        Phone.type(add, R.id.edit_address, "Jl. Dago 9");
        galleryPicture(add);
        geotag(add);
        // The save reply is set to fail after the form is complete, so only the server's refusal
        // can stop it.
        Phone.server.mrs.replies.put("save_mrs_verification", "Error: database is busy");
        Phone.click(add, R.id.button2);
        answer("Save Data?", DialogInterface.BUTTON_POSITIVE);
        Phone.waitUntil(() -> "Error: database is busy".equals(Phone.toast()));
        settle();
        // Of all dialogs shown, none that is still showing may contain the success message. A
        // dialog that was shown and then closed does not count.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && Phone.texts(d.getWindow().getDecorView()).contains("Data berhasil disimpan!")));
    }

    @Test
    public void aRangeWithNoCommissionLeavesNoOldRowsOnScreen() throws Exception {
        MitraRetailSales hub = hub();
        hub.buka_komisiku(null);
        MitraRetailSalesKomisiku komisi = Phone.follow(hub, MitraRetailSalesKomisiku.class);
        ListView list = komisi.findViewById(R.id.dataList);
        setDate(komisi, true, LocalDate.now().minusDays(14));
        settle();
        assertTrue(Phone.texts(list).contains("Verifikasi Seller"));
        // The to-date is set 12 days back, so the range is 14 to 12 days ago, with nothing earned
        // in it. The rows from the first range must be gone, leaving no texts at all.
        setDate(komisi, false, LocalDate.now().minusDays(12)); // no saves in these three days
        settle();
        assertEquals(List.of(), Phone.texts(list));
    }
}
