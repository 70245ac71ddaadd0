/*
 * Logs in through the test base's login helper and checks where it lands. On success that is
 * MainDisplay, with the account's id and end-user flag left in LoginActivity's static fields. On a
 * wrong password, an empty email or an unreachable database it is LoginActivity again, with a
 * toast.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

// Job 1: log in
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensTheHomeScreenWithTheAccount() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        Activity home = login("end@shop.example", "secret", "English");
        assertTrue(home instanceof MainDisplay);
        assertEquals("7", LoginActivity.edtaccountid);
        assertEquals("1", LoginActivity.proenduser);
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysWithAMessage() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        assertTrue(login("end@shop.example", "wrong", "English") instanceof LoginActivity);
        assertEquals("Invalid Email or Password", toast());
        // An empty email is refused with its own message, distinct from the wrong-password one.
        assertTrue(login("", "secret", "English") instanceof LoginActivity);
        assertEquals("Please enter Email and Password", toast());
    }

    @Test
    public void noDatabaseConnectionStaysWithAMessage() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        // The account row is written before the database is cut off, so the failure can only come
        // from the connection.
        withoutDatabase(() -> {
            assertTrue(login("end@shop.example", "secret", "English") instanceof LoginActivity);
            assertEquals("Error in connection with SQL server", toast());
        });
    }
}
