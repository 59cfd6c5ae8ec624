package com.qualavel.sierra_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import dalvik.system.CloseGuard;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone's part of a run: the stand-in server started and the app's addresses pointed at it,
 * permissions granted, a device id and a GPS fix set, and the manifest's launcher started.
 */
public final class Phone {
    public static final double LAT = -6.2000, LNG = 106.8166;
    public static ServerStandIn server;

    private Phone() {
    }

    /** Grants the permissions, sets the GPS fix and starts the launcher activity as a phone would. */
    public static Activity start() throws Exception {
        if (server != null) server.stop();
        server = ServerStandIn.start();
        Module.url_siera_service = server.url();
        Module.url_save_foto = server.fotoUrl();
        GMapV2Direction.url_directions = server.directionsUrl();
        // FileProvider keeps its roots in a static cache; each test's phone has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A new start is a new process on a phone: the last run's poll timers end with it, and so
        // do the statics it set.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-")) t.stop();
        Module.user_id_login = "";
        Module.program_just_started = true;
        CloseGuard.setEnabled(false);   // the app leaves cursors open; no warning for each one
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(launcher, launch).setup();
        idle();
        return c.get();
    }

    /** Runs what the main looper holds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The next activity that `from` started, past the permission requests, or null. */
    public static Intent started(Activity from) {
        Intent next;
        do next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null && String.valueOf(next.getAction()).endsWith("REQUEST_PERMISSIONS"));
        return next;
    }

    /** Waits for the activity that `from` starts next, and starts it as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(from)) != null);
        if (!next[0].getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        T started = Robolectric.buildActivity(expected, next[0]).setup().get();
        parents.put(started, new Object[] {from, next[0]});
        idle();
        return started;
    }

    private static final Map<Activity, Object[]> parents = new HashMap<>();

    /** Waits for a followed activity to finish, and hands its result to the activity that started it. */
    public static Activity returnFrom(Activity child) throws InterruptedException {
        waitUntil(child::isFinishing);
        Object[] p = parents.get(child);
        Activity parent = (Activity) p[0];
        shadowOf(parent).receiveResult((Intent) p[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        return parent;
    }

    /** Starts the app and logs in; returns the main menu. */
    public static MainMenu login(String courier, String password) throws Exception {
        Activity login = start();
        type(login, R.id.eLogin, courier);
        type(login, R.id.ePwd, password);
        click(login, R.id.btlogin);
        return follow(login, MainMenu.class);
    }

    /** Waits for a showing dialog with a view whose text holds `text`, and returns it. */
    public static Dialog dialog(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)))
                    found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Types into a field and clicks a view, as a user would. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The text of the last toast shown, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
