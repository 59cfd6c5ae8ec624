/*
 * Drives the language setting and the information screens reached from the side menu, checking
 * their captions in Indonesian and English and that each screen closes with its back button.
 * side() opens a new LeftSide from the main menu each time it is needed. choose() answers the
 * language confirmation, and back() finds the back button by its caption rather than by id. The
 * language lives in static state in Module and LANG, so backToIndonesian resets it after every
 * test, keeping later tests on the Indonesian captions.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Language (PengaturanBahasa); FAQ, terms, performance and my credit. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @After
    public void backToIndonesian() {
        // Resets the flag and also calls LANG.set_language, so the captions match the flag again
        // for the next test.
        Module.bahasa = "IND";
        LANG.set_language("IND");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns a new LeftSide on every call, started through the menu's go_menu handler with a null
     * View.
     */
    static LeftSide side(MainMenu menu) throws Exception {
        menu.go_menu(null);
        return Phone.follow(menu, LeftSide.class);
    }

    /** Chooses a language on PengaturanBahasa and answers its question. */
    static void choose(PengaturanBahasa screen, boolean english, int answer) {
        if (english) screen.set_english(null);
        else screen.set_indo(null);
        // The latest alert dialog is the confirmation just raised; answer is a button constant
        // such as AlertDialog.BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        Phone.idle();
    }

    /** Taps the screen's back button ("Kembali"). */
    static void back(Activity a) {
        // Searches the whole window tree by caption, so any TextView, buttons included, whose text
        // is exactly the caption matches; the first one found depth-first wins.
        View b = find(a.getWindow().getDecorView(), "Kembali");
        b.performClick();
        Phone.idle();
        // The screen's class name is the failure message, so a failed check names the screen that
        // did not finish.
        assertTrue(a.getClass().getSimpleName(), a.isFinishing());
    }

    /**
     * Depth-first search that checks a parent before its children; it returns null when nothing
     * matches, and back() then fails with NullPointerException.
     */
    static View find(View v, String caption) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(caption)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), caption);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void englishAndIndonesianSwitchTheCaptions() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        LeftSide side = side(menu);
        assertEquals("BAHASA", text(side, R.id.btnBahasa));
        side.go_menu_bahasa(null);
        PengaturanBahasa screen = Phone.follow(side, PengaturanBahasa.class);
        assertEquals("BAHASA", text(screen, R.id.mid_part));
        choose(screen, true, AlertDialog.BUTTON_NEGATIVE);            // "Tidak": nothing changes
        assertFalse(screen.isFinishing());
        assertEquals("IND", Module.bahasa);
        // Confirming switches Module.bahasa to English and finishes the language screen.
        choose(screen, true, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("EN", Module.bahasa);

        // A new side menu is opened so its captions are read after the switch.
        side = side(menu);
        assertEquals("LANGUAGE", text(side, R.id.btnBahasa));
        assertEquals("MY ACCOUNT", text(side, R.id.lbakun_saya));
        assertEquals("INFORMATION", text(side, R.id.btnPemberitahuan));
        side.go_menu_akun_saya(null);
        AkunSaya akun = Phone.follow(side, AkunSaya.class);
        assertEquals("MY ACCOUNT", text(akun, R.id.mid_part));
        assertEquals("ACCOUNT SETTING", text(akun, R.id.txtpengaturan));
        assertEquals("SERVICE AGREEMENT", text(akun, R.id.txtpersyaratan));
        // A newly built Login also shows the English caption, so the choice applies beyond the
        // screens that were already open.
        assertEquals("LOGIN", text(Robolectric.buildActivity(Login.class).setup().get(), R.id.btlogin));

        side = side(menu);
        side.go_menu_bahasa(null);
        screen = Phone.follow(side, PengaturanBahasa.class);
        assertEquals("LANGUAGE", text(screen, R.id.mid_part));
        // Choosing Indonesian and confirming switches back; backToIndonesian repeats this for
        // tests that stop midway.
        choose(screen, false, AlertDialog.BUTTON_POSITIVE);
        assertEquals("IND", Module.bahasa);
        assertEquals("AKUN SAYA", text(side(menu), R.id.lbakun_saya));
    }

    @Test
    public void infoScreensOpenFromTheirMenusAndCloseWithBack() throws Exception {
        MainMenu menu = Phone.login("KURIR01", "Rahasia01");
        LeftSide side = side(menu);
        side.go_menu_penilaian(null);
        PenilaianPerforma performance = Phone.follow(side, PenilaianPerforma.class);
        assertEquals("Penilaian Performa", text(performance, R.id.mid_part));
        back(performance);

        side = side(menu);
        side.go_menu_kredit(null);
        KreditSaya credit = Phone.follow(side, KreditSaya.class);
        // The four captions are joined with "|" so that one failed assertion reports all of them.
        assertEquals("Kredit Saya|Tarik|Setor|Sisa Saldo Anda", text(credit, R.id.mid_part) + "|" + text(credit, R.id.bttarik)
                + "|" + text(credit, R.id.btsetor) + "|" + text(credit, R.id.txtsisasaldo));
        back(credit);

        side = side(menu);
        side.go_menu_akun_saya(null);
        AkunSaya akun = Phone.follow(side, AkunSaya.class);
        akun.faq(null);
        FAQ faq = Phone.follow(akun, FAQ.class);
        assertTrue(Phone.texts(faq.getWindow().getDecorView()).contains("FAQ"));
        back(faq);
        akun.syarat_layanan(null);
        PersyaratanLayanan terms = Phone.follow(akun, PersyaratanLayanan.class);
        assertTrue(Phone.texts(terms.getWindow().getDecorView()).contains("PERSYARATAN LAYANAN"));
        back(terms);
        // Backing out of FAQ and terms finishes only those screens; the account screen stays open,
        // which lets it open the second screen after the first has closed.
        assertFalse(akun.isFinishing());
    }
}
