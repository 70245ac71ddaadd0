/*
 * Logs in as end user 7 before each test, then opens screens from home's menu through screen,
 * which taps the item and opens the activity it started. Results are read from the screens' views,
 * from the outlet grid's adapter items and from the messages the stub mail server received. Mails
 * are counted by first recipient and trimmed body. Tests that stop the mail server restart it in
 * finally.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.pelbetia.pygma.smartnet.ui.Speedtesting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import javax.mail.internet.MimeMessage;

import stubs.StubServers;

// Jobs 5, 9, 11, 15 and 19: the screens the home menu opens for every account or for end users
public class MenuScreensTest extends AppTestBase {

    /**
     * Home screen of the logged-in end user, set again by logIn before every test.
     */
    Activity home;

    @Before
    public void logIn() throws Exception {
        account("7", "end@shop.example", "secret", "1", "0", "0");
        home = login("end@shop.example", "secret", "English");
    }

    @Test
    public void speedTestShowsTheDownloadSpeedOrAFailure() {
        Speedtesting speed = screen("1");
        click(speed, R.id.btnStart);
        // A finished test shows the speed as digits with exactly two decimals, followed by Mbps.
        assertTrue(waitFor(() -> text(speed, R.id.tvSpeed).matches("\\d+\\.\\d\\d Mbps")));
        // The inner task class needs the activity instance, hence speed.new.
        speed.new Download().execute("http://localhost:8089/missing.bin"); // the screen's task on a file the server lacks
        // String.valueOf turns a missing toast into the text null, so startsWith cannot throw
        // while waiting.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Speed test failed: ")));
    }

    @Test
    public void certifiedOutletsListAllCafesAgentsAndSearchAndOpenTheMap() throws Exception {
        // Two outlets of different types: the cafe button below keeps only the first and the
        // reseller button only the second.
        sql("insert into tbl_distributors (Id, distributors, distributors_type, distributors_address, distributors_cor) values "
                + "(1, 'Waha Cafe', N'المقهى', 'Gargaresh Road', '32.85,13.13'), (2, 'Nour Trading', N'وكيل', 'Omar St', '32.89,13.18')");
        Certifiedoutlets outlets = screen("5");
        GridView grid = outlets.findViewById(R.id.lstproducts);
        // Both outlets appear before any filter is applied.
        assertEquals("Waha Cafe Nour Trading ", names(grid, null));
        int sessions = sessions();
        assertEquals("Waha Cafe ", names(grid, () -> click(outlets, R.id.btncafe)));
        assertEquals("Nour Trading ", names(grid, () -> click(outlets, R.id.btnresller)));
        type(outlets, R.id.edtsearch, "Gargaresh");
        // Searching for Gargaresh matches Waha Cafe's address.
        assertEquals("Waha Cafe ", names(grid, () -> click(outlets, R.id.textView33)));
        assertTrue(sessions() <= sessions); // each task closed its connection
        // Tapping the first outlet passes its coordinates to the map screen as the address extra,
        // and that screen starts a geo view intent that uses them as both location and query.
        tap(grid, 0);
        Intent map = next(outlets);
        assertEquals("32.85,13.13", map.getStringExtra("address"));
        Intent view = next(open(map));
        assertEquals(Intent.ACTION_VIEW + " geo:32.85,13.13?q=32.85,13.13", view.getAction() + " " + view.getData());
    }

    @Test
    public void referralMailsTheFriend() throws Exception {
        Referral referral = screen("7");
        type(referral, R.id.edtfirstname, "Ali");
        type(referral, R.id.edtlastname, "Omar");
        type(referral, R.id.edtmobileno, "0911");
        type(referral, R.id.edtcity, "Tripoli");
        click(referral, R.id.btnapply);
        // The referral mail lists the friend's names, mobile and city, followed by the referring
        // username user7.
        assertTrue(mailTo("orders@mail.example", "Customer Name: Ali Omar Mobile No: 0911 Tripoli Reffered by:user7"));
    }

    @Test
    public void tappingAPackageOpensTheFormThatIsMailed() throws Exception {
        sql("insert into tbl_packages (Id, Package_cat, Package_name, Package_desc) values "
                + "(1, 'OPEN VALID PACKAGE', 'Open 10 GB', '10 GB'), (2, 'MONTHLY PACKAGE', 'Monthly 20 GB', '20 GB')");
        Packages packages = screen("9");
        // The OPEN VALID PACKAGE category is titled Open Validity Packages, and its grid lists
        // Open 10 GB first.
        assertEquals("Open Validity Packages", text(packages, R.id.tvtitle1));
        GridView open = packages.findViewById(R.id.listView1);
        assertEquals("Open 10 GB", HomeTest.cell(open, 0, R.id.Package_name));
        tap(open, 0);
        Intent next = next(packages);
        // The extra key is spelled packagrname; Apply is also opened directly with this same key
        // in the next test.
        assertEquals("Open 10 GB", next.getStringExtra("packagrname"));
        Apply apply = open(next);
        type(apply, R.id.edtfirstname, "Ali");
        type(apply, R.id.edtfathersname, "Salem");
        type(apply, R.id.edtlastname, "Omar");
        type(apply, R.id.edtmobileno, "0911");
        type(apply, R.id.edtstreet, "Omar St");
        type(apply, R.id.edtbuilding, "4");
        type(apply, R.id.edtcity, "Tripoli");
        click(apply, R.id.btnapply);
        assertTrue(mailTo("orders@isp.example",
                "Customer Name: Ali Salem Omar Mobile No: 0911 Address: Omar St 4 Tripoli Appling For: Open 10 GB"));
    }

    @Test
    public void formsOpenWithoutTheirLabelTablesAndTellAFailedMail() throws Exception {
        // With both tables gone, Referral, Packages and Apply must still open; Apply is started
        // directly with its extra rather than through a tap.
        sql("drop table tbl_labels");
        sql("drop table tbl_packages_cat");
        Referral referral = screen("7");
        screen("9");
        Apply apply = open(new Intent(RuntimeEnvironment.getApplication(), Apply.class).putExtra("packagrname", "Open 10 GB"));
        StubServers.mail().stop();
        try {
            click(referral, R.id.btnapply);
            assertTrue(waitFor(() -> ShadowToast.showedToast("Sending failed")));
            // After each failed send, the latest dialog must no longer be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            ShadowToast.reset();
            click(apply, R.id.btnapply);
            assertTrue(waitFor(() -> ShadowToast.showedToast("Sending failed")));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StubServers.mail().start();
        }
    }

    @Test
    public void chatMailsTheMessageButNotAnEmptyOne() throws Exception {
        Chat chat = screen("14");
        click(chat, R.id.btnSend);
        // An empty message is refused at once, so the toast is read without waiting.
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
        type(chat, R.id.edtMessage, "  Is my line up?  ");
        click(chat, R.id.btnSend);
        assertEquals("Message sent", waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()) ? "Message sent" : null));
        // The sent text is trimmed and followed by From and the username.
        assertTrue(mailTo("orders@mail.example", "Is my line up? From: user7"));
        // No mail made only of the From line arrived, so the empty attempt sent nothing.
        assertEquals(0, mails("orders@mail.example", "From: user7"));
    }

    // Taps the menu item and opens the screen it starts
    private <T extends Activity> T screen(String id) {
        HomeTest.menu(home, id);
        return open(next(home));
    }

    // The outlet names the grid shows once the button's list replaced the one before
    private static String names(GridView grid, Runnable button) {
        // Keeps the old adapter so the wait ends only when the grid holds a new one; with no
        // button, before is null and any adapter that is set is accepted.
        Adapter before = button == null ? null : grid.getAdapter();
        if (button != null) button.run();
        Adapter adapter = waitFor(() -> grid.getAdapter() != before ? grid.getAdapter() : null);
        StringBuilder names = new StringBuilder();
        // Each item is a map whose B entry holds the outlet name, and every name is followed by
        // one space.
        for (int i = 0; i < adapter.getCount(); i++) names.append(((Map<?, ?>) adapter.getItem(i)).get("B")).append(' ');
        return names.toString();
    }

    // Whether a mail to the address with that body arrives
    private static boolean mailTo(String to, String body) {
        return waitFor(() -> mails(to, body) > 0);
    }

    private static int mails(String to, String body) throws Exception {
        int mails = 0;
        for (MimeMessage m : StubServers.mail().getReceivedMessages())
            if (m.getAllRecipients()[0].toString().equals(to) && GreenMailUtil.getBody(m).trim().equals(body)) mails++;
        return mails;
    }
}
