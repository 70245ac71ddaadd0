/*
 * Checks MainDisplay after login: the category list and item grid, the balance and welcome lines,
 * the registration of the account in tbl_users, the ad image and which menu items each account
 * type may open. The helpers find a grid cell by the text of its tvid view and tap it. They then
 * read either the next started activity or the latest toast, and results joins these into one
 * comma-separated string that the tests compare whole. cellOf and menuIds lay out or scroll the
 * category list first, and menuIds treats the presence of item 10 as the sign that the last
 * category's items have arrived.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// Jobs 3, 4 and 18: the home screen MainDisplay, its menu and who may use each item
public class HomeTest extends AppTestBase {

    /**
     * The toast a refused menu item shows; results appends it once for each refused tap.
     */
    static final String NO_ACCESS = "You have no access to this service";

    @Test
    public void homeShowsMenuBalanceWelcomeAndRegistersTheAccount() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        sql("update tbl_users set stopuser = 1 where Id = '7'"); // the code welcomes accounts whose stopuser is 1
        sql("insert into balances (Id, balance, creditlimit) values ('7', 12.5, 0)");
        Activity home = login("end@shop.example", "secret", "English");
        assertEquals("14 12 13 5 9 1 6 2 8 11 4 0 3 7 10", menuIds(home)); // each item once, by category, then name
        assertEquals("Account", cell(home.findViewById(R.id.listView1), 0, R.id.maincatgegory));
        assertEquals("Chat", cell(home.findViewById(R.id.GridView1), cellOf(home, "14"), R.id.textName));
        // Waiting for the text to start with Your avoids reading an earlier value; 12.5 appears as
        // 12.50 followed by LYD.
        assertEquals("Your Balance is :12.50 LYD", waitFor(() -> text(home, R.id.subject).startsWith("Your") ? text(home, R.id.subject) : null));
        assertEquals("Welcome User: Name7", text(home, R.id.tvlogin));
        // Counts open sessions before home is reopened, so the later check can show that its tasks
        // left no connections behind.
        int sessions = sessions();
        menuIds(open(MainDisplay.class)); // the account is there: its insert fails, the update runs
        assertTrue(waitFor(() -> sessions() <= sessions)); // each task closed its connection

        // With the row deleted, reaching home again through Chat's home button must insert the row
        // anew, with the columns checked below.
        sql("delete from tbl_users where Id = '7'");
        Activity chat = open(Chat.class);
        click(chat, R.id.imageView2);
        assertTrue(open(next(chat)) instanceof MainDisplay); // the home button's screen registers the account again
        // The registered row reads username user7, the end, reseller and hotspot flags 1 0 0,
        // first name Name7 and system1id P7.
        assertEquals("user7 1 0 0 Name7 P7", waitFor(() -> value(
                "select concat_ws(' ', username, enduser, reseller, hotspotuser, firstname, system1id) from tbl_users where Id = '7'")));
    }

    @Test
    public void scrollingTheCategoriesBackLoadsNoItemAgain() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        Activity home = login("end@shop.example", "secret", "English");
        String ids = menuIds(home);
        // Five upward scrolls of 100 undo the five downward ones in menuIds; the ids must be
        // unchanged, so no item was added twice.
        for (int i = 0; i < 5; i++) ((ListView) home.findViewById(R.id.listView1)).scrollListBy(-100);
        // Waits for the latest dialog to close before the grid is read again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ids, menuIds(home));
    }

    @Test
    public void homeWithoutItsLabelAndBalanceTablesStillWelcomes() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        sql("update tbl_users set stopuser = 1 where Id = '7'");
        login("end@shop.example", "secret", "English");
        // Both tables are dropped after login, so the new MainDisplay must still show the welcome
        // line even though it cannot read labels or the balance.
        sql("drop table tbl_labels");
        sql("drop table balances");
        Activity home = open(MainDisplay.class);
        assertTrue(waitFor(() -> text(home, R.id.tvlogin).equals("Welcome User: Name7")));
    }

    @Test
    public void closingHomeStopsTheAdRotation() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        login("end@shop.example", "secret", "English");
        ActivityController<MainDisplay> home = Robolectric.buildActivity(MainDisplay.class).setup();
        ImageView ad = home.get().findViewById(R.id.imagerotate);
        // Home is destroyed before the image is cleared; if rotation kept running, idling the main
        // looper for four seconds would set a drawable again.
        home.pause().stop().destroy();
        ad.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ad.getDrawable());
    }

    @Test
    public void homeSetsItselfUpOnceThePhonePermissionIsGranted() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        // The permission is denied at login, and the row is deleted afterwards, so only the grant
        // delivered below can recreate it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity home = login("end@shop.example", "secret", "English");
        sql("delete from tbl_users where Id = '7'");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivers the grant under request code 101, which must lead home to register the account
        // again.
        home.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("user7 1 0 0 Name7 P7", waitFor(() -> value(
                "select concat_ws(' ', username, enduser, reseller, hotspotuser, firstname, system1id) from tbl_users where Id = '7'")));
    }

    @Test
    public void tappingTheAdOpensTheFullPageAd() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        Activity home = login("end@shop.example", "secret", "English");
        click(home, R.id.imagerotate);
        assertTrue(open(next(home)) instanceof Ad_Full_Page);
    }

    @Test
    public void customerAndResellerSignInOpenTheLoginScreen() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        Activity home = login("end@shop.example", "secret", "English");
        // For this end user, items 12 and 13 both start LoginActivity.
        assertEquals("LoginActivity, LoginActivity, ", results(home, "12", "13"));
    }

    @Test
    public void menuItemsOpenOnlyForTheAccountTypesAllowed() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        account("8", "res@shop.example", "secret", "0", "1", "0");
        account("9", "hot@shop.example", "secret", "0", "0", "1");
        sql("insert into balances (Id, balance, creditlimit) values ('8', 500, 1000)");
        // Each refused item adds the no-access text and its separator, so the expected strings
        // hold one copy for each refused id, in order.
        String no = NO_ACCESS + ", ";

        Activity home = login("res@shop.example", "secret", "English");
        // A reseller opens only items 2 and 8; the other six ids are refused.
        assertEquals("RedeemCategory, ResiVoucherCategory, " + no + no + no + no + no + no,
                results(home, "2", "8", "3", "4", "6", "7", "10", "11"));
        // A reseller's balance line also shows the credit limit with two decimals.
        assertEquals("Your Balance is :500.00 LYD Limit:1000.00 LYD", text(home, R.id.subject));

        home = login("end@shop.example", "secret", "English");
        // An end user opens 3, 4, 7, 10 and 11 but not 2, 8 or 6; a hotspot user opens only 6 of
        // the three ids tried.
        assertEquals("Credittransfer, Vod, Referral, StoreCategory, Channels, " + no + no + no,
                results(home, "3", "4", "7", "10", "11", "2", "8", "6"));

        home = login("hot@shop.example", "secret", "English");
        assertEquals("Hotspotproductsales, " + no + no, results(home, "6", "2", "3"));
    }

    @Test
    public void arabicLoginShowsTheArabicMenuAndLabels() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        Activity home = login("end@shop.example", "secret", "Arabic");
        // Choosing Arabic at login switches the category names, the item names, the no-access
        // toast and the next screen's header.
        assertEquals("الحساب", cell(home.findViewById(R.id.listView1), 0, R.id.maincatgegory));
        assertEquals("المحادثة", cell(home.findViewById(R.id.GridView1), cellOf(home, "14"), R.id.textName));
        assertEquals("ليس لديك صلاحية لهذه الخدمة, ", results(home, "2"));
        menu(home, "7");
        Activity referral = open(next(home));
        assertEquals("دعوة صديق", text(referral, R.id.tvheader));
    }

    // Taps each menu item and tells what it gave: the screen started or the toast shown
    private static String results(Activity home, String... ids) {
        StringBuilder results = new StringBuilder();
        for (String id : ids) {
            menu(home, id);
            // getNextStartedActivity removes the intent it returns, so each tap is judged only by
            // the screen it started.
            Intent next = shadowOf(home).getNextStartedActivity();
            // Strips everything up to the last dot, so a.b.Credittransfer becomes Credittransfer;
            // when no screen started, the latest toast is used instead.
            results.append(next != null ? next.getComponent().getClassName().replaceAll(".*\\.", "")
                    : ShadowToast.getTextOfLatestToast()).append(", ");
        }
        return results.toString();
    }

    // Taps the menu item with the id once its category has loaded
    static void menu(Activity home, String id) {
        int position = cellOf(home, id);
        // Toasts are reset before the tap, so a refused item cannot be mistaken for an earlier
        // toast.
        ShadowToast.reset();
        tap(home.findViewById(R.id.GridView1), position);
    }

    // The grid cell of the menu item; the category list is laid out whole, as scrolling it does
    static int cellOf(Activity home, String id) {
        ListView categories = home.findViewById(R.id.listView1);
        GridView grid = home.findViewById(R.id.GridView1);
        // The category adapter must be set before the list is measured and laid out.
        waitFor(categories::getAdapter);
        categories.measure(0, 0);
        // A 270 by 5000 layout leaves room for every category row to be bound at once.
        categories.layout(0, 0, 270, 5000);
        // Returns the first grid position whose tvid text equals id; while no cell matches, the
        // lambda returns null.
        return waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                if (cell(grid, i, R.id.tvid).equals(id)) return i;
            return null;
        });
    }

    // The ids of the grid's cells once the category list is scrolled to its end, as a user does, and the
    // last category's items are there
    private static String menuIds(Activity home) {
        ListView categories = home.findViewById(R.id.listView1);
        GridView grid = home.findViewById(R.id.GridView1);
        waitFor(categories::getAdapter);
        // Five scrolls of 100 pixels move the category list toward its end.
        for (int i = 0; i < 5; i++) categories.scrollListBy(100);
        return waitFor(() -> {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.append(' ').append(cell(grid, i, R.id.tvid));
            // Padding both ends with spaces lets " 10 " match the id 10 in any place but not 100
            // or 110; substring(1) drops the leading space, so " 14 12" gives "14 12".
            return (ids + " ").contains(" 10 ") ? ids.substring(1) : null;
        });
    }

    static String cell(android.widget.AdapterView<?> list, int position, int id) {
        // Waits for the adapter, then builds the row's view with no recycled view and reads the
        // TextView with the given id.
        Adapter adapter = waitFor(list::getAdapter);
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }
}
