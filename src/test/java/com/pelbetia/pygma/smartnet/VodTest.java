/*
 * Drives the Vod screen through three purchase cases against the test database: a purchase within
 * the balance that opens VideoPlayer, a failed purchase check, and a video priced above the
 * balance followed by one already bought. Every test starts from openVod(), which seeds an end
 * user, a balance and two videos, then waits until the grid holds both videos and the balance line
 * is filled. buy() taps a grid position and answers Yes in the newest dialog. Each test then reads
 * what happened from the next started activity and from the rows of tbl_vod_purchase.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 8: an end user buys a video on demand and plays it
public class VodTest extends AppTestBase {

    // End user 10 with a balance of 5; videos "A" at 5.00, "B" at 6.00; opens Vod as menu 4 does
    private Activity openVod() throws Exception {
        account("10", "end@shop.example", "secret", "1", "0", "0");
        sql("insert into balances (Id, balance) values ('10', 5)");
        sql("insert into tbl_vod (Id, videoname, vedrolocation, price) values (7, 'A', 'http://localhost:8089/video.mp4?a', 5), (8, 'B', 'http://localhost:8089/video.mp4?b', 6)");
        Activity vod = open(new Intent(login("end@shop.example", "secret", "English"), Vod.class));
        waitFor(() -> ((AdapterView<?>) vod.findViewById(R.id.GridView1)).getAdapter().getCount() == 2);
        waitFor(() -> text(vod, R.id.subject).equals("Your Balance is :5.00 LYD"));
        return vod;
    }

    // Taps the video and answers the purchase question (dlg_accept_purchase) with Yes
    private static Dialog buy(Activity vod, int position) {
        tap(vod.findViewById(R.id.GridView1), position);
        // Polls until the newest dialog holds a btnyes button, so an older dialog without it does
        // not count; the poll yields that dialog once it has the button.
        Dialog ask = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnyes) != null ? ShadowDialog.getLatestDialog() : null);
        ask.findViewById(R.id.btnyes).performClick();
        return ask;
    }

    @Test
    public void buysAVideoWithinTheBalanceAndPlaysIt() throws Exception {
        Activity vod = openVod();
        Dialog ask = buy(vod, 0);
        Intent play = next(vod);
        assertFalse(ask.isShowing()); // not left open to buy the video again on return
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // Expects one purchase row: customer 10, video 7 (grid position 0) and its price 5.00,
        // which the seeded balance of 5 exactly covers.
        assertEquals("10 7 5.00", value("select concat_ws(' ', customerid, videoid, price) from tbl_vod_purchase"));
        VideoView video = open(play).findViewById(R.id.videoView);
        assertEquals("http://localhost:8089/video.mp4?a", shadowOf(video).getVideoPath());
    }

    @Test
    public void aFailedPurchaseCheckSaysSoAndSellsNothing() throws Exception {
        Activity vod = openVod();
        // Dropping the purchase table makes the check that runs when a video is tapped fail.
        sql("drop table tbl_vod_purchase");
        ShadowToast.reset();
        tap(vod.findViewById(R.id.GridView1), 0);
        assertEquals("Error in connection with SQL server", toast());
        assertNull(next(vod));
        withoutDatabase(() -> open(new Intent(vod, Vod.class)));
    }

    @Test
    public void aVideoAboveTheBalanceIsNotBoughtAndABoughtOnePlaysAgain() throws Exception {
        Activity vod = openVod();
        // Video B at position 1 costs 6.00 against a balance of 5, so answering Yes starts no
        // activity and writes no purchase row.
        buy(vod, 1);
        assertNull(next(vod));
        assertEquals("0", value("select count(*) from tbl_vod_purchase"));

        // Records B as bought directly in the table. The next tap must then play it without asking
        // again: the newest dialog stays the same object, and the row count stays at 1.
        sql("insert into tbl_vod_purchase (customerid, videoid, price) values ('10', 8, 6)");
        Dialog asked = ShadowDialog.getLatestDialog();
        tap(vod.findViewById(R.id.GridView1), 1);
        assertEquals(VideoPlayer.class.getName(), next(vod).getComponent().getClassName());
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals("1", value("select count(*) from tbl_vod_purchase"));
    }
}
