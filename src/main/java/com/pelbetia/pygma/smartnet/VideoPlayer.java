/*
 * Plays the video whose path is held in the static field Vod.vedionametouse, using a VideoView
 * with a MediaController anchored to it. The activity finishes when playback completes or Back is
 * pressed, which returns to the screen that launched it.
 */
package com.pelbetia.pygma.smartnet;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoPlayer extends AppCompatActivity {
    int xx=0;

    int v=1000000000;

    ImageView im1;
    String tx1,tx2,tx3,tx4,tx5,tx6,tx7,tx8,tx9,tx10,tx11,tx12;
    ImageView ccl;
    String SrcPath = "";
    private static final int REQUEST_PERMISSIONS = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        final VideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // The path is read only once, here, so Vod.vedionametouse must be set before this activity
        // starts; changing it later has no effect on the video already loaded.
        SrcPath=Vod.vedionametouse;
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(SrcPath);
        videoView.requestFocus();
        videoView.start();
        // Finishing on completion returns to Vod, whose onResume then refreshes the balance and
        // the catalogue grid.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }
    @Override
    public void onBackPressed(){
        finish();
    }

}
