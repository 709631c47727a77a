/*
 * Exercises the register screen in its two modes, which the "isRegister" extra selects. open
 * builds the activity and types the phone number, and confirm fills in the code and password and
 * presses confirm. Each test requests an SMS code and reads it back with smsCode under the same
 * number, with 62 in place of the leading 0. The tests then check the countdown, the server's
 * refusal, the empty-field toasts, and whether the account or new password works by logging in
 * afterwards.
 */
package com.zenvotra.nineapps.app;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.host.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterActivityTest extends AppCase {

    /**
     * setup() takes the activity through its full start, so the views exist before the phone field
     * is filled in.
     */
    private RegisterActivity open(boolean register, String phone) {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("isRegister", register);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_register_phone)).setText(phone);
        return screen;
    }

    /**
     * Both fields are overwritten on every call, so passing "" here is how the tests send an empty
     * code or password.
     */
    private static void confirm(RegisterActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.et_register_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_register_password)).setText(password);
        click(screen, R.id.btn_register_confirm);
    }

    @Test
    public void sendCodeCountsDownThenConfirmCreatesAccountAndCloses() throws Exception {
        RegisterActivity screen = open(true, "081400000001");
        Button send = screen.findViewById(R.id.btn_register_code);
        assertEquals(string(R.string.btn_login_daftar), ((Button) screen.findViewById(R.id.btn_register_confirm)).getText().toString());
        click(screen, R.id.btn_register_code);
        // The label switches to "30s" and the button is disabled as soon as the code is requested,
        // which blocks a second request during the countdown.
        assertEquals("30s", send.getText().toString());
        assertFalse(send.isEnabled());
        String code = smsCode("6281400000001", 1);
        // Seeing "28s" proves the countdown ticks down in real time before confirm closes the
        // screen.
        await("the countdown", () -> "28s".equals(send.getText().toString()));

        confirm(screen, code, "rahasia");
        await("the register screen to close", screen::isFinishing);
        assertTrue(login("6281400000001", "rahasia").contains("\"code\":0"));
        await("the register event", () -> appsFlyerEvent("\"eventName\":\"注册\"", "6281400000001"));
        // 35000 ms is the 30 second countdown plus 5 seconds of slack, so the button must come
        // back even after the screen has finished.
        assertTrue("the send button came back", Launcher.runUntil(send::isEnabled, 35000));
        assertEquals(string(R.string.btn_register_code), send.getText().toString());
    }

    @Test
    public void wrongCodeShowsServerMessageAndEmptyFieldsShowNotNull() throws Exception {
        RegisterActivity screen = open(true, "081400000002");
        click(screen, R.id.btn_register_code);
        String code = smsCode("6281400000002", 1);
        // Picks a code that cannot match the one sent: "111111" if the real code happens to be
        // "000000", otherwise "000000".
        confirm(screen, code.equals("000000") ? "111111" : "000000", "rahasia");
        await("the refusal", () -> "Kode verifikasi salah".equals(latestToast()));
        // After the refusal, an empty password and then an empty code each give the not_null
        // toast, and the screen stays open.
        confirm(screen, code, "");
        assertEquals(string(R.string.not_null), latestToast());
        confirm(screen, "", "rahasia");
        assertEquals(string(R.string.not_null), latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resetModeChangesPasswordThroughResetEndpoints() throws Exception {
        // An account with the old password must exist first so that reset mode has something to
        // change.
        registerUser("6281400000003", "lama");
        RegisterActivity screen = open(false, "081400000003");
        assertEquals(string(R.string.btn_register_Konfirmasi), ((Button) screen.findViewById(R.id.btn_register_confirm)).getText().toString());
        click(screen, R.id.btn_register_code);
        confirm(screen, smsCode("6281400000003", 2), "baru");
        await("the reset screen to close", screen::isFinishing);
        assertTrue(login("6281400000003", "baru").contains("\"code\":0"));
        // The old password has to stop working, not merely the new one start working.
        assertFalse(login("6281400000003", "lama").contains("\"code\":0"));
    }
}
