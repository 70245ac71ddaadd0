/*
 * Login screen. DoLogin reads the email and password, looks up a matching tbl_users row over JDBC
 * in the background and, on a match, copies that row into public static strings that other screens
 * read. It then records the user in the local DatabaseHandler, marks the SessionManager as logged
 * in and opens MainDisplay. Because the account fields are static and are only written on success,
 * they keep the last successful login's values until another login replaces them. The language
 * label toggles between English and Arabic, and other code reads it through the static
 * edtlanguage.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

// The start: checks the email and password against tbl_users and keeps the account for the screens
public class LoginActivity extends Activity {

    // the account that logged in, read by the other screens
    public static String edtuserid = "", edtaccountid = "", proenduser = "", proresller = "",
            prohotspotuser = "", prostopuser = "", profullname = "", tvsystem1id = "";
    // the language chosen ("English" or "Arabic") and the email typed
    public static TextView edtlanguage;
    /**
     * This static field is reassigned in every onCreate, so it always refers to the view of the
     * most recently created login screen.
     */
    public static EditText inputEmail;

    EditText inputPassword;
    Button btnLogin;
    TextView btnLinkToForgetScreen;
    ConnectionClass connectionClass;
    private SessionManager session;
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A fresh connection is opened by CONN() on each login attempt, not held by this screen.
        connectionClass = new ConnectionClass();
        session = new SessionManager(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());

        inputEmail = findViewById(R.id.inputEmail);
        inputPassword = findViewById(R.id.inputPassword);
        edtlanguage = findViewById(R.id.edtlanguage);
        btnLogin = findViewById(R.id.btnLogin);
        btnLinkToForgetScreen = findViewById(R.id.btnLinkToForgetScreen);

        edtlanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text other than "English" becomes "English", and "English" becomes "Arabic".
                // So one tap from the default switches to Arabic.
                edtlanguage.setText(edtlanguage.getText().toString().equals("English") ? "Arabic" : "English");
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs a new task; the "" argument is not read by doInBackground.
                new DoLogin().execute("");
            }
        });
        btnLinkToForgetScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Forget.class));
            }
        });
    }

    public class DoLogin extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;
        /**
         * These initializers run when the task is constructed on the UI thread at click time, so
         * the background step works on a snapshot of the fields.
         */
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            // The dialog is modal and indeterminate, and stays until onPostExecute dismisses it.
            progress = ProgressDialog.show(LoginActivity.this, "Login", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Blank input (after trimming) returns at once without opening a connection, for
            // example a password of only spaces.
            if (email.equals("") || password.equals("")) {
                msg = "Please enter Email and Password";
                return msg;
            }
            try {
                Connection con = connectionClass.CONN();
                // CONN() logs its error and returns null when the driver or the login fails.
                if (con == null) {
                    msg = "Error in connection with SQL server";
                } else {
                    // The email and password are bound as parameters, not joined into the SQL
                    // text.
                    String query = "select Id, username, enduser, reseller, hotspotuser, stopuser, firstname, system1id from tbl_users where emailaddress = ? and password = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, email);
                    stmt.setString(2, password);
                    ResultSet rs = stmt.executeQuery();
                    // Only the first matching row is used.
                    if (rs.next()) {
                        // The trims would throw on a NULL column. The catch below then turns that
                        // into "Exceptions", and the login fails.
                        edtaccountid = rs.getString("Id").trim();
                        edtuserid = rs.getString("username").trim();
                        proenduser = rs.getString("enduser").trim();
                        proresller = rs.getString("reseller").trim();
                        prohotspotuser = rs.getString("hotspotuser").trim();
                        prostopuser = rs.getString("stopuser").trim();
                        profullname = rs.getString("firstname").trim();
                        tvsystem1id = rs.getString("system1id").trim();
                        // addUser replaces whatever user the local table held, so it always stores
                        // this login.
                        db.addUser(profullname, email, edtaccountid);
                        msg = "Login successful";
                        isSuccess = true;
                    } else {
                        msg = "Invalid Email or Password";
                    }
                    con.close();
                }
            } catch (Exception ex) {
                // Any SQL or runtime error gives the message "Exceptions", and isSuccess stays
                // false.
                msg = "Exceptions";
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String r) {
            progress.dismiss();
            // The toast shows whatever message doInBackground returned: success, blank input,
            // connection error, no match or exception.
            Toast.makeText(LoginActivity.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // The session flag is set only on success. A failed attempt leaves the earlier
                // value untouched.
                session.setLogin(true);
                startActivity(new Intent(LoginActivity.this, MainDisplay.class));
            }
        }
    }
}
