/*
 * Drives the Credittransfer screen through the test base's helpers. openTransfer seeds accounts
 * and a balance, logs in and opens the screen. Each test then enters a recipient id through
 * customer and checks the Submit button, the thank-you dialog and the rows in tbl_credit_transfer.
 * The screen shows btnapply only after a lookup finds an end or hotspot user, so every submit here
 * follows a customer call that expected true. The failure cases drop tables or run without the
 * database, then read the toast.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Job 7: an end user transfers credit to another user
public class CreditTransferTest extends AppTestBase {

    // End user 10 with a balance of 100, end user 11, hotspot user 30, reseller 20; logs in as 10 and
    // opens Credittransfer as menu 3 does
    private Activity openTransfer() throws Exception {
        account("10", "end@shop.example", "secret", "1", "0", "0");
        account("11", "end2@shop.example", "secret", "1", "0", "0");
        account("30", "hot@shop.example", "secret", "0", "0", "1");
        account("20", "res@shop.example", "secret", "0", "1", "0");
        // Copies the trimmed first name into customername so the recipient lookup can show it; the
        // assertions below expect Name11 for account 11 and Name30 for account 30.
        sql("update tbl_users set customername = Trim(firstname)");
        sql("insert into balances (Id, balance, creditlimit) values ('10', 100, 0)");
        Activity screen = open(new Intent(login("end@shop.example", "secret", "English"), Credittransfer.class));
        // Waits until the balance line has been filled from the balances row, with 100 rendered as
        // 100.00 and followed by LYD, before the screen is handed to a test.
        waitFor(() -> text(screen, R.id.subject).equals("Your Balance is :100.00 LYD"));
        assertEquals("100.00", text(screen, R.id.tvbalances));
        return screen;
    }

    // Types the customer id and waits until the Submit button is offered (or withdrawn)
    private void customer(Activity screen, String id, boolean known) {
        type(screen, R.id.edtcustomerid, id);
        View submit = screen.findViewById(R.id.btnapply);
        // The id is the assertion message, so a failing step names the recipient that gave the
        // wrong button state; with known false the wait ends once the button is no longer VISIBLE.
        assertTrue(id, waitFor(() -> (submit.getVisibility() == View.VISIBLE) == known));
    }

    // The "Thank you" dialog (dlg_style) once shown
    private static Dialog thanks() {
        // Only a dialog holding btnok counts as the thank-you dialog, so any earlier dialog is
        // skipped; a null result means it never appeared, which the failure tests assert.
        return waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnok) != null ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void transfersTheChosenAmountUpToTheBalance() throws Exception {
        Activity screen = openTransfer();
        assertEquals(View.GONE, screen.findViewById(R.id.btnapply).getVisibility()); // until a recipient is found
        customer(screen, "11", true);
        assertEquals("Name11", text(screen, R.id.tvcustomername));
        ((Spinner) screen.findViewById(R.id.spnamount)).setSelection(1);
        click(screen, R.id.btnapply);

        Dialog dialog = thanks();
        assertEquals("Thank you", ((TextView) dialog.findViewById(R.id.textView32)).getText().toString());
        assertEquals("Credit Transfer", ((TextView) dialog.findViewById(R.id.textView4)).getText().toString());
        // The row must hold today's date as MM/dd/yyyy, then sender 10, recipient 11 and the
        // amount, joined by single spaces.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date()) + " 10 11 100.00",
                value("select concat_ws(' ', ct_date, user_id_from, user_id_to, cr_amount) from tbl_credit_transfer"));
        dialog.findViewById(R.id.btnok).performClick();
        // Pressing OK in the dialog finishes the transfer screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyKnownEndOrHotspotUsersAndNothingBeyondTheBalance() throws Exception {
        Activity screen = openTransfer();
        customer(screen, "11", true);
        // 99 has no account and 20 is a reseller, so both withdraw the button; 30, a hotspot user,
        // offers it just as end user 11 does.
        customer(screen, "99", false);
        customer(screen, "30", true);
        assertEquals("Name30", text(screen, R.id.tvcustomername));
        customer(screen, "20", false);
        customer(screen, "11", true);
        // An empty id also withdraws the button that the preceding 11 had offered.
        customer(screen, "", false);

        customer(screen, "11", true);
        ((Spinner) screen.findViewById(R.id.spnamount)).setSelection(2);
        click(screen, R.id.btnapply);
        assertNull(thanks());
        assertEquals("0", value("select count(*) from tbl_credit_transfer"));
    }

    @Test
    public void aFailedTransferOrLookupSaysSo() throws Exception {
        Activity screen = openTransfer();
        customer(screen, "11", true);
        // With the table gone the insert fails; the screen reports this as Exceptions and stays
        // open.
        sql("drop table tbl_credit_transfer");
        // Clears earlier toasts so the toast read next comes from this click.
        ShadowToast.reset();
        click(screen, R.id.btnapply);
        assertEquals("Exceptions", toast());
        assertNull(thanks());
        assertFalse(screen.isFinishing());

        // Without tbl_users the lookup itself fails, so the button stays withdrawn and the
        // connection error is shown instead of Exceptions.
        sql("drop table tbl_users");
        ShadowToast.reset();
        customer(screen, "30", false);
        assertEquals("Error in connection with SQL server", toast());
    }

    @Test
    public void withoutTheDatabaseTheScreenOpensAndTheLookupSaysSo() throws Exception {
        account("10", "end@shop.example", "secret", "1", "0", "0");
        Activity home = login("end@shop.example", "secret", "English");
        // The screen must still open without the database; only the recipient lookup reports the
        // connection error.
        withoutDatabase(() -> {
            Activity screen = open(new Intent(home, Credittransfer.class));
            ShadowToast.reset();
            customer(screen, "11", false);
            assertEquals("Error in connection with SQL server", toast());
        });
    }
}
