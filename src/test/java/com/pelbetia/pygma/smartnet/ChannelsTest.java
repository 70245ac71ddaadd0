/*
 * Tests the Channels screen for an end-user account. The grid fills from tbl_channels, and the
 * balance line reads balances. Tapping a cell starts VideoPlayerChannels with that row's
 * vedrolocation, and pausing then resuming shows a changed balance. A second test opens the screen
 * while the database login is refused and expects an empty grid.
 */
package com.pelbetia.pygma.smartnet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Job 17: an end user watches a live channel
public class ChannelsTest extends AppTestBase {

    @Test
    public void playsTheTappedChannelAndRefreshesTheBalanceOnReturn() throws Exception {
        // The flags make this account an end user, with reseller and hotspot off.
        account("10", "end@shop.example", "secret", "1", "0", "0");
        sql("insert into balances (Id, balance) values ('10', 5)");
        sql("insert into tbl_channels (Id, videoname, vedrolocation, price) values (1, 'News', 'http://localhost:8089/video.mp4?news', 0), (2, 'Sports', 'http://localhost:8089/video.mp4?sports', 1)");
        // The screen that login returns serves only as the Context for the intent.
        Intent menu = new Intent(login("end@shop.example", "secret", "English"), Channels.class);
        // The controller is kept so the test can pause and resume the same screen later.
        ActivityController<Channels> controller = Robolectric.buildActivity(Channels.class, menu).setup();
        Channels channels = controller.get();
        AdapterView<?> grid = channels.findViewById(R.id.GridView1);
        // The boolean condition makes waitFor poll until both channel rows have loaded.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // A stored balance of 5 is expected to show with two decimals, as 5.00.
        waitFor(() -> text(channels, R.id.subject).equals("Your Balance is :5.00 LYD"));

        // Position 1 is expected to be the Sports row, as the asserted video path shows.
        tap(grid, 1);
        Intent play = next(channels);
        assertEquals(VideoPlayerChannels.class.getName(), play.getComponent().getClassName());
        VideoView video = open(play).findViewById(R.id.videoView);
        assertEquals("http://localhost:8089/video.mp4?sports", shadowOf(video).getVideoPath());

        // The balance changes behind the open screen, so only a reread on resume can show 4.00.
        sql("update balances set balance = 4 where Id = '10'");
        controller.pause().resume();
        waitFor(() -> text(channels, R.id.subject).equals("Your Balance is :4.00 LYD"));
        // The assert is needed because waitFor only times out and returns false; it does not fail
        // by itself.
        assertEquals("Your Balance is :4.00 LYD", text(channels, R.id.subject));
    }

    @Test
    public void opensWithoutTheDatabase() throws Exception {
        account("10", "end@shop.example", "secret", "1", "0", "0");
        Intent menu = new Intent(login("end@shop.example", "secret", "English"), Channels.class);
        // The screen is opened inside withoutDatabase, so its load gets no connection and the grid
        // must stay empty.
        withoutDatabase(() -> assertEquals(0, ((AdapterView<?>) open(menu).findViewById(R.id.GridView1)).getCount()));
    }
}
