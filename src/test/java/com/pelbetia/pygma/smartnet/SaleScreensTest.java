/*
 * Drives the hotspot card, store, SMS, receipt-printer and reprint screens in Robolectric against
 * a test SQL database. Most tests log in an end user with loginAs, seed rows, tap through the
 * screens and assert on the printer file, the SMS shadow, mail, toasts and table flags. Tests that
 * must act between the steps of a sale call stepTasks first. AsyncTask work then queues in tasks,
 * and runTasks runs one step at a time, so a test can change the database after a reservation and
 * before its ownership check. The After method restores the real executor, and the Before method
 * sets up a clean printer file, a bonded printer and the wait sound.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.concurrent.Callable;

// Jobs 10 (hotspot card), 16 (store), 20 (SMS), 21 (receipt printer), 22 (ProductSales, Reprint)
public class SaleScreensTest extends AppTestBase {

    /**
     * Receipts land in this file; it is deleted before each test so printed() sees only this
     * test's output.
     */
    static final File PRINTER = new File("target/stubs/printer.txt");
    /**
     * The address of the single bonded printer, which connectPrinter expects back from the picker.
     */
    static final String MAC = "00:11:22:33:44:55";

    // AsyncTask work queued here runs one step at a time on the test's thread (see runTasks)
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    @Before
    public void printerAndSound() {
        PRINTER.delete();
        // Registers a 1000 ms duration for the raw wait sound, so a screen that plays it has media
        // info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.wait), new ShadowMediaPlayer.MediaInfo(1000, 0));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // Exactly one bonded device, so row 0 of the picker's paired list is this printer.
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice(MAC)));
    }

    @After
    public void realTasks() {
        // Passing null restores the default executor after stepTasks, so queued AsyncTask work
        // does not carry into other tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void hotspotUserSellsACardThenPrintsTextsAndMailsIt() throws Exception {
        Activity home = loginAs("50");
        sql("insert into hotspot (Id, vusername, vpassword) values (1, 'hs-user1', 'hs-pass1'), (2, 'hs-user2', 'hs-pass2')");
        Hotspotproductsales sale = open(new Intent(home, Hotspotproductsales.class));
        connectPrinter(sale);
        click(sale, R.id.btnadd);
        // The receipt prints vpassword after "Srl: " and vusername on the next line.
        assertTrue(waitFor(() -> printed().contains("Srl: hs-pass1\n     hs-user1\n")));
        // The sold card is tied to account '5', the user's name and this device's id, taken from
        // the screen's lclime label.
        assertEquals("1", value("select Id from hotspot where x1 = 1 and x2 = 1 and customeraccount = '5' and customername = 'user5' and androidid = ?",
                text(sale, R.id.lclime)));
        // Only card 1 is taken; card 2 stays free.
        assertEquals("2", ids("hotspot", "x1 = 0"));
        assertEquals("hs-user1", text(sale, R.id.txtserial));
        assertEquals("Your Balance is :50.00 LYD", text(sale, R.id.subject));
        // The SMS text is the card's username.
        assertEquals("hs-user1", sendSms(sale));
        type(sale, R.id.edtemailaddress, "hotspot.buyer@mail.example");
        click(sale, R.id.btnemail);
        assertEquals("Your Serial Number is: hs-user1", mail("hotspot.buyer@mail.example").getContent());
    }

    @Test
    public void hotspotSaleChecksBalanceSellsOneCardPerTapAndStopsWhenNoneIsFree() throws Exception {
        Activity home = loginAs("0.50");
        sql("insert into hotspot (Id, vusername, vpassword) values (1, 'u1', 'p1'), (2, 'u2', 'p2'), (3, 'u3', 'p3')");
        // From here on, AsyncTask work waits in tasks until runTasks or poll runs it.
        stepTasks();
        // below the card's rate of 1: no card is taken
        Hotspotproductsales poor = open(new Intent(home, Hotspotproductsales.class));
        runTasks(null);
        click(poor, R.id.btnadd);
        // true means the chain of steps ended within runTasks' limit.
        assertTrue(runTasks(null));
        // A balance of 0.50 is below the card rate, so all three cards stay free.
        assertEquals("1,2,3", ids("hotspot", "x1 = 0"));

        sql("update balances set balance = 50");
        Hotspotproductsales sale = open(new Intent(home, Hotspotproductsales.class));
        runTasks(null);
        // another device takes card 1 between this one's reservation and its check: conflict, card 2 is sold, once
        click(sale, R.id.btnadd);
        // Stops right after card 1 is reserved, before the ownership check has run.
        runTasks(() -> "1".equals(value("select count(*) from hotspot where Id = 1 and x1 = 1")));
        // Card 1 now looks owned by another account and device, so the check that runs next fails.
        sql("update hotspot set customeraccount = '99', androidid = 'other' where Id = 1");
        assertTrue(runTasks(null));
        assertEquals("1", ids("hotspot", "conflict = 1"));
        // After the conflict, the chain takes card 2 and sells it, exactly once.
        assertEquals("2", ids("hotspot", "x2 = 1 and customeraccount = '5'"));
        assertEquals("3", ids("hotspot", "x1 = 0"));
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
        // no free card left: the chain ends and the button works again
        sql("update hotspot set x1 = 1, x2 = 1 where Id = 3");
        click(sale, R.id.btnadd);
        assertTrue(runTasks(null));
        assertEquals("No card available", toast());
        // A tap with no card free adds no conflict.
        assertEquals("1", ids("hotspot", "conflict = 1"));
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
    }

    @Test
    public void hotspotSaleSaysSoWhenTheDatabaseFailsAndKeepsTheReservedCard() throws Exception {
        Activity home = loginAs("50");
        sql("insert into hotspot (Id, vusername, vpassword) values (1, 'u1', 'p1'), (2, 'u2', 'p2')");
        stepTasks();
        Hotspotproductsales sale = open(new Intent(home, Hotspotproductsales.class));
        runTasks(null);
        // the reservation is refused: the user is told, with no endless retry of the same card
        sql("alter table hotspot add constraint refused check (x1 = 0)");
        click(sale, R.id.btnadd);
        assertTrue(runTasks(null));
        assertEquals("Error in connection with SQL server", toast());
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
        sql("alter table hotspot drop constraint refused");
        // card 1 is reserved and found ours, then marking it sold fails: the same
        ShadowToast.reset();
        click(sale, R.id.btnadd);
        runTasks(() -> "1".equals(value("select count(*) from hotspot where Id = 1 and x1 = 1")));
        tasks.poll().run(); // the ownership check passes
        // With x2 renamed, the step that marks the card sold fails after the ownership check has
        // passed.
        sql("alter table hotspot alter column x2 rename to sold");
        assertTrue(runTasks(null));
        assertEquals("Error in connection with SQL server", toast());
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
        sql("alter table hotspot alter column sold rename to x2");
        // the ownership check fails once card 2 is reserved: no conflict, the user is told
        ShadowToast.reset();
        click(sale, R.id.btnadd);
        runTasks(() -> "1".equals(value("select count(*) from hotspot where Id = 2 and x1 = 1")));
        // With androidid renamed, the ownership check's own query fails. The next assertion shows
        // this is not recorded as a conflict.
        sql("alter table hotspot alter column androidid rename to aid");
        assertTrue(runTasks(null));
        assertEquals("Error in connection with SQL server", toast());
        // ids returns null here because listagg over no rows gives null.
        assertEquals(null, ids("hotspot", "conflict = 1"));
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
        // labels, then balance and cards fail: the screen opens, the tap is answered
        sql("drop table tbl_labels");
        ShadowToast.reset();
        Hotspotproductsales again = open(new Intent(home, Hotspotproductsales.class));
        runTasks(null);
        // Balance and cards are dropped after the screen loaded, so only the tap meets the
        // failure.
        sql("drop table balances, hotspot");
        click(again, R.id.btnadd);
        assertTrue(runTasks(null));
        assertEquals("Error in connection with SQL server", toast());
        assertTrue(again.findViewById(R.id.btnadd).isEnabled());
    }

    // Permission granted after the first start: the screen sets itself up; a failed mail is told
    @Test
    public void hotspotScreenWorksOnceThePhonePermissionIsGrantedAndSaysWhenMailFails() throws Exception {
        Activity home = loginAs("50");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() runs the create-to-resume cycle while the permission is denied.
        ActivityController<Hotspotproductsales> screen = Robolectric.buildActivity(Hotspotproductsales.class, new Intent(home, Hotspotproductsales.class)).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is delivered with request code 101, the code this screen is expected to have
        // used.
        screen.get().onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        ShadowToast.reset();
        click(screen.get(), R.id.btnemail);
        assertEquals("Sending failed", toast());
        // The failed mail leaves no progress dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smsSendsTheMessageAsTyped() {
        // The static body is set to other text, so the assertion shows that the typed message is
        // what gets sent.
        ProductSales.smsmessgebody = "hs-user1";
        SendSmsActivity sms = open(SendSmsActivity.class);
        type(sms, R.id.toPhoneNumberET, "0911234567");
        type(sms, R.id.smsMessageET, "Card hs-user1");
        click(sms, R.id.textView33);
        assertEquals("Card hs-user1", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void storeSellsAProductThenPrintsTextsAndMailsIt() throws Exception {
        Activity home = loginAs("50");
        sql("insert into tbl_category (Id, Categoryname, Categorynamearabic) values (2, 'Cards', 'Cards')");
        sql("insert into tbl_products (Id, category, product_name, price) values (3, 2, 'Phone card', 10)");
        sql("insert into serialnumber (Id, itemid, xnumber, cardcode) values (1, '3', 'SN-1', 'CC-1'), (2, '3', 'SN-2', 'CC-2')");
        StoreCategory categories = open(new Intent(home, StoreCategory.class));
        // waitFor returns the grid once grid() stops returning null.
        tap(waitFor(() -> grid(categories)), 0);
        // Row 0 of the category grid leads to Store, and row 0 there to the sale screen.
        Store store = open(next(categories));
        tap(waitFor(() -> grid(store)), 0);
        StoreProductSales sale = open(next(store));
        connectPrinter(sale);
        click(sale, R.id.btnadd);
        assertTrue(waitFor(() -> printed().contains("Srl: CC-1\n     SN-1\n")));
        // Store receipts also print the customer account.
        assertTrue(printed().contains("Customer Acct : 5\n"));
        assertEquals("1", value("select Id from serialnumber where x1 = 1 and x2 = 1 and customeraccount = '5' and customername = 'user5' and androidid = ?",
                text(sale, R.id.lclime)));
        assertEquals("2", ids("serialnumber", "x1 = 0"));
        assertEquals("SN-1", text(sale, R.id.txtserial));
        assertEquals("SN-1", sendSms(sale));
        click(sale, R.id.btnemail);
        // The store mail goes to the logged-in user's address and includes the product name and
        // its price to two decimals.
        assertEquals("Dear user5 Voucher Type: Phone card Your Voucher Number is: SN-1 Voucher Value: 10.00",
                mail("buyer@shop.example").getContent());
    }

    @Test
    public void storeSaleChecksPriceSellsOneSerialPerTapAndStopsWhenNoneIsFree() throws Exception {
        Activity home = loginAs("5");
        // Serial 4 belongs to item '4', so the sale of product 3 must never take it.
        sql("insert into serialnumber (Id, itemid, xnumber, cardcode) values (1, '3', 'S1', 'C1'), (2, '3', 'S2', 'C2'), (3, '3', 'S3', 'C3'), (4, '4', 'S4', 'C4')");
        Store.messageproduct = "3";
        // Sets the product and price directly, since StoreProductSales is opened here without
        // passing through Store.
        Store.messageproductprice = "10.00";
        stepTasks();
        // balance below the price: no serial is taken
        StoreProductSales poor = open(new Intent(home, StoreProductSales.class));
        runTasks(null);
        click(poor, R.id.btnadd);
        assertTrue(runTasks(null));
        // A balance of 5 is below the price of 10.00, so no serial is reserved.
        assertEquals("1,2,3,4", ids("serialnumber", "x1 = 0"));

        sql("update balances set balance = 50");
        StoreProductSales sale = open(new Intent(home, StoreProductSales.class));
        runTasks(null);
        // another device takes serial 1 between this one's reservation and its check: conflict, serial 2 is sold, once
        click(sale, R.id.btnadd);
        runTasks(() -> "1".equals(value("select count(*) from serialnumber where Id = 1 and x1 = 1")));
        sql("update serialnumber set customeraccount = '99', androidid = 'other' where Id = 1");
        assertTrue(runTasks(null));
        assertEquals("1", ids("serialnumber", "conflict = 1"));
        assertEquals("2", ids("serialnumber", "x2 = 1 and customeraccount = '5'"));
        assertEquals("3,4", ids("serialnumber", "x1 = 0"));
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
        // no free serial of this product (4 is another product's): the chain ends and the button works again
        sql("update serialnumber set x1 = 1, x2 = 1 where Id = 3");
        click(sale, R.id.btnadd);
        assertTrue(runTasks(null));
        assertEquals("No serial number available", toast());
        // Serial 4 is still free but belongs to another product, so "No serial number available"
        // is shown anyway.
        assertEquals("4", ids("serialnumber", "x1 = 0"));
        assertEquals("1", ids("serialnumber", "conflict = 1"));
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
    }

    @Test
    public void storeSaleScreenWorksOnceThePhonePermissionIsGranted() throws Exception {
        Activity home = loginAs("50");
        sql("insert into serialnumber (Id, itemid, xnumber, cardcode) values (1, '3', 'SN-1', 'CC-1')");
        Store.messageproduct = "3";
        Store.messageproductprice = "10.00";
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<StoreProductSales> screen = Robolectric.buildActivity(StoreProductSales.class, new Intent(home, StoreProductSales.class)).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.get().onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The balance label reads "50.00" only after the screen finished its setup following the
        // grant.
        assertTrue(waitFor(() -> text(screen.get(), R.id.txtbalance).equals("50.00")));
        click(screen.get(), R.id.btnadd);
        // A single serial is seeded, so one sold serial shows the tap completed a sale.
        assertTrue(waitFor(() -> "1".equals(ids("serialnumber", "x2 = 1"))));
    }

    @Test
    public void storeGridsPaddingCellsShowNothingOfARecycledCell() throws Exception {
        Activity home = loginAs("50");
        sql("insert into tbl_category (Id, Categoryname, Categorynamearabic) select x, concat('Cat', x), 'C' from system_range(1, 21)");
        // All 21 products sit in category 1, which is chosen below before Store opens.
        sql("insert into tbl_products (Id, category, product_name, price) select x, 1, concat('Card', x), 10 from system_range(1, 21)");
        StoreCategory categories = open(new Intent(home, StoreCategory.class));
        // padding draws position 21, one past the last seeded row, into a view built for row 0,
        // and taps it.
        View cell = padding(waitFor(() -> grid(categories)));
        assertEquals("", ((TextView) cell.findViewById(R.id.Categoryname)).getText().toString());
        // A tap on the padding cell leaves the chosen category at "0".
        assertEquals("0", StoreCategory.messagestorecategory);
        StoreCategory.messagestorecategory = "1";
        Store store = open(new Intent(home, Store.class));
        cell = padding(waitFor(() -> grid(store)));
        assertEquals("", ((TextView) cell.findViewById(R.id.product_name)).getText().toString());
        // Likewise, the padding cell of the product grid selects no product.
        assertEquals("0", Store.messageproduct);
    }

    @Test
    public void storeSaleScreensSayWhenMailOrTheDatabaseFails() throws Exception {
        Activity home = loginAs("50");
        sql("insert into serialnumber (Id, itemid, xnumber, cardcode) values (1, '3', 'SN-1', 'CC-1')");
        Store.messageproduct = "3";
        Store.messageproductprice = "10.00";
        stepTasks();
        StoreProductSales sale = open(new Intent(home, StoreProductSales.class));
        ProductSales other = open(new Intent(home, ProductSales.class));
        // Drains both screens' loading before the failure cases start.
        assertTrue(runTasks(null));
        for (Activity screen : new Activity[] {sale, other}) {
            // no address: the mail cannot be sent
            type(screen, R.id.edtemailaddress, "");
            click(screen, R.id.btnemail);
            // Waits for the failure toast and for the progress dialog to be dismissed.
            assertTrue(waitFor(() -> "Sending failed".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing()));
            ShadowToast.reset();
            withoutDatabase(() -> {
                // Within withoutDatabase the tap fails at once, and runTasks drains whatever the
                // tap queued.
                click(screen, R.id.btnadd);
                runTasks(null);
            });
            assertEquals("Error in connection with SQL server", toast());
            assertTrue(screen.findViewById(R.id.btnadd).isEnabled());
            // the ownership check cannot reach the server: the serial it reserved is not taken as another's
            ShadowToast.reset();
            click(screen, R.id.btnadd);
            // Stops once the serial is reserved.
            runTasks(() -> "1".equals(ids("serialnumber", "x1 = 1")));
            // Only the ownership check runs while the database is refused.
            withoutDatabase(() -> tasks.poll().run());
            assertTrue(runTasks(null));
            assertEquals("Error in connection with SQL server", toast());
            // The unreachable check is not treated as a lost race, so nothing is marked conflict.
            assertEquals(null, ids("serialnumber", "conflict = 1"));
            assertTrue(screen.findViewById(R.id.btnadd).isEnabled());
            // the sale's last update cannot reach the server: the same
            sql("update serialnumber set x1 = 0");
            ShadowToast.reset();
            click(screen, R.id.btnadd);
            runTasks(() -> "1".equals(ids("serialnumber", "x1 = 1")));
            // Runs the ownership check, and idle lets its result post before the next step.
            tasks.poll().run();
            idle();
            // The next step, the sale's final update, runs while the database is refused.
            withoutDatabase(() -> tasks.poll().run());
            assertTrue(runTasks(null));
            assertEquals("Error in connection with SQL server", toast());
            // No serial ends up sold.
            assertEquals(null, ids("serialnumber", "x2 = 1"));
            assertTrue(screen.findViewById(R.id.btnadd).isEnabled());
            sql("update serialnumber set x1 = 0");
            // the reservation is refused: the same, with no endless retry
            sql("alter table serialnumber add constraint refused check (x1 = 0)");
            ShadowToast.reset();
            click(screen, R.id.btnadd);
            assertTrue(runTasks(null));
            assertEquals("Error in connection with SQL server", toast());
            assertTrue(screen.findViewById(R.id.btnadd).isEnabled());
            sql("alter table serialnumber drop constraint refused");
        }
        // the query fails (no such table): the same
        sql("drop table serialnumber");
        for (Activity screen : new Activity[] {sale, other}) {
            ShadowToast.reset();
            click(screen, R.id.btnadd);
            assertTrue(runTasks(null));
            assertEquals("Error in connection with SQL server", toast());
        }
    }

    @Test
    public void storeScreensAndReprintOpenWhenTheDatabaseFails() throws Exception {
        Activity home = loginAs("50");
        sql("insert into balance (Id, customeraccount, amount) values (1, '5', 12.5)");
        Store.messageproduct = "3";
        Store.messageproductprice = "10.00";
        stepTasks();
        // Reprint shows the account's receipt
        Reprint reprint = open(reprintIntent());
        assertTrue(runTasks(null));
        // The balance row's 12.5 shows as "12.50".
        assertEquals("12.50", text(reprint, R.id.txtbalance));
        Class<?>[] screens = {StoreCategory.class, Store.class, StoreProductSales.class, ProductSales.class, Reprint.class};
        withoutDatabase(() -> {
            // All five screens open while the database refuses connections, and their queued work
            // must still run out.
            for (Class<?> screen : screens) open(new Intent(home, screen));
            runTasks(null);
        });
        sql("drop table balances");
        sql("drop table balance");
        // With both balance tables gone, every screen reopens with the reprint extras, which only
        // Reprint needs.
        for (Class<?> screen : screens) open(new Intent(home, screen).putExtras(reprintIntent()));
        assertTrue(runTasks(null));
    }

    @Test
    public void storeScreensCloseTheirConnections() throws Exception {
        Activity home = loginAs("50");
        sql("insert into serialnumber (Id, itemid, xnumber, cardcode) select x, '3', concat('SN-', x), 'CC' from system_range(1, 4)");
        Store.messageproduct = "3";
        Store.messageproductprice = "10.00";
        StoreCategory.messagestorecategory = "1";
        stepTasks();
        // Holds the database's session count after each round.
        int[] sessions = new int[2];
        for (int round = 0; round < 2; round++) {
            Activity[] shown = new Activity[5];
            Class<?>[] screens = {StoreCategory.class, Store.class, StoreProductSales.class, ProductSales.class, Reprint.class};
            for (int i = 0; i < 5; i++) shown[i] = open(new Intent(home, screens[i]).putExtras(reprintIntent()));
            assertTrue(runTasks(null));
            // Each round sells one serial on each of the two sale screens, so the two rounds sell
            // all four.
            click(shown[2], R.id.btnadd);
            click(shown[3], R.id.btnadd);
            assertTrue(runTasks(null));
            sessions[round] = sessions();
        }
        // A second round that adds no sessions shows the screens close their connections rather
        // than leaving them open.
        assertTrue(sessions[1] <= sessions[0]);
        assertEquals("1,2,3,4", ids("serialnumber", "x2 = 1"));
    }

    @Test
    public void productSalesSellsWhatStorePassesAndStopsWhenNoneIsLeft() throws Exception {
        Activity home = loginAs("50");
        sql("insert into serialnumber (Id, itemid, xnumber, cardcode) values (1, '3', 'SN-1', 'CC-1'), (2, '4', 'SN-2', 'CC-2')");
        Store.messageproduct = "3";
        Store.messageproductprice = "10.00";
        stepTasks();
        ProductSales sale = open(new Intent(home, ProductSales.class));
        runTasks(null);
        connectPrinter(sale);
        click(sale, R.id.btnadd);
        assertTrue(runTasks(null));
        // The sold serial carries the device id shown in MainDisplay.tvime.
        assertEquals("1", ids("serialnumber", "x2 = 1 and customeraccount = '5' and androidid = '" + MainDisplay.tvime.getText() + "'"));
        assertTrue(printed().contains("Srl: CC-1\n     SN-1\n"));
        assertEquals("Your Balance is :50.00 LYD", text(sale, R.id.subject));
        // Serial 2 belongs to item '4', so the second tap finds nothing to sell.
        click(sale, R.id.btnadd);
        assertTrue(runTasks(null));
        assertEquals("No serial number available", toast());
        assertEquals("2", ids("serialnumber", "x1 = 0"));
        assertTrue(sale.findViewById(R.id.btnadd).isEnabled());
    }

    @Test
    public void reprintPrintsTheProductItReadsOnceThePrinterIsConnected() throws Exception {
        Reprint reprint = open(reprintIntent());
        // Printing stays disabled until a printer is connected.
        assertFalse(reprint.findViewById(R.id.btnprint).isEnabled());
        connectPrinter(reprint);
        assertTrue(reprint.findViewById(R.id.btnprint).isEnabled());
        click(reprint, R.id.btnprint);
        assertTrue(waitFor(() -> printed().contains("Product Name : Phone card\n")));
        // Reprint prints the "productname" extra as the serial line, followed by a rule.
        assertTrue(printed().contains("     SN-7\n------------------------\n"));
    }

    @Test
    public void printerNeedsBluetoothAndAPairedDevice() throws Exception {
        // nothing paired: the picker says so, backing out leaves printing off
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        Reprint reprint = open(reprintIntent());
        click(reprint, R.id.btnSearch);
        Intent pick = next(reprint);
        Activity list = open(pick);
        assertEquals(View.VISIBLE, list.findViewById(R.id.none_paired).getVisibility());
        list.onBackPressed();
        // Backing out of the picker is passed back as its result, and printing stays off.
        shadowOf(reprint).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertFalse(reprint.findViewById(R.id.btnprint).isEnabled());
        // Bluetooth off: the screen asks to turn it on and closes when refused
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Reprint off = open(reprintIntent());
        // A disabled adapter makes the screen ask to enable Bluetooth first.
        Intent ask = next(off);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(off).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(off.isFinishing());
        // no Bluetooth at all: a message and the screen closes
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Reprint none = open(reprintIntent());
        assertEquals("Bluetooth is not available", toast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void printerPickerAsksForBluetoothConnectWhenNotGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Activity list = open(DeviceListActivity.class);
        // The picker asks for BLUETOOTH_CONNECT alone.
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_CONNECT}, shadowOf(list).getLastRequestedPermission().requestedPermissions);
    }

    // An end user who is also a hotspot user, with the balance given, logged in
    private static Activity loginAs(String balance) throws Exception {
        account("5", "buyer@shop.example", "pw", "1", "0", "1");
        // The balance is bound as a string, e.g. "0.50" or "5".
        sql("insert into balances (Id, balance) values ('5', ?)", balance);
        return login("buyer@shop.example", "pw", "English");
    }

    private static Intent reprintIntent() {
        // Reprint prints "productname" (SN-7) as the serial and "categoryid" (Phone card) as the
        // product name.
        return new Intent(RuntimeEnvironment.getApplication(), Reprint.class).putExtra("productname", "SN-7").putExtra("categoryid", "Phone card");
    }

    // The grid's first padding cell (after 21 rows) drawn into the recycled cell of row 0, then tapped
    private static View padding(GridView grid) {
        // Gets row 0's view first and passes it as the convert view for position 21. The padding
        // cell must then clear whatever row 0 wrote.
        View cell = grid.getAdapter().getView(21, grid.getAdapter().getView(0, null, grid), grid);
        // Taps position 21, so the test sees what a tap on a padding cell selects.
        grid.performItemClick(cell, 21, 21);
        return cell;
    }

    // Runs the steps while the database refuses the app's login
    private static GridView grid(Activity activity) {
        // Returns null until the adapter has at least one row, so waitFor keeps polling; after
        // that it returns the grid.
        GridView grid = activity.findViewById(R.id.listView);
        return grid.getAdapter() != null && grid.getAdapter().getCount() > 0 ? grid : null;
    }

    // The printer button -> DeviceListActivity -> a tap on the paired printer -> its MAC back to the screen
    private static void connectPrinter(Activity screen) {
        click(screen, R.id.btnSearch);
        Intent pick = next(screen);
        Activity list = open(pick);
        // Row 0 is the single bonded printer set up before each test.
        tap((ListView) list.findViewById(R.id.paired_devices), 0);
        assertEquals(MAC, shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        shadowOf(screen).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // idle lets the connection finish and post its toast before it is read.
        idle();
        assertEquals("Connect successful", toast());
    }

    // The SMS button -> SendSmsActivity -> a number and Send: the text of the SMS sent
    private static String sendSms(Activity sale) {
        click(sale, R.id.btnsendsms);
        SendSmsActivity sms = open(next(sale));
        type(sms, R.id.toPhoneNumberET, "0911234567");
        click(sms, R.id.textView33);
        // The sender confirms with a toast, and the shadow records the number it sent to.
        assertEquals("SMS sent.", toast());
        assertEquals("0911234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    private static String printed() throws Exception {
        return PRINTER.exists() ? new String(Files.readAllBytes(PRINTER.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String ids(String table, String where) throws Exception {
        // Joins the matching ids in id order, e.g. "1,2,3", or returns null when no row matches.
        return value("select listagg(Id, ',') within group (order by Id) from " + table + " where " + where);
    }

    private void stepTasks() {
        // Each AsyncTask's work is added to tasks instead of running, so runTasks or poll decides
        // when each step runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    // Runs the queued AsyncTask steps until the condition holds or none is left (true); false when 300
    // steps still leave work: a chain that does not end
    private boolean runTasks(Callable<Boolean> until) throws Exception {
        for (int i = 0; i < 300; i++) {
            // idle handles results posted to the main looper before the condition is tested. The
            // loop therefore stops right after the step that made it true, e.g. once a reservation
            // is visible but before the ownership check runs.
            idle();
            // && binds before ||, so a null condition ends the loop only when the queue is empty.
            if (until != null && until.call() || tasks.isEmpty()) return true;
            tasks.poll().run();
        }
        return false;
    }
}
