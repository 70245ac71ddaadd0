/*
 * Shows six fixed voucher denominations with images and quantity fields, and records an order row
 * built from them when the submit button is pressed. On every resume the lang task reads two rows
 * from tbl_labels and uses them for the button caption and the static accessmsg, picking the
 * column that matches LoginActivity's language field. Submit creates AddPro, which joins each
 * label with its quantity into one order string, inserts it with the partner id, name and date,
 * then toasts the result. On success it also shows accessmsg, so that message reflects whatever
 * the most recent lang run stored.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ResiVoucherCategoryPlaceOrder1 extends Activity {



    ImageView imageurl30;
    ImageView imageurl50;
    ImageView imageurl100;
    ImageView imageurl500;
    ImageView imageurl10;
    ImageView imageurl15;

    TextView voucher_category30;
    TextView voucher_category50;
    TextView voucher_category100;
    TextView voucher_category500;
    TextView voucher_category10;
    TextView voucher_category15;


    TextView id30;
    TextView id50;
    TextView id100;
    TextView id500;
    TextView id10;
    TextView id15;

    TextView count30;
    TextView count50;
    TextView count100;
    TextView count500;
    TextView count10;
    TextView count15;

    Button btnsubmit;

    /**
     * Static, so the message loaded by one lang run survives into later instances of this screen
     * until a lang run overwrites it.
     */
    static String accessmsg ;

    private DatabaseHandler db;
    private SessionManager session;
    private GridView listView;
    private ConnectionClass connectionClass;
    private boolean success = false;
    private HashMap<String, String> user = new HashMap<String, String>();

    private ProgressDialog pDialog;

    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resi_voucher_category_place_order_1);
        db = new DatabaseHandler(getApplicationContext());
        user = db.getUserDetails();

        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();

        imageurl30 = findViewById(R.id.imageurl30);
        imageurl50 = findViewById(R.id.imageurl50);
        imageurl100 = findViewById(R.id.imageurl100);
        imageurl500 = findViewById(R.id.imageurl500);
        imageurl10 = findViewById(R.id.imageurl10);
        imageurl15 = findViewById(R.id.imageurl15);

        voucher_category30 = findViewById(R.id.voucher_category30);
        voucher_category50 = findViewById(R.id.voucher_category50);
        voucher_category100 = findViewById(R.id.voucher_category100);
        voucher_category500 = findViewById(R.id.voucher_category500);
        voucher_category10 = findViewById(R.id.voucher_category10);
        voucher_category15 = findViewById(R.id.voucher_category15);

        id30 = findViewById(R.id.id30);
        id50 = findViewById(R.id.id50);
        id100 = findViewById(R.id.id100);
        id500 = findViewById(R.id.id500);
        id10 = findViewById(R.id.id10);
        id15 = findViewById(R.id.id15);

        count30 = findViewById(R.id.count30);
        count50 = findViewById(R.id.count50);
        count100 = findViewById(R.id.count100);
        count500 = findViewById(R.id.count500);
        count10 = findViewById(R.id.count10);
        count15 = findViewById(R.id.count15);



        btnsubmit = findViewById(R.id.btnsubmit);

        // These fixed labels are read back by AddPro to build the order text, so changing them
        // changes what is stored.
        voucher_category30.setText("30 LYD");
        voucher_category50.setText("50 LYD");
        voucher_category100.setText("100 LYD");
        voucher_category500.setText("500 LYD");
        voucher_category10.setText("10 LYD");
        voucher_category15.setText("15 LYD");

        connectionClass = new ConnectionClass();

        // Each image is resized to 100 by 50 pixels and then centre-cropped; Picasso requires a
        // resize or fit before centerCrop.
        Picasso.get().load("https://app.acme-connect.example/app_images/lite30.png")
                .resize(100, 50)
                .placeholder(R.drawable.placeholder)
                .centerCrop()

                .noFade()
                .into(imageurl30);

        Picasso.get().load("https://app.acme-connect.example/app_images/pro50.png")
                .resize(100, 50)
                .placeholder(R.drawable.placeholder)
                .centerCrop()

                .noFade()
                .into(imageurl50);

        Picasso.get().load("https://app.acme-connect.example/app_images/max100.png")
                .resize(100, 50)
                .placeholder(R.drawable.placeholder)
                .centerCrop()

                .noFade()
                .into(imageurl100);

        Picasso.get().load("https://app.acme-connect.example/app_images/smallbusiness.png")
                .resize(100, 50)
                .placeholder(R.drawable.placeholder)
                .centerCrop()

                .noFade()
                .into(imageurl500);

        Picasso.get().load("https://app.acme-connect.example/app_images/extra10.png")
                .resize(100, 50)
                .placeholder(R.drawable.placeholder)
                .centerCrop()

                .noFade()
                .into(imageurl10);

        Picasso.get().load("https://app.acme-connect.example/app_images/extra15.png")
                .resize(100, 50)
                .placeholder(R.drawable.placeholder)
                .centerCrop()

                .noFade()
                .into(imageurl15);

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh AddPro on each tap captures the quantities as they are at that moment.
                new ResiVoucherCategoryPlaceOrder1.AddPro().execute("");
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the caption and message follow the language currently
        // selected in LoginActivity.
        new ResiVoucherCategoryPlaceOrder1.lang().execute("");
    }

    // Loads the localized submit button label and order confirmation message
    public class lang extends AsyncTask<String, String, String> {
        String msg = "";

        @Override
        protected void onPostExecute(String r) {

            Connection conn = connectionClass.CONN();
            // Without a connection the caption and accessmsg keep their previous values.
            if (conn == null) return;
            ResultSet result = null;

            Statement smt = null;
            try {
                smt = conn.createStatement();

            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                // getString uses 1-based indexes, so 2 and 3 below are the second and third
                // columns of select *; row 23 supplies the button caption.
                result = smt.executeQuery("select * from tbl_labels where Id = 23 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (result.next()) {

                    // Only the exact texts "English" and "Arabic" change the caption; any other
                    // language value leaves it unchanged, and if several rows match, the last one
                    // wins.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnsubmit.setText(result.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        btnsubmit.setText(result.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                // Reuses the same Statement; running a new query on it closes the result set from
                // the row-23 query.
                result = smt.executeQuery("select * from tbl_labels where Id = 35 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (result.next()) {


                    // Row 35 supplies the message shown after a successful order, chosen by the
                    // same language rule as the caption.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        accessmsg = result.getString(2).trim();
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        accessmsg = result.getString(3).trim();
                    }
                }
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {


            return msg;
        }
    }




    /**
     * Field initialisers run when the button is tapped, so the order text and LoginActivity values
     * are captured at that moment.
     */
    public class AddPro extends AsyncTask<String, String, String> {

        Boolean isSuccess = false;
        String msg = "";
        String procustomerid = LoginActivity.edtaccountid.trim();
        /**
         * Joins the six label and quantity pairs in the order 30, 50, 100, 500, 10, 15; with
         * quantity "2" for 30 and "0" for the rest it yields "30 LYD Qty 2 - 50 LYD Qty 0 - 100
         * LYD Qty 0 - 500 LYD Qty 0 - 10 LYD Qty 0 - 15 LYD Qty 0".
         */
        String  orderdetails = voucher_category30.getText().toString() + " Qty " + count30.getText().toString() + " - " +
                voucher_category50.getText().toString() + " Qty " + count50.getText().toString()+ " - "+
                voucher_category100.getText().toString() + " Qty " + count100.getText().toString()+ " - "+
                voucher_category500.getText().toString() + " Qty " + count500.getText().toString()+ " - "+
                voucher_category10.getText().toString() + " Qty " + count10.getText().toString()+ " - "+
                voucher_category15.getText().toString() + " Qty " + count15.getText().toString();
        String cmbusername = LoginActivity.profullname.trim();
        String system1id = LoginActivity.tvsystem1id.trim();

        @Override
        protected void onPostExecute(String r) {

            Toast.makeText(ResiVoucherCategoryPlaceOrder1.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // The second, longer toast uses the application context and shows the message from
                // tbl_labels row 35.
                Toast.makeText(ResiVoucherCategoryPlaceOrder1.this.getApplication(), accessmsg, Toast.LENGTH_LONG).show();
            }
        }


        @Override
        protected String doInBackground(String... params) {
            // A blank account id skips the database and reports the login prompt.
            if (procustomerid.trim().equals("")) {

                msg = "Please enter User Id and Password";
            } else {
                try {
                    Connection con = connectionClass.CONN();

                    if (con == null) {
                        msg = "Error in connection with SQL server";
                    } else {

                        // Date text is month/day/year with leading zeros, and the English locale
                        // keeps the digits ASCII.
                        String currentDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                        String query = "INSERT INTO tbl_resi_vouchers_order (partnarid, partnername, date, vouchersorder) VALUES"
                                + "(?, ?, ?, ?)";
                        PreparedStatement preparedStatement = con.prepareStatement(query);
                        preparedStatement.setString(1, system1id);
                        preparedStatement.setString(2, cmbusername);
                        preparedStatement.setString(3, currentDate);
                        preparedStatement.setString(4, orderdetails);
                        preparedStatement.executeUpdate();
                        con.close();

                        msg = "Added Successfully";

                        isSuccess = true;
                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    msg = "Exceptions";
                }

            }
            return msg;
        }
    }




}
