/*
 * Collects a referred customer's first name, last name, city and mobile number and emails them
 * together with the referring user's id. onCreate wires the views, starts the lang task to relabel
 * the form, loads two header images with Picasso, and sends the mail when the apply button is
 * tapped. sendMessage does the sending on its own thread behind a progress dialog and shows a
 * toast if it fails. lang's doInBackground does nothing; its onPostExecute reads six rows of
 * tbl_labels through one Statement and picks the English or Arabic column from the language chosen
 * at login.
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

public class Referral extends Activity {
    TextView tvheader,tvfirstname,tvlastname,tvcity,tvmobile,btnapply;
    EditText edtfirstname,edtlastname,edtcity,edtmobileno;
    private ConnectionClass connectionClass;
    ImageView imageView4,imageView5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ref);
        connectionClass = new ConnectionClass();
        // Keeps the soft keyboard hidden when the form first appears, so no field grabs it on
        // open.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        edtfirstname= findViewById(R.id.edtfirstname);
        edtlastname= findViewById(R.id.edtlastname);
        edtcity= findViewById(R.id.edtcity);
        edtmobileno= findViewById(R.id.edtmobileno);
        btnapply= findViewById(R.id.btnapply);
        tvheader= findViewById(R.id.tvheader);
        tvfirstname= findViewById(R.id.tvfirstname);
        tvlastname= findViewById(R.id.tvlastname);
        tvcity= findViewById(R.id.tvcity);
        tvmobile= findViewById(R.id.tvmobile);
        // Until lang finishes, the labels and hints defined in the layout stay visible.
        new lang().execute("");

        // Each image is resized to fixed pixel sizes and shows the placeholder drawable until
        // loaded; noFade skips the fade-in.
        Picasso.get().load("https://images.example/app_images/headerbutton.png").resize(70, 30)
                .placeholder(R.drawable.placeholder).noFade().into(imageView4);
        Picasso.get().load("https://images.example/app_images/logo1.png").resize(35, 55)
                .placeholder(R.drawable.placeholder).noFade().into(imageView5);
        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();

            }
        });

    }
    /**
     * The field values are read on the worker thread as the body is built; nothing is validated,
     * so empty fields are sent as empty text.
     */
    private void sendMessage() {

        final ProgressDialog dialog = new ProgressDialog(Referral.this);
        dialog.setTitle("Sending Email");
        dialog.setMessage("Please wait");
        dialog.show();

        // The mail is sent on a plain new thread to keep it off the main thread; the dialog is
        // dismissed from that thread on both success and failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GMailSender sender = new GMailSender(
                            "orders@mail.example", "YOUR_MAIL_PASSWORD");
                    // With first name "Ann", last name "Bell", mobile "0911" and city "Misrata"
                    // sent by user "u1", the body reads "Customer Name: Ann Bell Mobile No: 0911
                    // Misrata Reffered by:u1".
                    sender.sendMail("Refferal App",
                            "Customer Name: "
                                    + edtfirstname.getText().toString()
                                    + " "
                                    + edtlastname.getText().toString()
                                    + " Mobile No: "
                                    + edtmobileno.getText().toString()+" "
                                    + edtcity.getText().toString()+" Reffered by:"
                                    +LoginActivity.edtuserid.trim(),
                            "orders@mail.example",
                            "orders@mail.example");
                    dialog.dismiss();
                } catch (Exception e) {
                    // A failure is logged, and the toast is posted through runOnUiThread because
                    // this code runs on the worker thread; a success shows no message.
                    Log.e("mylog", "Error: " + e.getMessage());
                    dialog.dismiss();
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
     * Replaces the form's texts with labels from tbl_labels: Id 6 last name, 4 first name, 23
     * apply button, 17 header, 7 city, 9 mobile.
     */
    public class lang extends AsyncTask<String, String, String> {
        String msg = "";




        @Override
        protected void onPostExecute(String r) {


            Connection connection = connectionClass.CONN();
            // Without a connection every label keeps its layout text.
            if (connection == null) return;

            Statement statement = null;
            try {
                statement = connection.createStatement();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            ResultSet resultset = null;
            try {
                // Column 2 holds the English text and column 3 the Arabic; any language other than
                // these two leaves the label unchanged.
                resultset = statement.executeQuery(
                        "select * from tbl_labels where Id = 6 ");
            } catch (SQLException e) {
                e.printStackTrace();
                // A query that throws ends the whole task, so the later labels keep their layout
                // texts; an error while reading a row only logs and moves on to the next label.
                return;
            }
            try {
                while (resultset.next()) {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){

                        tvlastname.setText(resultset.getString(2).trim());
                        edtlastname.setHint(resultset.getString(2).trim());


                    }else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvlastname.setText(resultset.getString(3).trim());
                        edtlastname.setHint(resultset.getString(3).trim());

                    }


                }


            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                // The same Statement is reused, and running a new query on it closes its previous
                // ResultSet, so each result must be fully read before the next executeQuery.
                resultset = statement.executeQuery(
                        "select * from tbl_labels where Id = 4 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (resultset.next()) {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){

                        tvfirstname.setText(resultset.getString(2).trim());
                        edtfirstname.setHint(resultset.getString(2).trim());


                    }else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvfirstname.setText(resultset.getString(3).trim());
                        edtfirstname.setHint(resultset.getString(3).trim());

                    }


                }


            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                // Id 23 sets only the button text, as a button has no hint.
                resultset = statement.executeQuery(
                        "select * from tbl_labels where Id = 23 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (resultset.next()) {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){

                        btnapply.setText(resultset.getString(2).trim());


                    }else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        btnapply.setText(resultset.getString(3).trim());


                    }


                }


            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                // Id 17 sets only the header text.
                resultset = statement.executeQuery(
                        "select * from tbl_labels where Id = 17 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (resultset.next()) {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){

                        tvheader.setText(resultset.getString(2).trim());


                    }else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvheader.setText(resultset.getString(3).trim());


                    }


                }


            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                resultset = statement.executeQuery(
                        "select * from tbl_labels where Id = 7 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (resultset.next()) {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){

                        tvcity.setText(resultset.getString(2).trim());
                        edtcity.setHint(resultset.getString(2).trim());


                    }else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvcity.setText(resultset.getString(3).trim());
                        edtcity.setHint(resultset.getString(3).trim());

                    }


                }


            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                resultset = statement.executeQuery(
                        "select * from tbl_labels where Id = 9 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (resultset.next()) {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){

                        tvmobile.setText(resultset.getString(2).trim());
                        edtmobileno.setHint(resultset.getString(2).trim());


                    }else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvmobile.setText(resultset.getString(3).trim());
                        edtmobileno.setHint(resultset.getString(3).trim());

                    }


                }

                // The connection is closed after the sixth label has been read.
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }



        }

        @Override
        protected String doInBackground(String... strings) {

            // Returns the empty msg at once; onPostExecute ignores its argument.
            return msg;
        }
    }

}
