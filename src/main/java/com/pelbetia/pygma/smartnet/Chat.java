/*
 * Lets the user type a message and mails it to a fixed support mailbox through GMailSender, with
 * the logged-in username appended. The sending runs on a background thread, and the outcome comes
 * back as a toast on the UI thread. The back image returns to MainDisplay. The username comes from
 * the static LoginActivity.edtuserid, which starts as "", so before any login the tag after
 * "From:" is empty.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.MainHelpers.GMailSender;

// Mails the user's message to the provider's support
public class Chat extends Activity {

    EditText edtMessage;
    Button btnSend;
    ImageView imageView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        edtMessage = findViewById(R.id.edtMessage);
        btnSend = findViewById(R.id.btnSend);
        imageView2 = findViewById(R.id.imageView2);

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Chat.this, MainDisplay.class);
                // CLEAR_TOP finishes the activities above an existing MainDisplay instead of
                // stacking another copy on top of this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a message of only spaces count as empty, so it gets the prompt
                // instead of being sent.
                final String message = edtMessage.getText().toString().trim();
                if (message.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please write a message", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The SMTP send blocks on the network, and Android refuses network I/O on the main
                // thread, so it runs on its own thread.
                new Thread(new Runnable() {
                    public void run() {
                        String result = "Message sent";
                        try {
                            GMailSender sender = new GMailSender("orders@mail.example", "YOUR_MAIL_PASSWORD");
                            // The body is the message plus the sender tag. For example, "Hi" from
                            // user10 becomes "Hi From: user10".
                            sender.sendMail("Chat App", message + " From: " + LoginActivity.edtuserid.trim(),
                                    "orders@mail.example", "orders@mail.example");
                        } catch (Exception e) {
                            Log.e("mylog", "Error: " + e.getMessage());
                            // Any failure, such as connecting, logging in or sending, ends here
                            // and shows "Sending failed" instead of crashing the thread.
                            result = "Sending failed";
                        }
                        // The Runnable below can only capture an effectively final local, and
                        // result may be reassigned in the catch, so it is copied first.
                        final String shown = result;
                        // A Toast must be shown from the UI thread, not from the sending thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), shown, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
