/*
 * On Start, disables the button and runs Download on the speedtest_url resource. Download reads
 * the whole response while timing it and converts the byte count to megabits per second.
 * onPostExecute re-enables the button and shows the rate in tvSpeed, or a toast with the failure
 * text. The back image returns to MainDisplay.
 */
package com.pelbetia.pygma.smartnet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.MainDisplay;
import com.pelbetia.pygma.smartnet.R;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;

// Measures the download speed on the test file of res/values/settings.xml
public class Speedtesting extends Activity {

    Button btnStart;
    TextView tvSpeed;
    ImageView imageView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtesting);
        btnStart = findViewById(R.id.btnStart);
        tvSpeed = findViewById(R.id.tvSpeed);
        imageView2 = findViewById(R.id.imageView2);

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Speedtesting.this, MainDisplay.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second test from overlapping; onPostExecute enables
                // it again on every outcome.
                btnStart.setEnabled(false);
                new Download().execute(getString(R.string.speedtest_url));
            }
        });
    }

    public class Download extends AsyncTask<String, String, String> {
        Boolean isSuccess = false;

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The clock starts before the connection is opened, so setup time counts toward
                // the duration.
                long start = System.nanoTime();
                long bytes = 0;
                InputStream in = new URL(urls[0]).openStream();
                // The data is read in 8 KB chunks and discarded; only the byte count is kept.
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes += n;
                }
                in.close();
                // The nanoTime difference is turned into seconds as a double, so fractions of a
                // second are kept.
                double seconds = (System.nanoTime() - start) / 1e9;
                // A response with zero bytes counts as a failure, so its "0.00 Mbps" goes to a
                // toast instead of tvSpeed.
                isSuccess = bytes > 0;
                // Bytes become bits, then bits per second, then millions. For example, 12,500,000
                // bytes in 4 s gives 100,000,000 / 4 / 1e6 = 25.00 Mbps.
                return new DecimalFormat("0.00").format(bytes * 8 / seconds / 1e6) + " Mbps";
            } catch (Exception e) {
                // Exceptions, such as a bad URL or an I/O error, leave isSuccess false, and this
                // text is shown as a toast.
                return "Speed test failed: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String r) {
            btnStart.setEnabled(true);
            if (isSuccess) {
                tvSpeed.setText(r);
            } else {
                Toast.makeText(Speedtesting.this, r, Toast.LENGTH_LONG).show();
            }
        }
    }
}
