/*
 * Sends one SMS from two on-screen fields: onCreate requests SEND_SMS if it is not granted,
 * prefills the message from ProductSales.smsmessgebody, loads two header images with Picasso, and
 * wires textView33 to sendSMS. sendSMS reads the number and text and passes them to the default
 * SmsManager, reporting success or failure in a toast.
 */
package com.pelbetia.pygma.smartnet;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Picasso;

public class SendSmsActivity extends Activity {
    /**
     * Request code attached to the SEND_SMS permission request made in checkForSmsPermission.
     */
    private static final int REQUEST_CODE = 1;
    ImageView imageView4,imageView5;
    TextView textView33;
    EditText toPhoneNumberET;
    EditText smsMessageET;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        // The permission request is asynchronous and onCreate carries on, so a tap before the user
        // answers reaches sendSMS without the permission and ends in the failure toast.
        checkForSmsPermission();

        textView33 = findViewById(R.id.textView33);
        toPhoneNumberET = findViewById(R.id.toPhoneNumberET);
        smsMessageET = findViewById(R.id.smsMessageET);
        // The body comes from a static field on ProductSales, which must hold the text before this
        // activity starts.
        smsMessageET.setText(ProductSales.smsmessgebody);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        // Each image is resized to fixed pixel sizes and shows the placeholder drawable until
        // loaded; noFade skips the fade-in.
        Picasso.get().load("https://app.provider.example/app_images/headerbutton.png")
                .resize(70, 30)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView4);
        Picasso.get().load("https://app.provider.example/app_images/logo1.png")
                .resize(35, 55)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView5);
        textView33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSMS();
            }
        });
    }

    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.SEND_SMS}, REQUEST_CODE);
        }
    }


    protected void sendSMS() {
        String toPhoneNumber = toPhoneNumberET.getText().toString();
        String smsMessage = smsMessageET.getText().toString();
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // The sent and delivery intents are null, so no status comes back; the "SMS sent."
            // toast only means this call did not throw.
            smsManager.sendTextMessage(toPhoneNumber, null, smsMessage, null, null);
            Toast.makeText(getApplicationContext(), "SMS sent.",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Sending SMS failed.",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }
}
