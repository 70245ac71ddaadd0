/*
 * Exercises the Forget screen reached from LoginActivity's link. forgetScreen opens it as a user
 * would, and each test types an address and submits it. The outcome is read from the stub mail
 * server or from toasts. The failure test stops the mail server inside try/finally so that it is
 * running again afterwards, then drops tables to reach the SQL and label errors.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

// Job 2: forgotten password, from the launcher's link
public class ForgetTest extends AppTestBase {

    @Test
    public void aKnownEmailGetsItsPasswordByMail() throws Exception {
        account("7", "forgot@shop.example", "secret7", "1", "0", "0");
        Activity forget = forgetScreen();
        type(forget, R.id.edtemailaddress, "forgot@shop.example");
        click(forget, R.id.btnapply);
        // The mail body carries the account's stored password and is compared after trimming
        // surrounding whitespace.
        assertEquals("Your Password is: secret7", GreenMailUtil.getBody(mail("forgot@shop.example")).trim());
    }

    @Test
    public void invalidOrUnknownEmailGetsAMessageAndNoMail() throws Exception {
        account("7", "forgot@shop.example", "secret7", "1", "0", "0");
        Activity forget = forgetScreen();
        // An address without @ is rejected at once, so its toast is read without waiting; the
        // unknown but well-formed address below is checked against the database, and its toast is
        // awaited.
        type(forget, R.id.edtemailaddress, "forgot.shop.example");
        click(forget, R.id.btnapply);
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(forget, R.id.edtemailaddress, "nobody@shop.example");
        click(forget, R.id.btnapply);
        assertTrue(waitFor(() -> ShadowToast.showedToast("email address does not Exsists")));
        assertNull(mail("nobody@shop.example"));
    }

    @Test
    public void aFailedMailOrQueryIsToldAndTheScreenStays() throws Exception {
        account("7", "forgot@shop.example", "secret7", "1", "0", "0");
        Activity forget = forgetScreen();
        type(forget, R.id.edtemailaddress, "forgot@shop.example");
        // Stopping the mail server makes sending fail; finally restarts it even when the assertion
        // fails.
        StubServers.mail().stop();
        try {
            click(forget, R.id.btnapply);
            assertTrue(waitFor(() -> ShadowToast.showedToast("Sending failed")));
        } finally {
            StubServers.mail().start();
        }
        // After the failed send, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        sql("drop table tbl_users");
        click(forget, R.id.btnapply);
        assertTrue(waitFor(() -> ShadowToast.showedToast("Error in connection with SQL server")));
        sql("drop table tbl_labels");
        open(Forget.class); // its labels' task runs without the table, not throwing
    }

    private static Activity forgetScreen() {
        // setup() takes the login screen through create, start and resume so that its link can be
        // clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnLinkToForgetScreen);
        return open(next(login));
    }
}
