/*
 * Walks a reseller from RedeemCategory through RedeemProductsales to RedeemCustomervoucher by
 * tapping the first entry of each list, then redeems voucher 5 for a customer. openVoucher passes
 * the reseller's balance, its limit and the voucher's value to sql as strings, so each test
 * chooses whether the value fits within balance plus limit. customer toggles the Submit button
 * through the lookup. The outcome is read from the vouchers row, the thank-you dialog and toasts.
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
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Job 6: a reseller redeems a voucher for a customer
public class RedeemVoucherTest extends AppTestBase {

    // Reseller 20 (balance, credit limit) with one free voucher 5 of the value; end user 10, hotspot user 30.
    // Logs in and goes menu 2 -> RedeemCategory -> RedeemProductsales -> RedeemCustomervoucher by taps.
    private Activity openVoucher(String balance, String limit, String value) throws Exception {
        account("20", "res@shop.example", "secret", "0", "1", "0");
        account("10", "end@shop.example", "secret", "1", "0", "0");
        account("30", "hot@shop.example", "secret", "0", "0", "1");
        // Only the two customers get customername, which the lookup shows as Name10 or Name30.
        sql("update tbl_users set customername = Trim(firstname) where Id in ('10', '30')");
        // The placeholders take the balance and limit strings in order.
        sql("insert into balances (Id, balance, creditlimit) values ('20', ?, ?)", balance, limit);
        sql("insert into tbl_voucher_category (Id, voucher_category) values (1, 'Recharge')");
        sql("insert into vouchers (Id, vouchernumber, vouchervalue, partnerid, vouchercategoryid) values (5, '7010-0005', ?, '20', 1)", value);
        Activity screen = open(new Intent(login("res@shop.example", "secret", "English"), RedeemCategory.class));
        // Each list is waited on until it has an entry; then its first row is tapped and the
        // screen it started is opened.
        for (int list : new int[] {R.id.listView, R.id.lstproducts}) {
            AdapterView<?> grid = screen.findViewById(list);
            waitFor(() -> grid.getAdapter().getCount() > 0);
            tap(grid, 0);
            screen = open(next(screen));
        }
        Activity voucher = screen;
        // The voucher screen shows the id of the free voucher, 5.
        assertEquals("5", text(voucher, R.id.tvvoucheridno));
        // Waits for the balance line, which starts with the balance as given, for example 10.00.
        waitFor(() -> text(voucher, R.id.subject).startsWith("Your Balance is :" + balance));
        return voucher;
    }

    // Types the customer id and waits until the Submit button is offered (or withdrawn)
    private void customer(Activity screen, String id, boolean known) {
        type(screen, R.id.edtcustomerid, id);
        View submit = screen.findViewById(R.id.btnapply);
        assertTrue(id, waitFor(() -> (submit.getVisibility() == View.VISIBLE) == known));
    }

    @Test
    public void redeemsTheVoucherForTheCustomerUpToBalancePlusLimit() throws Exception {
        // The value 15.00 equals balance 10.00 plus limit 5.00, so it may be redeemed; the next
        // test uses 15.01, one cent over.
        Activity screen = openVoucher("10.00", "5.00", "15.00");
        assertEquals(View.GONE, screen.findViewById(R.id.btnapply).getVisibility()); // until the customer is found
        customer(screen, "10", true);
        assertEquals("Name10", text(screen, R.id.tvcustomername));
        click(screen, R.id.btnapply);

        // The query returns null until used becomes 1, so the wait ends once the redemption is
        // stored.
        assertEquals("1", waitFor(() -> value("select used from vouchers where Id = 5 and used = 1")));
        assertEquals("10", value("select customerid from vouchers where Id = 5"));
        // dateused holds today's date as MM/dd/yyyy text.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date()), value("select dateused from vouchers where Id = 5"));
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnok) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Thank you", text(dialog, R.id.textView32));
        assertEquals("Redeem", text(dialog, R.id.textView4));
        assertTrue(dialog.isShowing());
        // The screen stays open until OK is pressed.
        assertFalse(screen.isFinishing());
        dialog.findViewById(R.id.btnok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyKnownEndOrHotspotUsersAndNothingBeyondBalancePlusLimit() throws Exception {
        Activity screen = openVoucher("10.00", "5.00", "15.01");
        customer(screen, "10", true);
        customer(screen, "99", false);
        customer(screen, "30", true);
        assertEquals("Name30", text(screen, R.id.tvcustomername));
        customer(screen, "20", false);
        customer(screen, "10", true);
        customer(screen, "", false);

        customer(screen, "10", true);
        click(screen, R.id.btnapply);
        // Gives the refused redemption time to act; used must still be 0 afterwards.
        waitFor(() -> "1".equals(value("select used from vouchers where Id = 5")));
        assertEquals("0", value("select used from vouchers where Id = 5"));
    }

    @Test
    public void aVoucherRedeemedMeanwhileElsewhereIsNotRedeemedAgain() throws Exception {
        Activity screen = openVoucher("10.00", "5.00", "15.00");
        customer(screen, "10", true);
        // Marks the voucher used for customer 30 between the lookup and the submit, as if it had
        // been redeemed elsewhere.
        sql("update vouchers set used = 1, customerid = '30' where Id = 5");
        ShadowToast.reset();
        click(screen, R.id.btnapply);
        assertEquals("No voucher available", toast());
        assertEquals("30", value("select customerid from vouchers where Id = 5"));
        // No thank-you dialog appeared: the latest dialog has no btnok.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnok));
    }

    @Test
    public void withoutTheDatabaseTheScreensOpenAndTheLookupSaysSo() throws Exception {
        account("20", "res@shop.example", "secret", "0", "1", "0");
        Activity home = login("res@shop.example", "secret", "English");
        withoutDatabase(() -> {
            // All three screens must open with the database unreachable; only the customer lookup
            // reports the error.
            open(new Intent(home, RedeemCategory.class));
            open(new Intent(home, RedeemProductsales.class));
            Activity screen = open(new Intent(home, RedeemCustomervoucher.class));
            ShadowToast.reset();
            customer(screen, "10", false);
            assertEquals("Error in connection with SQL server", toast());
        });
    }

    /**
     * Reads a TextView's text from a dialog, next to the base text helper that the tests call with
     * an activity.
     */
    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
