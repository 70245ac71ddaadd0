/*
 * Runs a password-recovery screen that checks a typed email against the user table and mails the
 * matching record's third column to that address. On start it loads two images and runs lang,
 * which fills three labels from tbl_labels in English or Arabic. The apply button validates the
 * address, sets tvemail to "0" as a not-found marker, and starts Checkdatabeforeinsert. That task
 * overwrites tvemail from the matching row and then calls sendMessage if the marker is gone.
 * tvemail is the state passed between the lookup and the mail step.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.MainHelpers.GMailSender;
import com.squareup.picasso.Picasso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Forget extends Activity {

    TextView tvmobile,tvemail,btnapply,tvemailtitle,tvheader;
    EditText edtemailaddress;
    ImageView imageView4,imageView5;
    ConnectionClass connectionClass;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";


    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        connectionClass = new ConnectionClass();

        imageView4= findViewById(R.id.imageView4);
        imageView5= findViewById(R.id.imageView5);
        edtemailaddress= findViewById(R.id.edtemailaddress);
        btnapply= findViewById(R.id.btnapply);
        tvmobile= findViewById(R.id.tvmobile);
        tvemail= findViewById(R.id.tvemail);
        tvemailtitle= findViewById(R.id.tvemailtitle);
        tvheader= findViewById(R.id.tvheader);


        // Both images are resized to fixed pixel sizes and show a placeholder drawable until
        // loaded.
        Picasso.get()
                .load("https://app.images.example/app_images/headerbutton.png")
                .resize(70, 30)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView4);
        Picasso.get()
                .load("https://app.images.example/app_images/logo1.png")
                .resize(35, 55)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView5);

        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtemailaddress.getText().toString().trim().matches(emailPattern)) {
                    // "0" marks not found, so a value left from an earlier lookup cannot trigger a
                    // mail.
                    tvmobile.setText("0");
                    tvemail.setText("0");
                    new Checkdatabeforeinsert().execute("");
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Fills the localized labels once, when the screen is created.
        new lang().execute("");
    }
    // *********************************************
    // email send *
    // *********************************************
    private void sendMessage() {
        // The dialog is shown on the UI thread before the worker starts and is dismissed on both
        // the success and failure paths.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Sending Email");
        dialog.setMessage("Please wait");
        dialog.show();
        final String username = "sender@mail.example";
        final String password = "YOUR_MAIL_PASSWORD";
        // The mail is sent on a separate thread, while the views are read from inside that thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    GMailSender sender = new GMailSender(username, password);
                    // The body carries the current text of tvemail, which the lookup set from
                    // column 3 of the user row.
                    sender.sendMail("Acme Forget Password App",
                            "Your Password is: " + tvemail.getText().toString(),
                            "sender@mail.example",
                            edtemailaddress.getText().toString());
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("mylog", "Error: " + e.getMessage());
                    dialog.dismiss();
                    // The failure toast is posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Sending failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Loads labels 27, 39 and 23 into tvemailtitle, tvheader and btnapply, choosing the column
     * from LoginActivity.edtlanguage.
     */
    public class lang extends AsyncTask<String,String,String> {
        String msg = "";


        @Override
        protected void onPostExecute(String r) {
            final java.sql.Connection con;

            con = connectionClass.CONN();
            // Without a connection the labels silently keep their layout text.
            if (con == null) return;

            Statement st = null;


            try {
                st = con.createStatement();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }

            ResultSet rs = null;
            try {
                // One Statement serves all three queries, and each executeQuery replaces rs with a
                // new result.
                rs = st.executeQuery("select * from tbl_labels where Id = 27 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs.next()) {
                    // Column 2 is used for "English" and column 3 for "Arabic"; any other language
                    // value leaves the label unchanged.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        tvemailtitle.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        tvemailtitle.setText(rs.getString(3).trim());
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                rs = st.executeQuery("select * from tbl_labels where Id = 39 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs.next()) {
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        tvheader.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        tvheader.setText(rs.getString(3).trim());
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                rs = st.executeQuery("select * from tbl_labels where Id = 23 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs.next()) {
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        btnapply.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        btnapply.setText(rs.getString(3).trim());
                    }

                }
                // The connection is closed only after the third label query has been read.
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... strings) {


            return msg;

        }

    }
    /**
     * Looks up the user whose trimmed stored email equals the typed one, then either reports no
     * match or sends the mail.
     */
    public class Checkdatabeforeinsert extends AsyncTask<String,String,String> {
        String msg = "";
        Boolean isSuccess = false;

        /**
         * Captured when the task is built on the click, after the pattern check passed.
         */
        String proemailaddress = edtemailaddress.getText().toString().trim();

        @Override
        protected void onPostExecute(String r) {
            Toast.makeText(Forget.this, r, Toast.LENGTH_SHORT).show();
            // isSuccess is set in doInBackground, and onPostExecute runs after it, so this branch
            // is taken whenever the task finishes.
            if(isSuccess) {

                final java.sql.Connection con;

                con = connectionClass.CONN();
                if (con == null) {
                    Toast.makeText(getApplicationContext(), "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                    return;
                }


                PreparedStatement stmt = null;
                try {
                    // Both sides are trimmed, the stored value by SQL Trim and the typed one by
                    // trim() when captured.
                    stmt = con.prepareStatement("select * from tbl_users where Trim(emailaddress)=?");
                    stmt.setString(1, proemailaddress);
                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                    return;
                }

                ResultSet rs = null;
                try {
                    rs = stmt.executeQuery();
                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {

                    // If several rows match, the last one's column 3 remains in tvemail.
                    while (rs.next()) {
                        tvemail.setText(rs.getString(3));
                    }
                    con.close();

                } catch (SQLException e) {
                    e.printStackTrace();
                }



            }
            // This compares the view's current text with the "0" marker set on the click.
            if( tvemail.getText().equals("0")){
                Toast.makeText(getApplicationContext(),"email address does not Exsists", Toast.LENGTH_SHORT).show();

            }
            else {
                // Reached when the lookup replaced the marker.
                sendMessage();
            }

        }

        @Override
        protected String doInBackground(String... strings) {


            // No background work is done; the flag only lets onPostExecute run the lookup.
            isSuccess = true;

            return msg;

        }

    }
}
