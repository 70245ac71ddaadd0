package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

// Shows the outlet's place (extra "address": its coordinates) in the device's map app
public class MapsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String address = getIntent().getStringExtra("address");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + address + "?q=" + address)));
        finish();
    }
}
