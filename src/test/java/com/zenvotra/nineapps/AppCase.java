package com.zenvotra.nineapps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenvotra.nineapps.host.Launcher;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric against the backend stand-in that the build starts (see the pom),
 * with the host's part done as the start does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected static final String API = "http://203.0.113.10:8800/app/";
    protected Application app;

    @Before
    public void startHost() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // like Picasso's singleton, FileProvider's roots outlive one test's storage folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        Launcher.createProviders(app);
    }

    /** Runs the main looper until done holds; fails the test when it does not within 15 s. */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out waiting for " + what, Launcher.runUntil(done, 15000));
    }

    protected static void pause(long millis) throws InterruptedException {
        Launcher.runUntil(() -> false, millis);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TextView under root that shows text, or null. */
    protected static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list that shows title, once the list has it on screen. */
    protected static View row(ListView list, String title) throws InterruptedException {
        View[] row = new View[1];
        await("a row " + title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (textView(list.getChildAt(i), title) != null) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    protected Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        await("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Whether AppsFlyer has taken an event whose request holds all these parts. */
    protected boolean appsFlyerEvent(String... parts) {
        File[] requests = new File(app.getFilesDir(), "AFRequestCache").listFiles();
        for (File request : requests == null ? new File[0] : requests) {
            try {
                String text = new String(Files.readAllBytes(request.toPath()), StandardCharsets.UTF_8);
                if (Arrays.stream(parts).allMatch(text::contains)) {
                    return true;
                }
            } catch (java.io.IOException e) {
                // a request that AppsFlyer is still writing
            }
        }
        return false;
    }

    /** The n-th SMS code that the stand-in printed for this phone, once it has. */
    protected static String smsCode(String phone, int n) throws Exception {
        Pattern sms = Pattern.compile("SMS to " + phone + ": kode verifikasi (\\d{6})");
        java.util.List<String> codes = new java.util.ArrayList<>();
        await("SMS code " + n + " for " + phone, () -> {
            codes.clear();
            try {
                Matcher m = sms.matcher(new String(Files.readAllBytes(Paths.get("target/backend.log")), StandardCharsets.UTF_8));
                while (m.find()) {
                    codes.add(m.group(1));
                }
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            return codes.size() >= n;
        });
        return codes.get(n - 1);
    }

    /** Makes an account on the stand-in, as a user who registered earlier did. */
    protected static void registerUser(String phone, String password) throws Exception {
        post("user/v1/sendRegisterSmsCode", "application/x-www-form-urlencoded", "phone=" + phone);
        post("user/v1/register", "application/json",
                "{\"phone\":\"" + phone + "\",\"smsCode\":\"" + smsCode(phone, 1) + "\",\"password\":\"" + password + "\"}");
    }

    /** A user logged in earlier: an account on the stand-in and its live token in the app. */
    protected void loggedIn(String phone) throws Exception {
        registerUser(phone, "rahasia");
        String reply = login(phone, "rahasia");
        Matcher token = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(reply);
        assertTrue(reply, token.find());
        new SharedPreferencesUtils(app).setValue("token", token.group(1));
    }

    /** The stand-in's answer to a login with this phone and password. */
    protected static String login(String phone, String password) throws Exception {
        return post("user/v1/login", "application/json", "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}");
    }

    private static String post(String endpoint, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        byte[] reply = new byte[8192];
        int n = connection.getInputStream().read(reply);
        return new String(reply, 0, Math.max(n, 0), StandardCharsets.UTF_8);
    }
}
