/*
 * Checks the forgotten-password screen against the fake server. A phone number that does not match
 * the courier shows the server's reply as a toast and sends no SMS. The matching number shows
 * LANG.terkirim_ke_sms, closes the screen and puts exactly one message in the server's outbox.
 */
package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LupaPasswordTest {

    @Test
    public void forgottenPasswordIsCheckedAgainstTheCourierAndPhone() throws Exception {
        Activity login = Phone.start();
        Phone.click(login, R.id.lbLupaPassword);
        LupaPassword lupa = Phone.follow(login, LupaPassword.class);

        Phone.type(lupa, R.id.eLogin, "KURIR01");
        Phone.type(lupa, R.id.ehp, "089999999999");
        Phone.click(lupa, R.id.btsend);
        Phone.waitUntil(() -> Phone.toast() != null && !Phone.toast().isEmpty());
        // The expected toast is the reply of the last lupa_password call the server recorded;
        // reduce((a, b) -> b) keeps the final element.
        assertEquals(Phone.server.calls.stream().filter(c -> c.service().equals("lupa_password"))
                .reduce((a, b) -> b).get().reply(), Phone.toast());
        assertTrue(Phone.toast(), !Phone.toast().equals(LANG.terkirim_ke_sms));
        assertTrue(Phone.server.smsOutbox.isEmpty());

        Phone.type(lupa, R.id.ehp, "081234567801");
        Phone.click(lupa, R.id.btsend);
        Phone.waitUntil(() -> LANG.terkirim_ke_sms.equals(Phone.toast()));
        assertTrue(lupa.isFinishing());
        assertEquals(1, Phone.server.smsOutbox.size());
    }
}
