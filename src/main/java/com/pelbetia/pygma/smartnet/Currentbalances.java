/*
 * Activity that only sets its content to the activity_currentbalances layout in onCreate and has
 * no other behaviour of its own.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class Currentbalances extends Activity {

    ConnectionClass connectionClass;
    TextView tvaboutus;
    WebView wvaboutus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currentbalances);
    }
}
