/*
 * Looks up a residential voucher by the code typed into search_voucher and shows five of its
 * columns in TextViews. The search button starts a Getinfo task, whose doInBackground only returns
 * an empty message. The connection, query and view updates all happen in onPostExecute. The close
 * button finishes the activity.
 */
package com.pelbetia.pygma.smartnet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FindResiVoucher extends AppCompatActivity {

    ConnectionClass connectionClass;
    EditText search_voucher;
    Button btnsearch,btnclose;
    TextView customerid,customername,date,cardtype,status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_resid_voucher);

        // Each Getinfo task asks this one instance for a fresh connection through CONN().
        connectionClass = new ConnectionClass();

        btnsearch = findViewById(R.id.btnsearch);
        btnclose = findViewById(R.id.btnclose);
        search_voucher = findViewById(R.id.search_voucher);

        customerid = findViewById(R.id.customerid);
        customername = findViewById(R.id.customername);
        date = findViewById(R.id.date);
        cardtype = findViewById(R.id.cardtype);
        status = findViewById(R.id.status);


        btnsearch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a new task, so the task's field initializers read the
                        // search text at the moment of the click.
                        new Getinfo().execute("");
                    }
                }

        );


        btnclose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }

        );


    }
    /**
     * Reads the voucher row matching voucherno and copies columns 4, 3, 7, 14 and 13 into the
     * customer id, status, card type, customer name and date views.
     */
    public class Getinfo extends AsyncTask<String,String,String> {
        String msg = "";
        Boolean isSuccess = false;
        /**
         * Read when the task object is constructed on the UI thread, not when it executes.
         */
        String voucherno = search_voucher.getText().toString();
        String partnerid = LoginActivity.tvsystem1id;

        @Override
        protected void onPostExecute(String r) {
            // r is the empty msg from doInBackground, so this toast carries no text.
            Toast.makeText(FindResiVoucher.this, r, Toast.LENGTH_SHORT).show();
            final java.sql.Connection con;

            con = connectionClass.CONN();
            // A null connection ends the lookup after an error toast, and the views keep their old
            // text.
            if (con == null) {
                Toast.makeText(FindResiVoucher.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                return;
            }

            PreparedStatement stmt = null;
            try {
                stmt = con.prepareStatement("select * from tbl_resid_vouchers where [full_code]=?");
                // The typed code is bound as a parameter and compared against full_code.
                stmt.setString(1, voucherno);
            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(FindResiVoucher.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                return;
            }

            ResultSet rs = null;

            try {
                rs = stmt.executeQuery();
            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(FindResiVoucher.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Columns are read by position from select *, so they depend on the table's column
                // order; with several matches the last row's values remain, and with none the
                // views are left unchanged.
                while (rs.next()) {
                    customerid.setText(rs.getString(4));
                    status.setText(rs.getString(3));
                    cardtype.setText(rs.getString(7));
                    customername.setText(rs.getString(14));
                    date.setText(rs.getString(13));

                }
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... strings) {


            // No background work is done; the empty msg only triggers onPostExecute.
            return msg;

        }

    }





}
