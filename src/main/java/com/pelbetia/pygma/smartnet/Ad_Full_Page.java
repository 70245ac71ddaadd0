/*
 * Full-screen activity that shows one advertisement image, downloaded with Picasso from a URL
 * built from MainDisplay.adnumber, with a placeholder drawable shown until the download finishes.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Ad_Full_Page extends Activity {

    ImageView imageView7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_full_page);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        imageView7 = findViewById(R.id.imageView7);

        // MainDisplay.adnumber is read only once here, so it must be set before this activity is
        // started; noFade shows the image without a fade-in.
        Picasso.get()
                .load("https://app.isp.example/app_images/ad" + MainDisplay.adnumber + "page.png")
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView7);

    }
}
