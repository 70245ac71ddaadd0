/*
 * Screen that lets the logged-in account send one of several fixed credit amounts to another user.
 * onCreate wires the views, fills the amount spinner from the amount array and starts lang, which
 * sets captions from tbl_labels in the language chosen on LoginActivity. Typing an Id or pressing
 * check runs getinfo, which looks the Id up in tbl_users and shows the apply button only on a
 * match. Apply compares the balance shown in tvbalances with the chosen amount and, if it is large
 * enough, runs AddPro to insert a row into tbl_credit_transfer; Balance refreshes the balance and
 * greeting on resume and around apply. The database work of lang, Balance and getinfo runs in
 * onPostExecute, while AddPro does its insert in doInBackground.
 */
package com.pelbetia.pygma.smartnet;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.squareup.picasso.Picasso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The inner task classes read and write this activity's views and fields directly through the
 * enclosing instance.
 */
public class Credittransfer extends Activity {

    private DatabaseHandler db;
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Each task asks CONN() for its own connection rather than sharing one.
     */
    ConnectionClass connectionClass;
    TextView tvcustomerid, tvamount, tvcustomername;
    EditText edtcustomerid;
    Spinner spnamount;
    ImageView imageView2, imageView4, imageView5;
    TextView btnapply, tvheader, subject, tvlogin, tvbalances;
    Button btncheck;
    /**
     * The selected entry is parsed as a float for the balance check and is sent unchanged as the
     * cr_amount string.
     */
    String amount[] = {"50", "100", "300", "500", "1000"};
    /**
     * Only the "name" entry is read, for the welcome text set by Balance.
     */
    private HashMap<String, String> user = new HashMap<>();
    PreparedStatement stmt;
    ResultSet rs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_transfer);
        // Keeps the soft keyboard closed when the screen opens, even though it starts on an edit
        // field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        connectionClass = new ConnectionClass();
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        btnapply = findViewById(R.id.btnapply);
        tvheader = findViewById(R.id.tvheader);
        spnamount = findViewById(R.id.spnamount);
        edtcustomerid = findViewById(R.id.edtcustomerid);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        tvbalances = findViewById(R.id.tvbalances);
        tvcustomername = findViewById(R.id.tvcustomername);
        btncheck = findViewById(R.id.btncheck);
        tvcustomerid = findViewById(R.id.tvcustomerid);
        tvamount = findViewById(R.id.tvamount);
        imageView2 = findViewById(R.id.imageView2);
        db = new DatabaseHandler(getApplicationContext());
        // Loaded before any task starts, so Balance can build its greeting from it.
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());

        session.isLoggedIn();
        // Picasso shows the placeholder until each image arrives, and resize fixes the pixel size
        // it is drawn at.
        Picasso.get().load("https://app.provider.example/app_images/headerbutton.png")
                .resize(70, 30)
                .placeholder(R.drawable.placeholder).noFade().into(imageView4);

        Picasso.get().load("https://app.provider.example/app_images/logo1.png")
                .resize(35, 55)
                .placeholder(R.drawable.placeholder).noFade()
                .into(imageView5);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, amount);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnamount.setAdapter(spinnerArrayAdapter);
        connectionClass = new ConnectionClass();
        connectionClass.CONN();


        // Every edit clears the shown name and starts a fresh lookup, so the apply button follows
        // the Id currently typed.
        edtcustomerid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                tvcustomername.setText("");
                new getinfo().execute("");


            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // The comparison reads the balance text already on screen, because the Balance task
        // started just before updates the view only later, on the main thread. For example, a
        // balance of 120 with 100 selected gives 120 >= 100 and AddPro runs, while 300 selected
        // does nothing. A balance text that is not a number makes parseFloat throw.
        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Balance().execute("");
                float useramount = Float.parseFloat(tvbalances.getText().toString());
                float credittransferamount = Float.parseFloat(spnamount.getSelectedItem().toString());
                if (useramount >= credittransferamount) {
                    new AddPro().execute("");
                }
                new Balance().execute("");

            }
        });
        // Runs the same lookup as the text watcher, on demand.
        btncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getinfo().execute("");
            }
        });
        // Goes to MainDisplay, clearing any activities above it in the task, and keeps the session
        // marked as logged in.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Credittransfer.this, MainDisplay.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                session.setLogin(true);
            }
        });
        new lang().execute("");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs each time the screen becomes visible, including right after onCreate, so the balance is
     * reloaded on every return to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Balance().execute("");
    }

    /**
     * Sets six captions from tbl_labels. doInBackground does no work, so every query runs in
     * onPostExecute on the main thread.
     */
    public class lang extends AsyncTask<String, String, String> {

        String msg = "";

        @Override
        protected void onPostExecute(String r) {
            // Without a connection the captions keep their layout text.
            java.sql.Connection con = connectionClass.CONN();
            if (con == null) return;
            java.sql.Statement statement = null;
            try {
                // One Statement serves all six queries. If creating it or the first query fails,
                // the method returns; failures of the later queries are only printed.
                statement = con.createStatement();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            java.sql.ResultSet rs = null;
            try {
                rs = statement.executeQuery("select * from tbl_labels where Id = 38 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            try {
                while (rs.next()) {
                    // Column 2 holds the English text and column 3 the Arabic. Any other language
                    // leaves the caption unchanged, and if several rows match, the last one wins.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        tvcustomername.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        tvcustomername.setText(rs.getString(3).trim());
                    }
                }

            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                rs = statement.executeQuery("select * from tbl_labels where Id = 24 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (rs.next()) {
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        btncheck.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        btncheck.setText(rs.getString(3).trim());
                    }
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                rs = statement.executeQuery("select * from tbl_labels where Id = 28 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (rs.next()) {
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        tvamount.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        tvamount.setText(rs.getString(3).trim());
                    }
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                rs = statement.executeQuery("select * from tbl_labels where Id = 26 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (rs.next()) {
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        tvcustomerid.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        tvcustomerid.setText(rs.getString(3).trim());
                    }
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                rs = statement.executeQuery("select * from tbl_labels where Id = 37 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (rs.next()) {
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        tvheader.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        tvheader.setText(rs.getString(3).trim());
                    }
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                rs = statement.executeQuery("select * from tbl_labels where Id = 23 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                while (rs.next()) {
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        btnapply.setText(rs.getString(2).trim());
                    } else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        btnapply.setText(rs.getString(3).trim());
                    }
                }
                // The connection is closed here only, after the last label query has been read.
                con.close();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return msg;
        }

    }

    /**
     * doInBackground only sets isSuccess to true, so the balance query in onPostExecute runs every
     * time.
     */
    public class Balance extends AsyncTask<String, String, String> {

        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                java.sql.Connection con = connectionClass.CONN();
                java.sql.PreparedStatement statement = null;
                try {
                    if (con != null) {
                        // The row is found by the logged-in account Id from LoginActivity, and
                        // column 4 supplies the balance.
                        statement = con.prepareStatement("select * from balances where Id =? ");
                        statement.setString(1, LoginActivity.edtaccountid.trim());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                java.sql.ResultSet rs = null;
                try {
                    if (statement != null) rs = statement.executeQuery();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    while (rs != null && rs.next()) {
                        tvbalances.setText(rs.getString(4));
                        subject.setText(rs.getString(4));
                        // The raw value is written first and then wrapped, so 250 becomes "Your
                        // Balance is :250 LYD".
                        String txt = subject.getText().toString();
                        subject.setText("Your Balance is :" + txt + " LYD");
                    }
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // A greeting is set only when prostopuser is "1". The end-user or hotspot greeting
                // is written after the reseller one, so it wins when both flags are "1".
                if (LoginActivity.prostopuser.trim().equals("1")) {
                    if (LoginActivity.proresller.trim().equals("1")) {
                        tvlogin.setText("Welcome Reseller: " + user.get("name"));
                    }
                    if (LoginActivity.proenduser.trim().equals("1") || LoginActivity.prohotspotuser.trim().equals("1")) {
                        tvlogin.setText("Welcome User: " + user.get("name"));
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            isSuccess = true;
            msg = "Exceptions";
            return msg;
        }
    }

    /**
     * procustomerid is captured when the task is constructed, which is the moment of the keystroke
     * or click.
     */
    public class getinfo extends AsyncTask<String, String, String> {

        String msg = "";
        String procustomerid = edtcustomerid.getText().toString().trim();
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            java.sql.Connection con = connectionClass.CONN();
            java.sql.PreparedStatement statement = null;
            try {
                if (con != null) {
                    // AND binds tighter than OR, so a row matches when its Id equals the entry and
                    // either enduser or hotspotuser is 1. The same value fills both parameters.
                    statement = con.prepareStatement("select * from tbl_users where Id = ? and enduser = 1 or Id = ? and  hotspotuser = 1");
                    statement.setString(1, procustomerid);
                    statement.setString(2, procustomerid);
                }
            } catch (SQLException ignored) {
            }
            java.sql.ResultSet rs = null;
            try {
                if (statement != null) rs = statement.executeQuery();
            } catch (SQLException ignored) {
            }
            try {
                while (rs != null && rs.next()) {
                    tvcustomername.setText(rs.getString(25));
                    // Any matching row marks the lookup as found.
                    isSuccess = true;
                }
                if (rs != null) con.close();
            } catch (SQLException ignored) {
            }
            // The transfer button is only offered for a known end or hotspot user
            if (isSuccess) {
                btnapply.setVisibility(View.VISIBLE);
            } else {
                btnapply.setVisibility(View.GONE);
                // The toast appears only when no result set was obtained. This separates a failed
                // connection or query from an Id that simply has no match, which only hides the
                // button.
                if (rs == null) {
                    Toast.makeText(Credittransfer.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return msg;
        }
    }

    /**
     * The sender, receiver and amount are captured on the main thread at construction, so
     * doInBackground does not touch the views.
     */
    public class AddPro extends AsyncTask<String, String, String> {

        String msg = "";
        Boolean isSuccess = false;
        String prouser_id_from = LoginActivity.edtaccountid.trim();
        String prouser_id_to = edtcustomerid.getText().toString();
        String procr_amount = spnamount.getSelectedItem().toString();


        @Override
        protected void onPostExecute(String r) {
            // On success a dialog is shown; otherwise the returned message is shown as a toast.
            if (isSuccess) {
                Credittransfer.this.reg_show();
            } else {
                Toast.makeText(Credittransfer.this, r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // If any of the three values is empty, the insert is skipped and this message is
            // returned.
            if (prouser_id_from.trim().equals("") || prouser_id_to.trim().equals("") || procr_amount.trim().equals(""))
                msg = "Please enter User Id and Password";
            else {
                try {
                    java.sql.Connection con = connectionClass.CONN();
                    if (con == null) {
                        msg = "Error in connection with SQL server";
                    } else {
                        // Gives the date as month/day/year with two-digit month and day, formatted
                        // in the English locale.
                        String DATE_FORMAT_NOW = "MM/dd/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
                        Calendar cal = Calendar.getInstance();
                        String ct_date = sdf.format(cal.getTime());
                        String query = "insert into tbl_credit_transfer (ct_date, user_id_from, user_id_to, cr_amount) values (?,?,?,?)";
                        PreparedStatement preparedStatement = con.prepareStatement(query);
                        preparedStatement.setString(1, ct_date);
                        preparedStatement.setString(2, prouser_id_from);
                        preparedStatement.setString(3, prouser_id_to);
                        preparedStatement.setString(4, procr_amount);
                        preparedStatement.executeUpdate();
                        msg = "Added Successfully";
                        isSuccess = true;
                        con.close();
                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    msg = "Exceptions";
                }
            }
            return msg;
        }
    }

    /**
     * The dialog cannot be cancelled. Its OK button dismisses it and finishes the activity, so the
     * user returns to the previous screen.
     */
    public void reg_show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Credittransfer.this);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dlg_style, null);
        builder.setView(dialogView);
        Button okBtn = dialogView.findViewById(R.id.btnok);
        TextView textHeading = dialogView.findViewById(R.id.textView32);
        TextView textBody = dialogView.findViewById(R.id.textView4);
        textHeading.setText("Thank you");
        textBody.setText("Credit Transfer");
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Credittransfer.this.finish();
            }
        });
    }

}
