/*
 * Drives the reseller's residential voucher screens in Robolectric against a test SQL database.
 * Each test seeds rows with sql and voucher, logs in and opens the category grid through reseller,
 * then clicks, taps and types on real activities. It asserts on view text, toasts, the clipboard,
 * sent mail, the receipt file and table rows. The sale tests follow one path: category grid, then
 * the sale screen, then the reservation (x1) and sale (x2) columns of tbl_resid_vouchers, then
 * printing, SMS and mail. Other tests force failures with check constraints, renamed columns or a
 * changed database password, and cover the standby, order, find and balance screens.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Collections;

// Jobs 12, 13, 14 and the voucher screens of job 22: a reseller's residential vouchers
public class ResiVoucherTest extends AppTestBase {

    /**
     * DEVICE is stored as the ANDROID_ID in reseller and later matched against the androidid
     * column, which separates this screen's rows from those marked 'other'. PRINTER is the MAC of
     * the bonded device that the picker hands back.
     */
    static final String DEVICE = "5f2c9a1e7b3d4c60", PRINTER = "00:11:22:33:44:55";
    /**
     * The exact toast text that the failure tests expect from every database error. It is compared
     * with equals, so any change in wording breaks them.
     */
    static final String NO_DB = "Error in connection with SQL server";
    /**
     * Printed receipts are read from this file; receipts() treats a missing file as nothing
     * printed.
     */
    static final File RECEIPTS = new File("target/stubs/printer.txt");

    // Reseller 2001 (partner P2001) with its balance and limit, category 1 at 30 LYD; logs in and
    // opens the category screen as menu 8 does
    private static ResiVoucherCategory reseller(String stopuser, String balance, String limit) throws Exception {
        account("2001", "res@shop.example", "pw", "0", "1", "0");
        // Tests pass "0" or "1". With "0" the login label reads "user2001"; with "1" it reads
        // "Welcome Reseller: Name2001", as the first two tests assert.
        sql("update tbl_users set stopuser = ? where Id = '2001'", stopuser);
        // Both amounts are bound as strings, and the category screen shows them to two decimals:
        // "500" and "1000" become "Your Balance is :500.00 LYD Limit:1000.00 LYD".
        sql("insert into balances (Id, balance, creditlimit) values ('2001', ?, ?)", balance, limit);
        // The only category. voucher() gives every voucher cardtype 1 so each one counts under it,
        // and the cardvalue of 30 is what the limit test weighs against balance plus limit.
        sql("insert into tbl_resid_voucher_cat (Id, voucher_name, cardvalue) values (1, 'Home 30 Days', 30)");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Gives every data source a default MediaInfo, so any sound the screens play has media
        // info to run against.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Clears receipts left by an earlier test, so the contains and indexOf checks see only
        // this test's printing.
        RECEIPTS.delete();
        Activity home = login("res@shop.example", "pw", "English");
        ResiVoucherCategory categories = open(new Intent(home, ResiVoucherCategory.class));
        // Waits until the grid has an adapter and the balance line has text. Callers can then read
        // row 0's count and the subject at once.
        waitFor(() -> ((GridView) categories.findViewById(R.id.listView)).getAdapter() != null && !text(categories, R.id.subject).isEmpty());
        return categories;
    }

    private static void voucher(int id, String partner, int standby) throws Exception {
        // Builds system1id as "RS"+id and full_code as "3030-000"+id, so id 4 gives "3030-0004",
        // the code the standby test expects on the clipboard. cardtype is fixed at 1 to tie each
        // voucher to the seeded category.
        sql("insert into tbl_resid_vouchers (id, system1id, full_code, partnetid, cardtype, standby) values (?, ?, ?, ?, 1, ?)",
                id, "RS" + id, "3030-000" + id, partner, standby);
    }

    // Taps the category: the intent it starts opens the sale screen
    private static Intent tapCategory(ResiVoucherCategory categories) {
        // Row 0 is the only category. next returns the intent the tap started, and tests reopen it
        // to get fresh sale screens.
        tap(categories.findViewById(R.id.listView), 0);
        return next(categories);
    }

    private static Resivoucherview saleScreen(Intent intent, String count) {
        Resivoucherview sale = open(intent);
        // Waits until the count label shows the expected number of free vouchers and the limit
        // label has left "0". Without the limit check, add could be clicked before the balance is
        // loaded.
        waitFor(() -> text(sale, R.id.lvlcount).equals(count) && !text(sale, R.id.tvtlimit).equals("0"));
        return sale;
    }

    // Runs the SQL each time the sale screen picks the voucher of the id: what goes on meanwhile elsewhere
    private static void whenPicked(Resivoucherview sale, String id, String query) {
        ((TextView) sale.findViewById(R.id.txtserialnumberid)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires when the sale screen writes the picked voucher's id into txtserialnumberid.
            // The query therefore runs between the pick and the screen's later steps. A failure is
            // rethrown as AssertionError because TextWatcher methods cannot throw checked
            // exceptions.
            public void afterTextChanged(Editable s) {
                try {
                    if (s.toString().equals(id)) sql(query);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private static String receipts() throws Exception {
        // Reads the whole file as UTF-8, or returns "" before anything is printed.
        return RECEIPTS.exists() ? new String(Files.readAllBytes(RECEIPTS.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void sellAVoucherPrintsCopiesAndMailsItsCode() throws Exception {
        voucher(1, "P2001", 0);
        voucher(2, "P2001", 0);
        // Voucher 3 belongs to another partner, so the count of 2 below shows that only P2001's
        // vouchers are counted.
        voucher(3, "P9", 0);
        ResiVoucherCategory categories = reseller("0", "500", "1000");
        GridView grid = categories.findViewById(R.id.listView);
        // Reads the count from the view the adapter builds for row 0.
        assertEquals("2", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.count)).getText().toString());
        assertEquals("Your Balance is :500.00 LYD Limit:1000.00 LYD", text(categories, R.id.subject));
        assertEquals("user2001", text(categories, R.id.tvlogin));
        Resivoucherview sale = saleScreen(tapCategory(categories), "2");
        assertEquals("Home 30 Days", text(sale, R.id.txtproductname));

        // the printer of DeviceListActivity
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The printer must be bonded before the picker opens, or DeviceListActivity has nothing to
        // list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
        click(sale, R.id.btnSearch);
        ShadowActivity.IntentForResult pick = shadowOf(sale).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Feeds the picker's answer back by hand, as an OK result carrying the MAC under
        // EXTRA_DEVICE_ADDRESS.
        shadowOf(sale).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PRINTER));

        click(sale, R.id.btnadd);
        // One sale enables print and lowers the free count from 2 to 1.
        assertTrue(waitFor(() -> sale.findViewById(R.id.btnprint).isEnabled() && text(sale, R.id.lvlcount).equals("1")));
        assertEquals("1", value("select count(*) from tbl_resid_vouchers where x2 = 1"));
        // The sold voucher must carry the reservation flag, this device's id, the reseller id in
        // system2id, a purchase date and the reseller's partner. value returns its code only when
        // all of these match.
        String code = value("select full_code from tbl_resid_vouchers where x2 = 1 and x1 = 1 and androidid = ? and system2id = '2001'"
                + " and purchasedate is not null and partnetid = 'P2001'", DEVICE);
        assertEquals(code, text(sale, R.id.txtserial));
        // The receipt snippet is "Srl: " plus system1id, a newline, five spaces, the full code and
        // a newline, e.g. "Srl: RS1\n     3030-0001\n".
        String receipt = "Srl: " + value("select system1id from tbl_resid_vouchers where full_code = ?", code) + "\n     " + code + "\n";
        // The sale prints its receipt without a click on print.
        assertTrue(waitFor(() -> receipts().contains(receipt)));
        click(sale, R.id.btnprint);
        // The print button prints again, so the snippet now appears twice and its first and last
        // index differ.
        assertTrue(waitFor(() -> receipts().indexOf(receipt) != receipts().lastIndexOf(receipt)));

        click(sale, R.id.btnsendsms);
        ClipboardManager clipboard = (ClipboardManager) sale.getSystemService(Context.CLIPBOARD_SERVICE);
        // The SMS button on this screen puts the code on the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(sale, R.id.btnemail);
        // With no address typed, the code goes to the reseller's own mail address.
        assertTrue(mail("res@shop.example").getContent().toString().contains("Your Voucher Number is: " + code));
        assertTrue(waitFor(() -> ShadowToast.showedToast("Voucher Code successfully sent to your email!")));
        // An empty address field makes the next send fail.
        type(sale, R.id.edtemailaddress, "");
        click(sale, R.id.btnemail);
        assertTrue(waitFor(() -> ShadowToast.showedToast("Code sending failed!")));
    }

    @Test
    public void saleKeepsToTheLimitStopsWhenNoneIsFreeAndTakesAnotherAfterALostRace() throws Exception {
        voucher(1, "P2001", 0);
        voucher(2, "P2001", 0);
        // 10 balance plus 10 limit is 20, below the category's 30.
        ResiVoucherCategory categories = reseller("1", "10", "10");
        Intent intent = tapCategory(categories);
        assertEquals("Welcome Reseller: Name2001", text(categories, R.id.tvlogin));
        Resivoucherview sale = saleScreen(intent, "2");
        assertEquals("Welcome Reseller: Name2001", text(sale, R.id.tvlogin));
        // 10 LYD balance + 10 LYD limit do not cover 30 LYD
        click(sale, R.id.btnadd);
        // A refused sale leaves add enabled and reserves nothing.
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
        assertEquals("0", value("select count(*) from tbl_resid_vouchers where x1 = 1"));

        // another device reserved both after the screen counted them
        sql("update balances set balance = 500");
        Resivoucherview sale2 = saleScreen(intent, "2");
        // Both rows are taken by 'other' after the count, so the screen finds none it can reserve.
        sql("update tbl_resid_vouchers set x1 = 1, androidid = 'other'");
        click(sale2, R.id.btnadd);
        assertTrue(waitFor(() -> sale2.findViewById(R.id.btnadd).isEnabled()));
        assertEquals("0", value("select count(*) from tbl_resid_vouchers where androidid = ? or x2 = 1", DEVICE));

        // two free again: the other device reserves the one picked before this one can
        voucher(3, "P2001", 0);
        voucher(4, "P2001", 0);
        // The guard x1 = 0 lets 'other' reserve voucher 4 only while it is still free. The screen
        // loses that race and must fall back to voucher 3, as the next assertions check.
        whenPicked(sale2, "4", "update tbl_resid_vouchers set x1 = 1, androidid = 'other' where id = 4 and x1 = 0");
        click(sale2, R.id.btnadd);
        assertTrue(waitFor(() -> sale2.findViewById(R.id.btnprint).isEnabled()));
        assertEquals("3", value("select id from tbl_resid_vouchers where x2 = 1 and androidid = ?", DEVICE));
        // Only one voucher is sold, so losing the race on 4 did not cause a second sale.
        assertEquals("1", value("select count(*) from tbl_resid_vouchers where x2 = 1"));
        assertEquals("other", value("select androidid from tbl_resid_vouchers where id = 4"));
        assertTrue(sale2.findViewById(R.id.btnadd).isEnabled());
    }

    @Test
    public void aFailingStepOfTheSaleSaysSoGivesAddBackAndMarksNoConflict() throws Exception {
        voucher(1, "P2001", 0);
        Intent intent = tapCategory(reseller("0", "500", "1000"));
        // the database refuses the reservation, then the sale's update; then the ownership check fails
        for (String refused : new String[] {"x1 = 0", "x2 = 0", null}) {
            // Each check constraint makes any write that sets the named column to 1 fail, so only
            // that step of the sale is refused.
            if (refused != null) sql("alter table tbl_resid_vouchers add constraint refused check (" + refused + ")");
            Resivoucherview sale = saleScreen(intent, "1");
            if (refused == null)
                whenPicked(sale, "1", "drop view QryResidouchercategory; alter table tbl_resid_vouchers alter column x2 rename to sold");
            click(sale, R.id.btnadd);
            assertTrue(waitFor(() -> sale.findViewById(R.id.btnadd).isEnabled()));
            assertEquals(NO_DB, ShadowToast.getTextOfLatestToast());
            // In no round is the voucher marked conflict: a failed step is not counted as a lost
            // race.
            assertEquals("0", value("select conflict from tbl_resid_vouchers"));
            // Resets between rounds. The constraint is dropped only if it exists, because the null
            // round adds none, and the voucher is freed so the next screen counts 1 again.
            sql("alter table tbl_resid_vouchers drop constraint if exists refused; update tbl_resid_vouchers set x1 = 0, androidid = '0'");
        }
    }

    @Test
    public void withoutTheDatabaseTheScreensOpenAndSaySoWhenUsed() throws Exception {
        voucher(1, "P2001", 0);
        Intent intent = tapCategory(reseller("1", "500", "1000"));
        Resivoucherview sale = saleScreen(intent, "1");
        try (Connection admin = connect()) {
            // With the sa password changed, new connections by the app are refused. finally puts
            // 'sa' back for later tests.
            admin.createStatement().execute("ALTER USER sa SET PASSWORD 'refused'");
            try {
                ShadowToast.reset();
                click(sale, R.id.btnadd);
                // The add click reports the failure and gives the button back.
                assertEquals(NO_DB, toast());
                assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
                // the balance tasks still show the welcome
                Activity[] screens = {open(intent), open(ResiVoucherCategory.class), open(ResiVouchers.class)};
                screens[2].onBackPressed();
                for (Activity screen : screens)
                    assertTrue(waitFor(() -> text(screen, R.id.tvlogin).equals("Welcome Reseller: Name2001")));
                Activity order = open(ResiVoucherCategoryPlaceOrder1.class), find = open(FindResiVoucher.class);
                for (Activity screen : new Activity[] {order, find}) {
                    ShadowToast.reset();
                    // The order screen's submit and the find screen's search report the same
                    // database error.
                    click(screen, screen == order ? R.id.btnsubmit : R.id.btnsearch);
                    assertEquals(NO_DB, toast());
                }
            } finally {
                admin.createStatement().execute("ALTER USER sa SET PASSWORD 'sa'");
            }
        }
    }

    @Test
    public void saleScreenSetsItselfUpOnceThePhoneStateIsGranted() throws Exception {
        voucher(1, "P2001", 0);
        Intent intent = tapCategory(reseller("0", "500", "1000"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<Resivoucherview> screen = Robolectric.buildActivity(Resivoucherview.class, intent).setup();
        // The request code is taken from the screen's own permission request rather than
        // hard-coded, so the result below reaches the right branch.
        int request = shadowOf(screen.get()).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is applied to the shadow before the result is delivered, so a permission check
        // made in the callback sees it granted.
        screen.get().onRequestPermissionsResult(request, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        Resivoucherview sale = screen.get();
        // The count of 1 and a loaded limit show that the screen finished its setup after the
        // grant.
        waitFor(() -> text(sale, R.id.lvlcount).equals("1") && !text(sale, R.id.tvtlimit).equals("0"));
        click(sale, R.id.btnadd);
        // One sale through the late-initialised screen proves the setup is complete.
        assertTrue(waitFor(() -> "1".equals(value("select count(*) from tbl_resid_vouchers where x2 = 1"))));
    }

    @Test
    public void standByVouchersOfThePartnerAndATapCopiesTheCode() throws Exception {
        voucher(1, "P2001", 1);
        voucher(2, "P2001", 0);
        voucher(3, "P9", 1);
        // Vouchers 1 and 4 are P2001's standby ones. 2 is not on standby and 3 belongs to another
        // partner, so the grid must hold exactly 2.
        voucher(4, "P2001", 1);
        ResiVoucherCategory categories = reseller("0", "500", "1000");
        click(categories, R.id.btnstandby);
        ResiVouchers standby = open(next(categories));
        GridView grid = standby.findViewById(R.id.GridView1);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        tap(grid, 1);
        ClipboardManager clipboard = (ClipboardManager) standby.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 1 is voucher 4, so a tap copies that row's full code.
        assertEquals("3030-0004", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void orderVouchersAddsAnOrderOfThePartner() throws Exception {
        ResiVoucherCategory categories = reseller("0", "500", "1000");
        click(categories, R.id.btnstandby2);
        ResiVoucherCategoryPlaceOrder1 order = open(next(categories));
        type(order, R.id.count30, "5");
        type(order, R.id.count100, "2");
        click(order, R.id.btnsubmit);
        assertTrue(waitFor(() -> ShadowToast.showedToast("Added Successfully")));
        // The order text lists six card values in fixed order, with 0 for each field left empty.
        // Only 30 and 100 were typed, with 5 and 2.
        assertEquals("P2001|Name2001|30 LYD Qty 5 - 50 LYD Qty 0 - 100 LYD Qty 2 - 500 LYD Qty 0 - 10 LYD Qty 0 - 15 LYD Qty 0",
                value("select partnarid || '|' || partnername || '|' || vouchersorder from tbl_resi_vouchers_order"));
    }

    @Test
    public void placeOrderScreenListsTheCategoriesAndAddsAnOrder() throws Exception {
        ResiVoucherCategory categories = reseller("0", "500", "1000");
        ResiVoucherCategoryPlaceOrder order = open(new Intent(categories, ResiVoucherCategoryPlaceOrder.class));
        GridView grid = order.findViewById(R.id.listView);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        tap(grid, 0);
        // A tap on a category toasts its name.
        assertEquals("Home 30 Days", toast());
        click(order, R.id.btnsubmit);
        assertTrue(waitFor(() -> ShadowToast.showedToast("Added Successfully")));
        // Submitting with nothing chosen stores the order as "none".
        assertEquals("P2001 none", value("select partnarid || ' ' || vouchersorder from tbl_resi_vouchers_order"));
    }

    @Test
    public void findVoucherShowsTheVoucherOfAFullCodeAndCurrentbalancesOpens() throws Exception {
        sql("insert into tbl_resid_vouchers (id, system1id, customer_id, full_code, partnetid, cardtype, x1, x2, purchasedate, customername)"
                + " values (7, 'RS7', '1001', '3030-0007', 'P2001', 1, 1, 1, '02/20/2025', 'Sami Ali')");
        FindResiVoucher find = open(FindResiVoucher.class);
        // A partial code matches no voucher. The screen shows one toast and leaves the customer
        // empty.
        type(find, R.id.search_voucher, "3030-000");
        click(find, R.id.btnsearch);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("", text(find, R.id.customername));
        type(find, R.id.search_voucher, "3030-0007");
        click(find, R.id.btnsearch);
        assertTrue(waitFor(() -> text(find, R.id.customername).equals("Sami Ali")));
        // With both x1 and x2 set to 1, the status reads "active". cardtype and date come back as
        // stored.
        assertEquals("1001 active 1 02/20/2025", text(find, R.id.customerid) + " " + text(find, R.id.status) + " "
                + text(find, R.id.cardtype) + " " + text(find, R.id.date));
        // The balance screen opens and stays open.
        assertFalse(open(Currentbalances.class).isFinishing());
    }
}
