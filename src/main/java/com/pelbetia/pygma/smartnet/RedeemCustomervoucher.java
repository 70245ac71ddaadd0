/*
 * Lets a reseller redeem a voucher for a customer: the voucher id and value come from static
 * fields of RedeemProductsales, the customer id is typed in, and the voucher row is marked used.
 * The screen opens a direct JDBC connection through ConnectionClass for each task. lang fills
 * labels in the language read from LoginActivity.edtlanguage, getinfo looks up the typed customer
 * and shows or hides the apply button, and Balance loads the voucher's used flag and the
 * reseller's balance and limit into text views. The apply button reads those views to decide
 * whether Tempupdate may mark the voucher used. On success a dialog is shown whose OK button
 * closes the screen.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RedeemCustomervoucher extends Activity {
    ImageView imageView4,imageView5,imageView2;
    TextView  tvtouser ,
            tvbalances,tvvoucheridno,tvcustomername,tvamount,txtbalance,tvtlimit,tvlogin;
    TextView btnapply ;
    EditText edtcustomerid;
    Button btncheck;
    ResultSet rs;
    PreparedStatement stmt;
    TextView subject ,tvused,tvcustomerid,tvheader,tvamountlbl,tvvoucherid;
  private DatabaseHandler db;
    private SessionManager session;
    private ProgressDialog pDialog;
    /**
     * Filled from DatabaseHandler.getUserDetails in onCreate; Balance reads its "name" entry for
     * the reseller welcome line.
     */
    private HashMap<String, String> user = new HashMap<String, String>();
    ConnectionClass connectionClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_customer_voucher);
        // Keeps the keyboard closed when the screen opens, even though edtcustomerid can take
        // focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        db = new DatabaseHandler(getApplicationContext());
        // Fetching user details
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();
        connectionClass = new ConnectionClass();
        imageView4 =  findViewById(R.id.imageView4);
        imageView5 =  findViewById(R.id.imageView5) ;
        tvtouser  =  findViewById(R.id.tvtouser);
        btnapply  =  findViewById(R.id.btnapply);
        subject  =  findViewById(R.id.subject);
        tvlogin=    findViewById(R.id.tvlogin);
        tvbalances = findViewById(R.id.tvbalances);
        tvvoucheridno = findViewById(R.id.tvvoucheridno);
        edtcustomerid = findViewById(R.id.edtcustomerid);
        btncheck = findViewById(R.id.btncheck);
        tvcustomername = findViewById(R.id.tvcustomername);
        tvamount  = findViewById(R.id.tvamount);
        txtbalance  = findViewById(R.id.txtbalance);
        tvtlimit   = findViewById(R.id.tvtlimit);
        tvheader  = findViewById(R.id.tvheader);
        tvcustomerid = findViewById(R.id.tvcustomerid);
        tvvoucherid = findViewById(R.id.tvvoucherid);
        tvamountlbl  = findViewById(R.id.tvamountlbl);
        tvused  = findViewById(R.id.tvused);
        imageView2=  findViewById(R.id.imageView2);


        // Voucher id and value are read from static fields of RedeemProductsales, so that screen
        // must have set them before this one starts; tvvoucheridno is later the key for the
        // Balance and Tempupdate queries.
        tvvoucheridno.setText( RedeemProductsales.voucherid);
        tvamount.setText( RedeemProductsales.vouchervalue);

        // Starts the label loading; its queries run in onPostExecute, on the main thread.
        new lang().execute("");
        Picasso.get().load("https://app.provider.example/app_images/headerbutton.png")
                .resize(70, 30)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into( imageView4);
        Picasso.get().load("https://app.provider.example/app_images/logo1.png")
                .resize(35, 55)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into( imageView5);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CLEAR_TOP pops every activity above an existing MainDisplay, so going back from
                // there does not return to this screen.
                Intent intent = new Intent(RedeemCustomervoucher.this, MainDisplay.class);
                // Clear activities above MainDisplay
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                session.setLogin(true);
            }
        });
        edtcustomerid.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Each change clears the shown name and starts a new lookup; each getinfo copies the
            // field text when it is created, so every keystroke queries the id as typed at that
            // moment.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                tvcustomername.setText("");
                new getinfo().execute("");
            }

            public void afterTextChanged(Editable s) {

            }
        });
        btncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new getinfo().execute("");
            }
        });

        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Redemption goes ahead only when the used flag that Balance last wrote into
                // tvused is exactly "0"; any other text, including an empty view before Balance
                // has run, does nothing.
                if (tvused.getText().toString().equals("0"))
                {
                    // This Balance runs later, so the check below reads the balance and limit
                    // already shown by earlier Balance runs.
                    new Balance().execute("");
                    // If txtbalance, tvtlimit or tvamount holds empty or non-numeric text,
                    // Double.parseDouble throws NumberFormatException here.
                    double  blnc  = Double.parseDouble(txtbalance.getText().toString());
                    double  allowedblnc =  Double.parseDouble(tvtlimit.getText().toString());
                    // Negated balance plus voucher value. With balance -20 and amount 50 this
                    // gives 20 + 50 = 70, which a limit of 100 allows. With balance 30 it gives
                    // -30 + 50 = 20.
                    double chkvale = (blnc*-1.0)+Double.parseDouble(tvamount.getText().toString());

                    // Equal values pass, so a limit of 70 also allows the first example above.
                    if (allowedblnc >= chkvale)
                    {
                        new Tempupdate().execute("");
                    }
                }

            }
        });
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs Balance every time the screen comes to the front, so the used flag, balance and limit
     * are reloaded after the screen is left and resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Balance().execute("");
    }

    /**
     * Loads the captions for labels and buttons from tbl_labels, one query per label Id.
     */
    public class lang extends AsyncTask<String, String, String> {

        String result = "";

        @Override
        protected void onPostExecute(String r) {
            // All database work is in onPostExecute; doInBackground only returns the empty result.
            Connection con = connectionClass.CONN();
            if (con == null) return;
            Statement myStmt = null;
            ResultSet myRs = null;
            try {
                myStmt = con.createStatement();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                // Column 2 of a label row is used when the language field reads "English" and
                // column 3 when it reads "Arabic". Any other value leaves that view's caption
                // unchanged.
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 28 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        tvamountlbl.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        tvamountlbl.setText(myRs.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 25 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        tvvoucherid.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        tvvoucherid.setText(myRs.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 38 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        tvcustomername.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        tvcustomername.setText(myRs.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 24 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        btncheck.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        btncheck.setText(myRs.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 38 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        tvcustomername.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        tvcustomername.setText(myRs.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 26 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        tvcustomerid.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        tvcustomerid.setText(myRs.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 40 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        tvheader.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        tvheader.setText(myRs.getString(3).trim());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                myRs = myStmt.executeQuery("select * from tbl_labels where Id = 23 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (myRs.next()) {
                    if (LoginActivity. edtlanguage.getText().toString().trim().equals("English"))
                    {
                        btnapply.setText(myRs.getString(2).trim());
                    }
                    else  if (LoginActivity. edtlanguage.getText().toString().trim().equals("Arabic"))
                    {
                        btnapply.setText(myRs.getString(3).trim());
                    }
                }
                // The connection is closed only here, after the last label query; the early
                // returns above happen before any query has run.
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected String doInBackground(String... strings) {
            return result;
        }


    }
    /**
     * Looks up the typed customer id and shows the apply button only if a matching row exists.
     */
    public class getinfo extends AsyncTask<String, String, String> {

        /**
         * Captured when the task object is built on the main thread, not when the query runs.
         */
        String procustomerid = edtcustomerid.getText().toString().trim();
        String result = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            Connection con = connectionClass.CONN();
            ResultSet myRs = null;
            PreparedStatement myStmt = null;
            try {
                if (con != null) {
                    // AND binds tighter than OR, so a row matches when its Id equals the typed id
                    // and either enduser or hotspotuser is 1. The same id is therefore bound to
                    // both placeholders.
                    myStmt = con.prepareStatement("select * from tbl_users where Id = ? and enduser = 1 or Id = ? and  hotspotuser = 1");
                    myStmt.setString(1, procustomerid);
                    myStmt.setString(2, procustomerid);
                }
            } catch (SQLException e) {
            }
            try {
                if (myStmt != null) myRs = myStmt.executeQuery();
            } catch (SQLException e) {
            }
            try {
                while (myRs != null && myRs.next()) {
                    // Column 25 of the matching row is shown in tvcustomername; if several rows
                    // match, the last one's value is left on screen.
                    tvcustomername.setText(myRs.getString(25));
                    isSuccess = true;
                }
                if (myRs != null) con.close();
            } catch (SQLException e) {
            }
            // Without a matching row the apply button is hidden. The toast appears only when no
            // result set was obtained at all, not when the id simply matched nothing.
            if (isSuccess == true) {
                btnapply.setVisibility(View.VISIBLE);
            } else {
                btnapply.setVisibility(View.GONE);
                if (myRs == null) {
                    Toast.makeText(RedeemCustomervoucher.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return result;
        }


    }

    /**
     * Reads the voucher's used flag and the logged-in account's balance row and writes them into
     * the views that the apply button checks.
     */
    public class Balance extends AsyncTask<String, String, String> {

        String result = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            // doInBackground always sets isSuccess to true, so this block runs on every execute.
            if (isSuccess) {
                Connection con = connectionClass.CONN();
                Statement myStmt = null;
                ResultSet myRs = null;
                try {
                    if (con != null) myStmt = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if (con != null) {
                        PreparedStatement voucherStmt = con.prepareStatement("select * from vouchers where Id = ? ");
                        // The voucher is looked up by the id shown in tvvoucheridno, and column 7
                        // of its row goes into tvused.
                        voucherStmt.setString(1, tvvoucheridno.getText().toString());
                        myRs = voucherStmt.executeQuery();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    while (myRs != null && myRs.next()) {
                        tvused.setText(myRs.getString(7));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    if (con != null) {
                        PreparedStatement balanceStmt = con.prepareStatement("select * from balances where Id = ? ");
                        // The balance row is keyed by LoginActivity.edtaccountid converted with
                        // String.valueOf.
                        balanceStmt.setString(1, String.valueOf(LoginActivity.edtaccountid));
                        myRs = balanceStmt.executeQuery();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    while (myRs != null && myRs.next()) {
                        // Balance and limit are written only when LoginActivity.proresller is "1";
                        // otherwise txtbalance and tvtlimit keep earlier values.
                        if (LoginActivity.proresller.trim().equals("1")) {
                            subject.setText(myRs.getString(4));
                            subject.setText(myRs.getString(4));
                            // Column 4 holds the balance and column 7 the limit; they are copied
                            // raw into txtbalance and tvtlimit so the apply check can parse them.
                            // The subject line is then rebuilt from the same values for display.
                            String balance = subject.getText().toString();
                            String limit = myRs.getString(7);
                            float aFloat = Float.parseFloat(limit);

                            DecimalFormat format = new DecimalFormat("0.00");
                            format.setMaximumFractionDigits(2);
                            txtbalance.setText(subject.getText().toString());
                            tvtlimit.setText(limit);
                            subject.setText("Your Balance is :" + balance + " LYD" + " Limit:" + limit + " LYD");
                        }

                    }
                    if (con != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The welcome line needs both prostopuser and proresller to be "1", and it takes
                // the name from the locally stored user details.
                if (LoginActivity.prostopuser.trim().equals("1") && LoginActivity.proresller.trim().equals("1")) {
                    tvlogin.setText("Welcome Reseller: " + user.get("name"));
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            isSuccess = true;
            result = "Exceptions";
            return result;
        }


    }
    /**
     * Marks the voucher as used by this customer and records the date, then refreshes the balance
     * and shows the thank-you dialog.
     */
    public class Tempupdate extends AsyncTask<String, String, String> {

        String result = "";
        Boolean isSuccess = false;
        /**
         * Both ids are read when the task is created by the apply button, so later edits to the
         * field do not change this update.
         */
        String provoucherid = tvvoucheridno.getText().toString().trim();
        String procustomerid = edtcustomerid.getText().toString().trim();

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                // Reloads the used flag, so tvused changes from "0" and further taps on apply do
                // nothing.
                new Balance().execute("");
                reg_show();
            } else {
                Toast.makeText(RedeemCustomervoucher.this, r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    // Locale.ENGLISH gives ASCII digits and a fixed month/day/year layout in
                    // dateused, whatever the device language is.
                    SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    String strDate = sd.format(Calendar.getInstance().getTime());
                    // The used = 0 condition means an update can only change a voucher that is
                    // still unused. A second attempt on the same voucher matches no row.
                    String query = "Update vouchers set  used= 1 ,customerid= ? , dateused= ?     where Id= ? and used = 0";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setString(1, procustomerid);
                    preparedStatement.setString(2, strDate);
                    preparedStatement.setString(3, provoucherid);
                    // executeUpdate returns the number of changed rows. Zero means no unused
                    // voucher has that Id, and that case is reported as "No voucher available".
                    isSuccess = preparedStatement.executeUpdate() > 0;
                    if (!isSuccess) result = "No voucher available";
                    con.close();
                }
            } catch (Exception ex) {
                // Any exception, including one from preparing or running the update, ends up as
                // the same connection error text shown in the toast.
                isSuccess = false;
                result = "Error in connection with SQL server";
            }
            return result;
        }
    }
    /**
     * Shows the thank-you dialog after a successful redemption; it cannot be cancelled with back,
     * so OK is the only way out.
     */
    public void reg_show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = getLayoutInflater().inflate(R.layout.dlg_style, null);
        Button btn = v.findViewById(R.id.btnok);
        TextView textHeading = v.findViewById(R.id.textView32);
        TextView textBody = v.findViewById(R.id.textView4);
        textHeading.setText("Thank you");
        textBody.setText("Redeem");
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog before finish() so that it does not outlive the closing
                // activity.
                dialog.dismiss();
                finish();
            }
        });
    }
}
