package com.qualavel.sierra_mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherShowsLoginWithVersionAndBuild() throws Exception {
        Activity a = Phone.start();
        assertTrue(a instanceof Login);
        List<String> shown = Phone.texts(a.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Version 10.0.0"));
        assertTrue(shown.toString(), shown.contains("Build 1"));
    }
}
