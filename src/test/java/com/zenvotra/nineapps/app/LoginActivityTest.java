/*
 * Drives LoginActivity's form against the backend at AppCase.API. Accounts are made through
 * registerUser first; then the phone and password are typed and the login button is tapped. Covers
 * a good login, a wrong password, a failing server or network, an empty phone and the links to
 * RegisterActivity.
 */
package com.zenvotra.nineapps.app;

import android.content.Intent;
import android.widget.EditText;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppCase {

    /**
     * Returns the screen right after the tap; the reply to the request comes later, so callers
     * that need it wait with await.
     */
    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText(password);
        click(screen, R.id.btn_login_login);
        return screen;
    }

    @Test
    public void phoneWithLeadingZeroLogsInAs62StoresTokenAndReturnsMincode() throws Exception {
        registerUser("6281300000001", "rahasia");
        // Typed with a leading 0 but registered in the 62 form; the login is expected to turn 0
        // into 62, and the AppsFlyer login event must carry the 62 form.
        LoginActivity screen = typeAndLogin("081300000001", "rahasia");
        await("the login to close", screen::isFinishing);
        // The same MINCODE that MainActivity uses as its request code when the mine tab opens this
        // screen.
        assertEquals(MainActivity.MINCODE, shadowOf(screen).getResultCode());
        String token = new SharedPreferencesUtils(app).getValue("token");
        assertFalse(token.isEmpty());
        await("the login event", () -> appsFlyerEvent("\"eventName\":\"登陆\"", "6281300000001"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        registerUser("6281300000002", "rahasia");
        // Typed with no leading 0 at all and still expected to reach the account in its 62 form,
        // so the refusal comes from the password alone.
        LoginActivity screen = typeAndLogin("81300000002", "salah");
        await("the refusal", () -> "Nomor ponsel atau kata sandi salah".equals(latestToast()));
        assertFalse(screen.isFinishing());
        // The token read back is still the empty string, so a refused login stores nothing.
        assertEquals("", new SharedPreferencesUtils(app).getValue("token"));
    }

    @Test
    public void failingServerOrNetworkShowsWhyAndStays() throws Exception {
        // Port 0 lets the system pick a free loopback port; the handler answers 500 with a length
        // of -1, which means no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String port = System.getProperty("http.proxyPort");
        // The test relies on the app's requests passing through the proxy that http.proxyPort
        // names, so pointing it at this server makes the login get the 500, whose reason phrase
        // the toast is expected to show.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            LoginActivity screen = typeAndLogin("81300000003", "rahasia");
            await("the server's status", () -> "Internal Server Error".equals(latestToast()));
            // With the proxy on port 9, the request is expected to fail at the network level
            // rather than with an HTTP status.
            System.setProperty("http.proxyPort", "9");
            click(screen, R.id.btn_login_login);
            await("the network error", () -> string(R.string.network_error_text).equals(latestToast()));
            assertFalse(screen.isFinishing());
        } finally {
            // Restores the earlier port so that later tests reach the backend again.
            System.setProperty("http.proxyPort", port);
            failing.stop(0);
        }
    }

    @Test
    public void emptyPhoneShowsItsToast() {
        // Nothing is awaited: the toast is already there when click returns, so an empty phone is
        // caught before any request.
        LoginActivity screen = typeAndLogin("", "rahasia");
        assertEquals(string(R.string.login_phone_error_text), latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgotPasswordAndRegisterOpenRegisterInTheirModesAndBackCloses() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(screen, R.id.tv_login_forgetPwd);
        // Each getBooleanExtra default is the opposite of the expected value, so a missing
        // isRegister extra fails the check.
        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), reset.getComponent().getClassName());
        assertFalse(reset.getBooleanExtra("isRegister", true));
        click(screen, R.id.btn_login_register);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isRegister", false));
        click(screen, R.id.webview_back_btn);
        assertTrue(screen.isFinishing());
    }
}
