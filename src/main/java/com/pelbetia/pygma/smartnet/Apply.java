/*
 * Shows a package application form, fills its chosen-plan field from the launching intent, and
 * emails the filled-in details. On create it binds the views, loads header images with Picasso,
 * wires the apply button to sendMessage and starts the lang task. That task opens a database
 * connection through ConnectionClass and reads ten rows of tbl_labels one after another on a
 * single Statement. From each row it sets label texts and input hints, taking column 2 or 3
 * depending on whether LoginActivity.edtlanguage reads English or Arabic. sendMessage runs the
 * mail send on a new thread behind a progress dialog.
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

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Apply extends Activity {

    /**
     * Input fields whose text forms the mail body; the lang task replaces their hints with the
     * label text for the chosen language.
     */
    EditText edtfirstname, edtlastname, edtfathersname, edtmobileno, edtstreet, edtbuilding, edtcity, edtchoosenplan;
    /**
     * Created in onCreate before the lang task starts, because onPostExecute calls CONN on it.
     */
    private ConnectionClass connectionClass;
    ImageView imageView4, imageView5;
    /**
     * Caption views paired with the inputs; btnapply is a TextView used as the apply button and
     * also gets a caption from the label table.
     */
    TextView tvfirstname, tvlastname, tvfathername, tvchosenplan, tvmobile, tvbuilding, tvstreet, tvcity, tvheader, btnapply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);

        connectionClass = new ConnectionClass();

        // Keeps the soft keyboard from opening on its own when the form first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);

        edtchoosenplan = findViewById(R.id.edtchoosenplan);
        edtfirstname = findViewById(R.id.edtfirstname);
        edtfathersname = findViewById(R.id.edtfathersname);
        edtlastname = findViewById(R.id.edtlastname);
        edtcity = findViewById(R.id.edtcity);
        edtstreet = findViewById(R.id.edtstreet);
        edtbuilding = findViewById(R.id.edtbuilding);
        edtmobileno = findViewById(R.id.edtmobileno);

        tvchosenplan = findViewById(R.id.tvchosenplan);
        tvmobile = findViewById(R.id.tvmobile);
        tvbuilding = findViewById(R.id.tvbuilding);
        tvstreet = findViewById(R.id.tvstreet);
        tvcity = findViewById(R.id.tvcity);
        tvlastname = findViewById(R.id.tvlastname);
        tvfathername = findViewById(R.id.tvfathername);
        tvfirstname = findViewById(R.id.tvfirstname);
        tvheader = findViewById(R.id.tvheader);
        btnapply = findViewById(R.id.btnapply);

        // Both header image views get the same picture, and imageView5 then gets a second request
        // below.
        Picasso.get()
                .load("https://app.isp.example/app_images/" + "headerbutton.png")
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView4);

        Picasso.get()
                .load("https://app.isp.example/app_images/" + "headerbutton.png")
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView5);

        // Same target view as the request above; Picasso cancels an earlier pending request for
        // that ImageView, so the logo, resized to 35 by 55 pixels, is what imageView5 shows once
        // it loads.
        Picasso.get()
                .load("https://app.isp.example/app_images/" + "logo1.png")
                .resize(35, 55)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView5);

        // Finds the same view as edtchoosenplan. The plan name comes from the launching intent's
        // extras under the key packagrname, so the intent must carry extras or getExtras returns
        // null here.
        TextView textView = findViewById(R.id.edtchoosenplan);

        textView.setText(getIntent().getExtras().getString("packagrname"));

        // Each tap calls sendMessage, which starts its own thread and its own progress dialog.
        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMessage();

            }
        });

        // The argument is ignored: doInBackground does nothing, and all label loading happens in
        // onPostExecute, which AsyncTask runs on the UI thread where the views may be changed.
        new lang().execute("");
    }

    /**
     * Shows a progress dialog, then builds and sends the mail on a new thread so the network call
     * does not block the UI thread. The body puts first, father's and last name, mobile number,
     * street, building and city behind fixed captions, joined with single spaces, and ends with
     * the chosen plan; for example the names A, B and C give "Customer Name: A B C". Sender and
     * recipient are the same mailbox.
     */
    private void sendMessage() {

        final ProgressDialog progressDialog = new ProgressDialog(Apply.this);
        progressDialog.setTitle("Sending Email");
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GMailSender sender = new GMailSender("orders@isp.example", "YOUR_MAIL_PASSWORD");

                    sender.sendMail("Apply Package App", "Customer Name: " + edtfirstname.getText().toString() + " " + edtfathersname.getText().toString() + " " + edtlastname.getText().toString()
                            + " Mobile No: " + edtmobileno.getText().toString() + " Address: " + edtstreet.getText().toString() + " " + edtbuilding.getText().toString() + " " + edtcity.getText().toString() + " Appling For: " + edtchoosenplan.getText().toString(), "orders@isp.example", "orders@isp.example");

                    // On success the dialog closes and no other feedback is given.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Any failure, from building the sender or sending, is logged under the tag
                    // mylog.
                    Log.e("mylog", "Error: " + e.getMessage());
                    progressDialog.dismiss();
                    // A Toast must be shown on the UI thread, so runOnUiThread is used from this
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Sending failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }

    // Loads the form labels and hints in the language chosen at login
    public class lang extends AsyncTask<String, String, String> {

        /**
         * Always empty; doInBackground returns it as a result that onPostExecute does not use.
         */
        String msg = "";

        @Override
        protected String doInBackground(String... strings) {
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {

            // A null connection ends the task quietly, leaving every label and hint at its layout
            // text.
            Connection con = connectionClass.CONN();
            if (con == null) return;
            // One Statement serves all ten queries; by JDBC rules, running a new query on it
            // closes the previous ResultSet, so each result set is read fully before the next
            // query runs.
            Statement stmt = null;
            try {
                stmt = con.createStatement();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }

            ResultSet rs = null;
            try {

                // Row 4 supplies the first-name label: column 2 holds the English text and column
                // 3 the Arabic text.
                rs = stmt.executeQuery("select * from tbl_labels where Id = 4 ");

            } catch (SQLException e) {
                // A failed query returns at once, so this label and every later one keeps its
                // layout text.
                e.printStackTrace();
                return;
            }
            try {
                while (rs.next()) {

                    // The language is read from LoginActivity's field for every row, and any value
                    // other than English or Arabic leaves the texts unchanged. If several rows
                    // share an Id the last one wins; with no row the layout text stays.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvfirstname.setText(rs.getString(2).trim());
                        edtfirstname.setHint(rs.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvfirstname.setText(rs.getString(3).trim());
                        edtfirstname.setHint(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                // A failure while reading rows is only printed, and the next query still runs.
                e.printStackTrace();
            }

            ResultSet rs1 = null;
            try {

                // Row 5 holds the father's-name label and follows the same column and language
                // rule.
                rs1 = stmt.executeQuery("select * from tbl_labels where Id = 5 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs1.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvfathername.setText(rs1.getString(2).trim());
                        edtfathersname.setHint(rs1.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvfathername.setText(rs1.getString(3).trim());
                        edtfathersname.setHint(rs1.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs2 = null;
            try {

                // Row 6 holds the last-name label.
                rs2 = stmt.executeQuery("select * from tbl_labels where Id = 6 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs2.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvlastname.setText(rs2.getString(2).trim());
                        edtlastname.setHint(rs2.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvlastname.setText(rs2.getString(3).trim());
                        edtlastname.setHint(rs2.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs3 = null;
            try {

                // Row 7 holds the city label.
                rs3 = stmt.executeQuery("select * from tbl_labels where Id = 7 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs3.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvcity.setText(rs3.getString(2).trim());
                        edtcity.setHint(rs3.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvcity.setText(rs3.getString(3).trim());
                        edtcity.setHint(rs3.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs4 = null;
            try {

                // Row 8 holds the street label.
                rs4 = stmt.executeQuery("select * from tbl_labels where Id = 8 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs4.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvstreet.setText(rs4.getString(2).trim());
                        edtstreet.setHint(rs4.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvstreet.setText(rs4.getString(3).trim());
                        edtstreet.setHint(rs4.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs5 = null;
            try {

                // Row 35 holds the building label, so the Ids do not follow the order of the
                // fields.
                rs5 = stmt.executeQuery("select * from tbl_labels where Id = 35 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs5.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvbuilding.setText(rs5.getString(2).trim());
                        edtbuilding.setHint(rs5.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvbuilding.setText(rs5.getString(3).trim());
                        edtbuilding.setHint(rs5.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs6 = null;
            try {

                // Row 9 holds the mobile-number label.
                rs6 = stmt.executeQuery("select * from tbl_labels where Id = 9 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs6.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvmobile.setText(rs6.getString(2).trim());
                        edtmobileno.setHint(rs6.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvmobile.setText(rs6.getString(3).trim());
                        edtmobileno.setHint(rs6.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs7 = null;
            try {

                // Row 10 holds the chosen-plan label. Its hint shows only if the intent supplied
                // an empty plan name, since the field already has text.
                rs7 = stmt.executeQuery("select * from tbl_labels where Id = 10 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs7.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvchosenplan.setText(rs7.getString(2).trim());
                        edtchoosenplan.setHint(rs7.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvchosenplan.setText(rs7.getString(3).trim());
                        edtchoosenplan.setHint(rs7.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs8 = null;
            try {

                // Row 36 sets the header caption, which has no matching input and so no hint.
                rs8 = stmt.executeQuery("select * from tbl_labels where Id = 36 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs8.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvheader.setText(rs8.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvheader.setText(rs8.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ResultSet rs9 = null;
            try {

                // Row 23 sets the caption of the apply button.
                rs9 = stmt.executeQuery("select * from tbl_labels where Id = 23 ");

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs9.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnapply.setText(rs9.getString(2).trim());

                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        btnapply.setText(rs9.getString(3).trim());

                    }

                }
                // Closes the connection once the last label has been read.
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

}
