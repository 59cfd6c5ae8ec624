/*
 * Drives the courier's My account screen and its account settings screen under Robolectric after a
 * log-in, and checks what each screen shows, what reaches the server held in Phone.server and what
 * stays on the phone. The static helpers build the route each test takes: openAkunSaya goes from
 * the main menu through the side menu, openSettings goes one screen further, and save fills the
 * settings form and confirms it. Results are read from view text on screens and dialogs, from
 * Module's static fields such as dialogpesan, foto_kurir and user_id_login, and from the courier
 * records and call log the server keeps. Checks wait through Phone.waitUntil because each result
 * appears after the click that triggers it has returned.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import standin.ServerStandIn.Courier;

/** My account (AkunSaya) and account settings (PengaturanAkun). */
@RunWith(RobolectricTestRunner.class)
public class AkunSayaTest {

    /** Side menu, then My account, as the courier reaches it. */
    static AkunSaya openAkunSaya(MainMenu menu) throws Exception {
        // The click handlers are called directly with a null View instead of a real click.
        // Phone.follow then hands back the LeftSide activity that the menu started, typed by the
        // class passed in.
        menu.go_menu(null);
        LeftSide side = Phone.follow(menu, LeftSide.class);
        side.go_menu_akun_saya(null);
        return Phone.follow(side, AkunSaya.class);
    }

    /**
     * Casts the found view to TextView. An id that is not in the layout gives null and so a
     * NullPointerException, and a view of another kind gives a ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as the Activity overload, but searches a dialog's own views, such as the edit
     * dialog or Module.dialogpesan.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Reads the courier's record as the server holds it, so assertions can check what was stored
     * remotely and not just what the screen shows.
     */
    static Courier courier(String id) {
        return Phone.server.couriers.get(id);
    }

    @Test
    public void myAccountShowsTheProfileAndSavesVehicleAndPlate() throws Exception {
        AkunSaya akun = openAkunSaya(Phone.login("KURIR01", "Rahasia01"));
        assertEquals("KURIR01", text(akun, R.id.idkurir));
        assertEquals("Budi Santoso", text(akun, R.id.nama));
        assertEquals("2019-03-01", text(akun, R.id.tglgabung));
        assertEquals("Motor", text(akun, R.id.kendaraan));
        // The plate is shown with two leading spaces, while the plate stored on the server,
        // checked at the end of this test, has none.
        assertEquals("  B 1234 KCX", text(akun, R.id.nopol));

        // Opens the vehicle dialog prefilled with the current values; ShadowDialog.getLatestDialog
        // picks up that newest dialog.
        akun.editkendaraan(null);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Motor", text(edit, R.id.eKendaraan));
        ((EditText) edit.findViewById(R.id.eKendaraan)).setText("");      // both empty: asked to fill
        ((EditText) edit.findViewById(R.id.eNopol)).setText(" ");
        // A plate of a single space is refused together with the empty vehicle, and the refusal
        // happens before any request is sent: the call log holds no save_akun afterwards.
        edit.findViewById(R.id.bsave).performClick();
        // Module.dialogpesan is tested for null first, so the text lookup is not run on a dialog
        // that has not been shown yet.
        Phone.waitUntil(() -> Module.dialogpesan != null && text(Module.dialogpesan, R.id.isi_pesan).equals("Please fill data"));
        assertTrue(Phone.server.calls.stream().noneMatch(c -> c.service().equals("save_akun")));

        // The dialog is reopened, and the latest dialog is now this new one, not the one left from
        // the refused attempt.
        akun.editkendaraan(null);
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.eKendaraan)).setText("Mobil Box");
        ((EditText) edit.findViewById(R.id.eNopol)).setText("B 7777 XYZ");
        edit.findViewById(R.id.bsave).performClick();
        // Success shows the toast "sukses"; after it, both the screen fields and the courier
        // record on the server carry the new values.
        Phone.waitUntil(() -> "sukses".equals(Phone.toast()));
        assertEquals("Mobil Box", text(akun, R.id.kendaraan));
        assertEquals("  B 7777 XYZ", text(akun, R.id.nopol));
        assertEquals("Mobil Box", courier("KURIR01").vehicle);
        assertEquals("B 7777 XYZ", courier("KURIR01").plate);
    }

    @Test
    public void aCameraPhotoIsCroppedSentAndShown() throws Exception {
        AkunSaya akun = openAkunSaya(Phone.login("KURIR01", "Rahasia01"));
        // upload_foto shows a list dialog; position 0 is the camera choice.
        akun.upload_foto(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);     // Take Photo
        // The next started-for-result intent is the camera request; receiveResult needs that same
        // intent to route the answer back to the right request.
        IntentForResult camera = shadowOf(akun).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera app's part: a picture saved and its Uri handed back
        File shot = new File(akun.getCacheDir(), "shot.png");
        // A real 640×480 PNG is written to the cache so that a file actually exists behind the Uri
        // the camera answer carries.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera answer gives RESULT_OK with the file's Uri as data, and the screen responds
        // by starting a crop request for that same Uri.
        shadowOf(akun).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        IntentForResult crop = shadowOf(akun).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(shot), crop.intent.getData());
        // the crop app's part: the square it cut, returned as "data"
        Bitmap square = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // The crop answer carries a 256×256 bitmap in the "data" extra, the form the screen reads
        // after cropping.
        shadowOf(akun).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));

        Phone.waitUntil(() -> "sukses".equals(Phone.toast()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) akun.findViewById(R.id.kurir_photo)).getDrawable()).getBitmap();
        // The crop gave 256 pixels, yet 160 are shown and the stored bytes decode 160 high, so the
        // picture is scaled to 160×160 before it is shown and sent.
        assertEquals(160, shown.getWidth());
        byte[] held = courier("KURIR01").photo;
        assertEquals(160, BitmapFactory.decodeByteArray(held, 0, held.length).getHeight());
        // The bytes on the server equal Module.foto_kurir once it is Base64-decoded, so the same
        // encoded photo is kept in the app and uploaded.
        assertArrayEquals(held, Base64.decode(Module.foto_kurir, Base64.DEFAULT));
    }

    @Test
    public void aCameraGivingOnlyItsPictureAndAnUncroppedDocumentPickAreSent() throws Exception {
        AkunSaya akun = openAkunSaya(Phone.login("KURIR01", "Rahasia01"));
        akun.upload_foto(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);     // Take Photo
        IntentForResult camera = shadowOf(akun).getNextStartedActivityForResult();
        // a camera app that hands back no Uri, only the picture as "data"
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // This camera answer has a "data" bitmap and no Uri. No crop request is checked here; the
        // picture goes straight to upload.
        shadowOf(akun).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Phone.waitUntil(() -> "sukses".equals(Phone.toast()));
        // The 160×120 picture is shown 160 high, so it is resized, not shown at the size it was
        // given.
        assertEquals(160, ((BitmapDrawable) ((ImageView) akun.findViewById(R.id.kurir_photo)).getDrawable()).getBitmap().getHeight());

        // Clears the earlier "sukses" toast, so the next wait cannot pass on the toast from the
        // camera upload.
        ShadowToast.reset();
        akun.upload_foto(null);
        // Position 1 of the same list dialog starts the picker request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);     // Choose from Library
        IntentForResult pick = shadowOf(akun).getNextStartedActivityForResult();
        // a picture from a document provider: content only, no file path
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Makes the content Uri readable through the ContentResolver. The supplier builds a fresh
        // stream each time, so the screen can open the Uri more than once.
        shadowOf(akun.getContentResolver()).registerInputStreamSupplier(doc, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(akun).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
        // After a library pick the screen asks about cropping in a second list dialog; position 1
        // sends the picture without a crop request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);     // Don't Crop Photo
        Phone.waitUntil(() -> "sukses".equals(Phone.toast()));
        byte[] held = courier("KURIR01").photo;
        assertArrayEquals(held, Base64.decode(Module.foto_kurir, Base64.DEFAULT));
    }

    @Test
    public void logoutConfirmedTellsTheServerAndEndsTheProgram() throws Exception {
        AkunSaya akun = openAkunSaya(Phone.login("KURIR01", "Rahasia01"));
        assertTrue(courier("KURIR01").online);
        // A one-element array lets the anonymous SecurityManager record the exit status, since a
        // captured local variable must be effectively final.
        Integer[] exit = {null};
        // The current manager is saved so it can be put back in the finally block.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {              // keeps this JVM alive
            // Both checkPermission overrides allow everything, so installing this manager blocks
            // nothing else the test or Robolectric does.
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkPermission(Permission p, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before the throw. The SecurityException makes System.exit
                // end in an exception on the calling thread instead of stopping the JVM.
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        // try/finally restores the previous manager even when an assertion or a wait inside fails.
        try {
            akun.logout(null);
            Dialog confirm = Module.dialogpesan;
            assertEquals("Yakin logout dari Siera ?", text(confirm, R.id.isi_pesan));
            // btn1 of the confirmation dialog is the button that goes on with the logout.
            confirm.findViewById(R.id.btn1).performClick();
            Phone.waitUntil(() -> exit[0] != null);
        } finally {
            System.setSecurityManager(before);
        }
        // The program asked to exit with status 0 and the activity is finishing; the server marks
        // the courier offline and records a last action starting with OUT.
        assertEquals(0, (int) exit[0]);
        assertTrue(akun.isFinishing());
        assertFalse(courier("KURIR01").online);
        assertTrue(courier("KURIR01").lastAction.startsWith("OUT"));
        // The default "x" tells an absent key apart from an empty one, so this checks that
        // lastpass was actually written as "".
        assertEquals("", akun.getSharedPreferences("Sierra", Context.MODE_PRIVATE).getString("lastpass", "x"));
        assertEquals("back_to_login_menu", Module.user_id_login);
    }

    static PengaturanAkun openSettings(String courier, String password) throws Exception {
        AkunSaya akun = openAkunSaya(Phone.login(courier, password));
        // atur_akun starts the settings screen from My account; Phone.follow returns it typed as
        // PengaturanAkun.
        akun.atur_akun(null);
        return Phone.follow(akun, PengaturanAkun.class);
    }

    /** Fills the form and answers Yes to "Yakin menyimpan perubahan akun ?". */
    static void save(PengaturanAkun set, String name, String phone, String oldPass, String newPass, String confirm) {
        // The form fields are written directly as members of PengaturanAkun. After simpan_akun,
        // btn1 of the dialog in Module.dialogpesan is pressed as the Yes answer.
        set.eNama.setText(name);
        set.ehp.setText(phone);
        set.ePassLama.setText(oldPass);
        set.ePassBaru.setText(newPass);
        set.ePassConfirm.setText(confirm);
        set.simpan_akun(null);
        Module.dialogpesan.findViewById(R.id.btn1).performClick();
    }

    @Test
    public void accountSettingsChangeProfileAndPasswordForTheNextLogin() throws Exception {
        PengaturanAkun set = openSettings("KURIR01", "Rahasia01");
        assertEquals("Budi Santoso", set.eNama.getText().toString());
        assertEquals("081234567801", set.ehp.getText().toString());
        assertEquals("budi.santoso@example.com", set.eEmail.getText().toString());
        // The e-mail is changed outside save(), which leaves that field as it is; the saved value
        // is checked after the second save.
        set.eEmail.setText("budi@example.org");
        // Empty old, new and confirm passwords make this a profile-only save, and the password
        // stays Rahasia01.
        save(set, "Budi S", "081299999999", "", "", "");
        Phone.waitUntil(set::isFinishing);
        assertEquals("sukses", Phone.toast());
        // Name and password are joined so a single assertion shows that the name changed and the
        // password did not.
        assertEquals("Budi S|Rahasia01", courier("KURIR01").name + "|" + courier("KURIR01").password);

        // in the same session, after that profile-only save, the password changes with the old one
        AkunSaya first = (AkunSaya) Phone.returnFrom(set);
        first.atur_akun(null);
        set = Phone.follow(first, PengaturanAkun.class);
        // Resets toasts so the next "sukses" check reads the toast from the password save, not the
        // earlier one.
        ShadowToast.reset();
        save(set, "Budi S", "081299999999", "Rahasia01", "Baru123", "Baru123");
        Phone.waitUntil(set::isFinishing);
        assertEquals("sukses", Phone.toast());
        Courier c = courier("KURIR01");
        assertEquals("Budi S|081299999999|budi@example.org|Baru123", c.name + "|" + c.phone + "|" + c.email + "|" + c.password);

        // a later log-in, on the same server, sees the new values
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Phone.type(login, R.id.eLogin, "KURIR01");
        Phone.type(login, R.id.ePwd, "Baru123");
        Phone.click(login, R.id.btlogin);
        MainMenu menu = Phone.follow(login, MainMenu.class);
        assertEquals("Budi S", text(menu, R.id.txtUsername));
        AkunSaya akun = openAkunSaya(menu);
        assertEquals("Budi S", text(akun, R.id.nama));
        akun.atur_akun(null);
        set = Phone.follow(akun, PengaturanAkun.class);
        assertEquals("081299999999", set.ehp.getText().toString());
        assertEquals("budi@example.org", set.eEmail.getText().toString());
    }

    @Test
    public void accountSettingsRefuseAWrongOldPasswordAMismatchAndNoNameNorPhone() throws Exception {
        PengaturanAkun set = openSettings("KURIR01", "Rahasia01");
        // Each row holds old password, new password, confirmation and the expected LANG toast
        // text. An empty old password with a new one gets the same message as a wrong old
        // password.
        String[][] refused = {{"Salah01", "Baru123", "Baru123", LANG.salah_pwd_lama},
                {"", "Baru123", "Baru123", LANG.salah_pwd_lama},              // a new password needs the old one
                {"Rahasia01", "Baru123", "Baru124", LANG.salah_pwd_confirm}};
        for (String[] r : refused) {
            // The reset per row makes each wait match that row's own toast, not the previous one.
            ShadowToast.reset();
            save(set, "Budi", "0812", r[0], r[1], r[2]);
            Phone.waitUntil(() -> r[3].equals(Phone.toast()));
        }
        // The name is filled and the phone empty; this is refused with the same dialog as both
        // empty.
        save(set, "Budi", "", "", "", "");                             // the phone alone emptied
        Phone.waitUntil(() -> text(Module.dialogpesan, R.id.isi_pesan).equals("Name and Phone is required"));
        save(set, "", "", "", "", "");
        Phone.waitUntil(() -> text(Module.dialogpesan, R.id.isi_pesan).equals("Name and Phone is required"));
        // After every refusal the screen is still open, no save_akun call was made and the stored
        // name is unchanged.
        assertFalse(set.isFinishing());
        assertTrue(Phone.server.calls.stream().noneMatch(c -> c.service().equals("save_akun")));
        assertEquals("Budi Santoso", courier("KURIR01").name);
    }
}
