/*
 * Sells one prepaid voucher of the category picked on the previous screen, then shows it, prints
 * it on a Bluetooth receipt printer, copies it to the clipboard or emails it. A purchase runs as a
 * chain of AsyncTasks that talk to the voucher table over JDBC: getserialnumber picks a free row,
 * Tempupdate reserves it for this device, checkifidbelongtome confirms the reservation and
 * Updatedatabase marks it bought, after which the counters, balance and receipt are refreshed. The
 * tasks pass data to each other through TextViews such as txtserialnumberid, txtserial,
 * txtcardcode and lclime, not through parameters. Static fields of LoginActivity and
 * ResiVoucherCategory must already be filled before this activity is created, because field
 * initializers and onCreate read them directly.
 */
package com.pelbetia.pygma.smartnet;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.Functions;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.zj.btsdk.BluetoothService;
import com.zj.btsdk.PrintPic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Resivoucherview extends Activity {

    ProgressBar pbbar;
    /**
     * These views are also the data carriers of the purchase chain: txtserialnumberid holds the
     * row id, txtserial the full code, txtcardcode the card serial, and txtbalance and tvtlimit
     * the figures that the buy check parses.
     */
    TextView txtserial,txtcardcode,tvserialnumberid,tvserial,tvcardcode,lvlcount,tvtlimit,txtbalance,txtproductid,tvlogin,subject,txtproductname,txtserialnumberid;
    Button btnadd,btnprint;
    String IMEINumber;
    EditText edtemailaddress;
    TextView lclcustomeracct,lclcustomername,lcloroductid;
    Button btnsendsms,btnemail;
    /**
     * Both values are read from LoginActivity statics when the activity object is constructed, so
     * those statics must be non-null by then or construction throws a NullPointerException.
     */
    String customeracct = LoginActivity.edtaccountid.trim();
    String customername = LoginActivity.edtuserid.trim();
    Button btnSearch;
    TextView lclime;
    ImageView imageView2;
    Integer num1,num2,sum;
    /**
     * Holds the last voucher code that was copied to the clipboard; being static, it outlives this
     * activity instance.
     */
    static String vedionametouse;
    static String smsmessgebody;
    MediaPlayer player;

    ConnectionClass connectionClass;

    /**
     * Request codes that let onActivityResult tell the printer picker result apart from the
     * Bluetooth enable prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Receives state messages from BluetoothService; created in onCreate before the service, which
     * is given this handler.
     */
    Handler mHandler;
    BluetoothService mService = null;
    BluetoothDevice con_dev = null;

    private SessionManager session;
    private DatabaseHandler db;
    /**
     * Local user record; its "name" entry feeds the reseller welcome text in Balance.
     */
    private HashMap<String, String> user = new HashMap<>();
    private ProgressDialog pDialog;

    /**
     * Request code for the READ_PHONE_STATE permission prompt, checked again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resi_voucher_view);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until resendCode's success or error listener
        // dismisses it.
        pDialog.setCancelable(false);

        // Local database handler
        db = new DatabaseHandler(getApplicationContext());

        // Fetching user details
        user = db.getUserDetails();

        session = new SessionManager(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Only the connected state enables btnadd and a lost connection disables it; the other
        // states merely log. Visibility of btnadd is controlled separately by getcount.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Bluetooth state changed
                    case BluetoothService.MESSAGE_STATE_CHANGE:
                        switch (msg.arg1) {
                            case BluetoothService.STATE_NONE:
                            case BluetoothService.STATE_LISTEN:
                                Log.d("Bluetooth", "Waiting for connection.....");
                                break;
                            case BluetoothService.STATE_CONNECTING:
                                Log.d("Bluetooth", "Connecting.....");
                                break;
                            case BluetoothService.STATE_CONNECTED:
                                Toast.makeText(getApplicationContext(),"Connect successful", Toast.LENGTH_SHORT).show();
                                btnadd.setEnabled(true);
                                break;
                        }
                        break;
                    // Connection lost
                    case BluetoothService.MESSAGE_CONNECTION_LOST:
                        Toast.makeText(getApplicationContext(),"Device connection was lost", Toast.LENGTH_SHORT).show();
                        btnadd.setEnabled(false);
                        break;
                    // Unable to connect
                    case BluetoothService.MESSAGE_UNABLE_CONNECT:
                        Toast.makeText(getApplicationContext(),"Unable to connect device", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // The handler must exist before this line, since the service reports its connection states
        // through it.
        mService = new BluetoothService(this, mHandler);
        if (!mService.isAvailable()) {
            Toast.makeText(this, "Bluetooth is not available",Toast.LENGTH_LONG).show();
            // finish() only schedules the close; the rest of onCreate still runs in this call.
            finish();
        }

        // Session manager
        session = new SessionManager(getApplicationContext());

        // Check if user is already logged in or not
        session.isLoggedIn();

        // CONN() supplies the JDBC connections used by every task below; each task checks for a
        // null connection before using it.
        connectionClass = new ConnectionClass();

        txtserial = findViewById(R.id.txtserial);
        txtcardcode = findViewById(R.id.txtcardcode);
        txtserialnumberid = findViewById(R.id.txtserialnumberid);
        tvserialnumberid = findViewById(R.id.tvserialnumberid);
        tvserial = findViewById(R.id.tvserial);
        tvcardcode = findViewById(R.id.tvcardcode);
        lvlcount = findViewById(R.id.lvlcount);
        tvtlimit = findViewById(R.id.tvtlimit);
        edtemailaddress = findViewById(R.id.edtemailaddress);
        txtbalance = findViewById(R.id.txtbalance);
        txtproductid = findViewById(R.id.txtproductid);
        tvlogin = findViewById(R.id.tvlogin);
        subject = findViewById(R.id.subject);
        txtproductname = findViewById(R.id.txtproductname);

        pbbar = findViewById(R.id.pbbar);

        player = MediaPlayer.create(this, R.raw.wait);

        btnadd = findViewById(R.id.btnadd);
        btnprint = findViewById(R.id.btnprint);
        btnSearch = findViewById(R.id.btnSearch);
        btnsendsms = findViewById(R.id.btnsendsms);
        btnemail = findViewById(R.id.btnemail);

        lclcustomeracct = findViewById(R.id.lclcustomeracct);
        lclcustomername = findViewById(R.id.lclcustomername);
        lcloroductid = findViewById(R.id.lcloroductid);
        lclime = findViewById(R.id.lclime);

        imageView2 = findViewById(R.id.imageView2);

        // Print stays disabled until Updatedatabase completes a purchase and enables it.
        btnprint.setEnabled(false);

        // Shows the category id chosen earlier; the same static is used as cardtype in every
        // voucher query.
        lcloroductid.setText(ResiVoucherCategory.residcatmessage.trim());

        lclcustomeracct.setText(customeracct);

        lclcustomername.setText(customername);

        // Prefills the email box from the login screen's email field.
        edtemailaddress.setText(LoginActivity.inputEmail.getText().toString().trim());

        btnprint.setEnabled(false);

        // Device identifier
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);

        // Without the permission, onCreate requests it and returns, so the print, copy, email and
        // back listeners and the product name are not set in this pass; a grant recreates the
        // activity to run this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // We don't have the READ_PHONE_STATE permission so ask
            // the user to grant us the permission.

            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE);
            return;
        } else {

            // Uses the secure ANDROID_ID as the device id; the "" prefix turns a null result into
            // the text "null". lclime then carries this id into the reserve, confirm and purchase
            // queries.
            IMEINumber = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            lclime.setText(IMEINumber);

            // getcount shows or hides btnadd based on stock, and lang2 loads the button and label
            // texts in the user's language.
            new getcount().execute("");
            new lang2().execute("");

            btnadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The refresh started here finishes later, so the check below reads the
                    // balance and limit already shown on screen.
                    new Balance().execute("");
                    // Non-numeric text in these views makes parseDouble throw
                    // NumberFormatException.
                    double balance = Double.parseDouble(txtbalance.getText().toString());
                    double limit = Double.parseDouble(tvtlimit.getText().toString());
                    // Balance is treated as negative when money is owed. Example: balance -20,
                    // limit 100, card value 50 gives owed 20 and 20 + 50 = 70, which is within
                    // 100, so the purchase goes ahead; with balance -60 the sum 110 exceeds the
                    // limit and nothing happens.
                    double owed = -1.0 * balance;
                    double cardvalue = Double.parseDouble(ResiVoucherCategory.residcatcardvaluemessage);
                    if (limit >= (owed + cardvalue)) {
                        player.start();
                        txtserial.setVisibility(View.GONE);
                        txtcardcode.setVisibility(View.GONE);
                        // Hides the previous voucher and resets the id before a new row is
                        // fetched, so nothing stale is shown while the chain runs.
                        txtserialnumberid.setText("0");
                        new getserialnumber().execute("");
                        // Disabling prevents a second purchase from starting; every failure branch
                        // of the chain and the success branch of Updatedatabase enable it again.
                        btnadd.setEnabled(false);
                    }
                }
            });
        }

        btnprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Printdata().execute("");
            }
        });

        btnsendsms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the shown voucher code to the clipboard under the label "voucher" and
                // echoes it in a toast.
                vedionametouse = txtserial.getText().toString().trim();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("voucher", vedionametouse);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Resivoucherview.this,vedionametouse, Toast.LENGTH_SHORT).show();
            }
        });

        btnemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the typed address, the profile name, the voucher code and the category's
                // card value to the email endpoint.
                String email = edtemailaddress.getText().toString().trim();
                String name = LoginActivity.profullname.trim();
                String snumber = txtserial.getText().toString().trim();
                String cardprice = ResiVoucherCategory.residcatcardvaluemessage;

                resendCode(email,name,snumber,cardprice);
            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP removes the activities above MainDisplay on the way back, and the
                // session is marked logged in.
                Intent i = new Intent(Resivoucherview.this, MainDisplay.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                session.setLogin(true);
            }
        });

        // Set at the end of onCreate, so it is skipped when the permission branch returns early.
        txtproductname.setText(ResiVoucherCategory.residcatvouchername);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty result array means the prompt was cancelled, which counts as denied here.
            case REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted.", Toast.LENGTH_SHORT).show();
                    // Recreating reruns onCreate, which now takes the granted branch and wires up
                    // the purchase button.
                    recreate();
                } else {
                    Toast.makeText(this, "Permission denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //开启Bluetooth
    public void onStart() {
        super.onStart();

        // If Bluetooth is off, the system prompt is shown; a refusal reaches onActivityResult with
        // REQUEST_ENABLE_BT and closes the activity.
        if (!mService.isBTopen()) {
            Intent ienble = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(ienble, REQUEST_ENABLE_BT);
        }
        try
        {
            // Rebinds the search button on each start so it opens the device list through
            // ClickEvent.
            btnSearch = this.findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new ClickEvent());
        }catch (Exception ex)
        {
            Log.e("Error", ex.getMessage());
        }
    }


    protected void onDestroy() {
        super.onDestroy();

        // Stops the printer service when the activity goes away; the field is cleared afterwards
        // either way.
        if (mService != null)
            mService.stop();
        mService = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (REQUEST_CONNECT_DEVICE):
                if (resultCode == Activity.RESULT_OK) {
                    // DeviceListActivity returns the chosen printer's MAC address in its extras;
                    // the connect result comes back asynchronously through mHandler.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    con_dev = mService.getDevByMac(address);

                    mService.connect(con_dev);
                }
                break;
            // Any result other than RESULT_OK from the enable prompt closes the activity, since
            // printing needs Bluetooth.
            case (REQUEST_ENABLE_BT):
                if (resultCode == Activity.RESULT_OK) {

                    Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG).show();

                } else {
                    // User did not enable Bluetooth or an error occurred
                    finish();
                }
        }
    }

    /** Button监听事件* */
    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Only the search button is handled; clicks from any other view are ignored.
            if (arg0 == btnSearch) {
                Intent serverIntent = new Intent(Resivoucherview.this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        }
    }

    private void printImage() {
        byte[] sendData = null;
        // Draws the image file at the fixed path onto a canvas of the given width and sends the
        // rendered bytes to the printer.
        PrintPic pg = new PrintPic();
        pg.initCanvas(384);
        pg.initPaint();
        pg.drawImage(0,0,"/mnt/sdcard/icon.jpg");
        sendData = pg.printDraw();
        mService.write(sendData);   //打印byte流数据
    }

    /**
     * Function to resend voucher code
     * */
    private void resendCode(final String email, final String name, final String snumber, final String cardprice) {
        // Tag for the request
        String tag_string_req = "req_r_voucher";

        // The dialog is shown before the request is queued and hidden in both the success and
        // error listeners.
        pDialog.setMessage("Resending code ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Functions.R_VOUCHER_EMAIL_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(MyApplication.TAG, "Resend Code Response: " + response);
                hideDialog();

                try {
                    // The server replies with JSON whose boolean "error" field decides which toast
                    // appears; a body that is not JSON falls to the JSONException branch.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Voucher Code successfully sent to your email!", Toast.LENGTH_LONG).show();

                    } else {
                        // Error in sending code
                        Toast.makeText(getApplicationContext(), "Code sending failed!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures arrive here; the Volley error message is shown as is
                // and may be empty.
                Log.e(MyApplication.TAG, "Resend Code Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // Sent as form fields; "tag" tells the endpoint which action is requested.
                params.put("tag", "r_voucher");
                params.put("email", email);
                params.put("name", name);
                params.put("snumber", snumber);
                params.put("cardprice", cardprice);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Matches the form encoding that Volley uses for getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    private void showDialog() {
        // The guard keeps show from being called on a dialog that is already visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The guard keeps dismiss from being called on a dialog that is already hidden.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen, returning to whatever activity is below it.
        finish();
    }



    /**
     * Refreshes the balance and credit limit views from the balances table for the logged-in
     * account. doInBackground only sets isSuccess, so the query itself runs in onPostExecute, on
     * the main thread.
     */
    public class Balance extends AsyncTask<String,String,String>
    {
        String msg = "";
        Boolean isSuccess = false;
        @Override
        protected void onPostExecute(String r) {

            if(isSuccess)
            {

                Connection con = connectionClass.CONN();
                PreparedStatement st = null;
                try
                {
                    if (con != null)
                    {
                        // One row per account, matched on the account id typed at login.
                        st = con.prepareStatement("select * from balances where Id = ? ");
                        st.setString(1, LoginActivity.edtaccountid);
                    }
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }

                ResultSet rs = null;
                try
                {
                    if (st != null) rs = st.executeQuery();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    while (rs != null && rs.next())
                    {
                        // Views are updated only when the reseller flag is "1"; for other users
                        // the balance and limit views keep their previous text.
                        if(LoginActivity.proresller.trim().equals("1")) {
                            subject.setText(rs.getString(4));
                            // value2 captures column 4 before subject is overwritten with the
                            // summary message, which the following lines depend on.
                            String value2 = subject.getText().toString();

                            String value3 = rs.getString(7);
                            // parseFloat throws when column 7 is not numeric; the catch below then
                            // leaves the views as they were before this row.
                            float value3float = Float.parseFloat(value3);

                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            txtbalance.setText(subject.getText().toString());
                            // Column 4 goes to txtbalance and column 7 to tvtlimit, the two views
                            // that the buy button parses.
                            tvtlimit.setText(value3);
                            subject.setText("Your Balance is :" + value2 + " LYD Limit:" + value3 + " LYD");
                        }
                    }
                    con.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The welcome text needs both the stop-user and reseller flags to be "1".
                if (LoginActivity.prostopuser.trim().equals("1") && LoginActivity.proresller.trim().equals("1")) {
                    tvlogin.setText("Welcome Reseller: " + user.get("name"));
                }
            }

        }



        @Override
        protected String doInBackground(String... params) {

            isSuccess = true;
            msg = "Exceptions";

            return msg;
        }
    }

    /**
     * Sends the receipt text to the connected printer, reading the voucher fields from the views,
     * so it must run after getserialnumber has filled them.
     */
    public class Printdata extends AsyncTask<String,String,String>
    {
        String msg = "";
        Boolean isSuccess = false;
        @Override
        protected void onPostExecute(String r) {

                String strLang = getString(R.string.strLang);

                // Receipt Number
                String values1 = txtserialnumberid.getText().toString().trim();
                // Date and time
                String currentDateandTime = DateFormat.getDateTimeInstance().format(new Date());

                // Three-byte command written to the printer before the text lines; cmd[2] starts
                // at 0, so the AND mask leaves it 0 (0 & 0xEF = 0).
                byte[] cmd = new byte[3];
                cmd[0] = 0x1b;
                cmd[1] = 0x21;

                cmd[2] &= 0xEF;
                mService.write(cmd);
                // The second argument is the charset passed to sendMessage; the header lines use
                // "GBK" and the body lines an empty string.
                mService.sendMessage("Acme Telecom", "GBK");
                mService.sendMessage("Recharge Service", "GBK");
                mService.sendMessage("       Tel - 55501234\n", "GBK");
                mService.sendMessage("------------------------", "");
                cmd[2] |= 0x10;
                mService.sendMessage("Customer Name : "+customername, "");
                mService.sendMessage("Customer Acct : "+customeracct, "");
                mService.sendMessage("------------------------", "");
                mService.sendMessage("Receipt No : "+txtserialnumberid.getText().toString(), "");
                mService.sendMessage("Currency : US DOLLars", "");
                mService.sendMessage("------------------------", "");
                mService.sendMessage("Date"+currentDateandTime, "");
                mService.sendMessage("Card Number   ", "");
                // Prints the card serial from column 2 and the full code from column 5 of the
                // purchased row.
                mService.sendMessage("Srl: "+txtcardcode.getText().toString(), "");
                mService.sendMessage("     "+txtserial.getText().toString(), "");
                mService.sendMessage("------------------------", "");
                mService.sendMessage("Thank you for using our service", "");
                mService.sendMessage("", "GBK");
        }

        @Override
        protected String doInBackground(String... params) {

            return msg;
        }
    }


    /**
     * Counts unsold, unreserved vouchers for this partner and card type, and hides btnadd when
     * none are left.
     */
    public class getcount extends AsyncTask<String,String,String>
    {
        String msg = "";
        String prosystem1id = LoginActivity.tvsystem1id.trim();
        String procardtype = ResiVoucherCategory.residcatmessage.trim();
        Boolean isSuccess = false;
        @Override
        protected void onPostExecute(String r) {
            // r is the empty msg from doInBackground, so this toast is blank.
            Toast.makeText(Resivoucherview.this,r,Toast.LENGTH_SHORT).show();

            Connection con = connectionClass.CONN();
            if (con == null) return;
            PreparedStatement st = null;
            try
            {
                // A voucher counts as available only while it is active, has x1 = 0 and x2 = 0,
                // and has androidid '0'; the same filter is used when picking one.
                st = con.prepareStatement("select COUNT(id) from [tbl_resid_vouchers] where [status] = 'active' and [partnetid] = ? and [cardtype] = ?  and [x1] = 0 and [x2] = 0 and androidid = '0'");
                st.setString(1, prosystem1id);
                st.setString(2, procardtype);
            }
            catch (SQLException e)
            {
                return;
            }

            ResultSet rs = null;
            try
            {
               // If the prepare step threw, the method has already returned, so st is non-null
               // here.
               rs = st.executeQuery();
            }
            catch (SQLException e)
            {
                return;
            }
            try
            {
                while (rs.next())
                {
                    lvlcount.setText(rs.getString(1).trim());
                    isSuccess = true;
                    // Compares against the text "0" as returned by COUNT; any other count shows
                    // the button.
                    if (lvlcount.getText().toString().equals("0")) {
                        btnadd.setVisibility(View.INVISIBLE);
                    }else
                    {
                        btnadd.setVisibility(View.VISIBLE);
                    }
                }
                con.close();
            }
            catch (SQLException e)
            {
            }
        }

        @Override
        protected String doInBackground(String... params) {

            return msg;
        }
    }

    /**
     * Picks a candidate voucher matching the availability filter and writes its id, code and
     * serial into the views, then starts Tempupdate to reserve it.
     */
    public class getserialnumber extends AsyncTask<String,String,String>
    {
        String msg = "";
        String prosystem1id = LoginActivity.tvsystem1id.trim();
        String procardtype = ResiVoucherCategory.residcatmessage.trim();
        Boolean isSuccess = false;
        @Override
        protected void onPostExecute(String r) {
            Toast.makeText(Resivoucherview.this,r,Toast.LENGTH_SHORT).show();

            Connection con = connectionClass.CONN();
            PreparedStatement st = null;
            try
            {
                // The filter matches the one in getcount, so a row found here is one the counter
                // included.
                if (con != null) st = con.prepareStatement("select * from [tbl_resid_vouchers] where [status] = 'active' and [partnetid] = ? and [cardtype] = ?  and [x1] = 0 and [x2] = 0 and androidid = '0'");
                if (st != null)
                {
                    st.setString(1, prosystem1id);
                    st.setString(2, procardtype);
                }
            }
            catch (SQLException e)
            {
            }

            ResultSet rs = null;
            try
            {
                if (st != null) rs = st.executeQuery();
            }
            catch (SQLException e)
            {
            }
            // A null result set covers both a failed connection and a failed query, and re-enables
            // the buy button.
            if (rs == null)
            {
                Toast.makeText(Resivoucherview.this,"Error in connection with SQL server",Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
                return;
            }
            try
            {
                // Every matching row overwrites the views, so the last row returned is the one
                // that gets reserved.
                while (rs.next())
                {
                    // Columns used: 1 is the row id, 2 the card serial and 5 the full code;
                    // Tempupdate and the receipt rely on this mapping.
                    txtserial.setText(rs.getString(5).trim());
                    txtserialnumberid.setText(rs.getString(1).trim());
                    txtcardcode.setText(rs.getString(2).trim());
                    isSuccess = true;
                }
                con.close();
            }
            catch (SQLException e)
            {
            }


            // isSuccess is set only when at least one row was read, so an empty table ends the
            // chain with a message.
            if(isSuccess)
            {
                new Tempupdate().execute("");
            }else
            {
                Toast.makeText(Resivoucherview.this,"No voucher available",Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            return msg;
        }
    }


    /**
     * Reserves the chosen voucher for this device by setting x1 = 1 and androidid. The field
     * initializers copy the view texts when execute is called, so the views must already hold the
     * row from getserialnumber.
     */
    public class Tempupdate extends AsyncTask<String,String,String>
    {
        String serialid = txtserialnumberid.getText().toString().trim();
        String serialnumber = txtserial.getText().toString().trim();
        String andid = lclime.getText().toString().trim();
        String msg = "";
        Boolean isSuccess = false;
        @Override
        protected void onPostExecute(String r) {
            Toast.makeText(Resivoucherview.this,r,Toast.LENGTH_SHORT).show();
            // Success leads to confirmation. A non-empty r means an exception occurred, so the
            // chain stops. An empty r with no success means zero rows were updated, and another
            // row is picked.
            if(isSuccess)
            {
                new checkifidbelongtome().execute("");
            }else if (!r.equals(""))
            {
                btnadd.setEnabled(true);
            }else
            {
                // Example: if another device reserved the row first, the update matches 0 rows,
                // the id resets to "0" and getserialnumber runs again; this repeats until a
                // reservation succeeds or no voucher is left.
                txtserialnumberid.setText("0");
                new getserialnumber().execute("");
            }
        }



        @Override
        protected String doInBackground(String... params) {

            try
            {
                Connection con = connectionClass.CONN();
                if (con != null)
                {
                    // Reserve the voucher for this device
                    String sql = "Update [tbl_resid_vouchers] set  [x1]= 1, androidid = ?  where id= ? and [full_code] = ? and [x1]= 0 ";
                    PreparedStatement preparedStatement = con.prepareStatement(sql);
                    preparedStatement.setString(1, andid);
                    preparedStatement.setString(2, serialid);
                    preparedStatement.setString(3, serialnumber);
                    // Stays false when the connection is null, so the result is the retry branch
                    // rather than the error branch.
                    isSuccess = preparedStatement.executeUpdate() > 0;
                    con.close();

                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                msg = "Error in connection with SQL server";
            }

            return msg;
        }
    }
    /**
     * Reads the row back to confirm that it is reserved (x1 = 1, x2 = 0) under this device's id
     * before it is sold.
     */
    public class checkifidbelongtome extends AsyncTask<String,String,String>
    {
        String msg = "";
        Boolean isSuccess = false;
        String serialid = txtserialnumberid.getText().toString().trim();
        String prosystem1id = LoginActivity.tvsystem1id.trim();
        String procardtype = ResiVoucherCategory.residcatmessage.trim();
        String andid = lclime.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            // The progress bar is visible while the check query runs and is hidden first thing in
            // onPostExecute.
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(Resivoucherview.this,r,Toast.LENGTH_SHORT).show();
            if(isSuccess)
            {
                // Confirmed ownership proceeds to mark the voucher as purchased.
                new Updatedatabase().execute("");
            }else if (!r.equals(""))
            {
                // A non-empty r comes from a null connection or an exception, so the chain stops
                // and the button is re-enabled.
                btnadd.setEnabled(true);
            }else
            {
                try
                {
                    Connection con = connectionClass.CONN();
                    if (con != null)
                    {
                        // Mark the voucher as conflicting
                        String sql = "Update tbl_resid_vouchers set conflict = 1  where id = ? and  partnetid = ? and cardtype = ? and androidid = ? ";
                        PreparedStatement preparedStatement = con.prepareStatement(sql);
                        preparedStatement.setString(1, serialid);
                        preparedStatement.setString(2, prosystem1id);
                        preparedStatement.setString(3, procardtype);
                        preparedStatement.setString(4, andid);
                        preparedStatement.executeUpdate();
                        con.close();

                        isSuccess=true;


                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                }

                // Resetting the id and fetching again repeats the reserve and confirm cycle with a
                // new candidate.
                txtserialnumberid.setText("0");
                new getserialnumber().execute("");
            }
        }



        @Override
        protected String doInBackground(String... params) {

            try
            {
                Connection con = connectionClass.CONN();
                if (con == null)
                {
                    msg = "Error in connection with SQL server";
                }
                else
                {

                    // All four keys must match, so a row reserved by another device or already
                    // sold (x2 set) fails the check.
                    String query = "select * from tbl_resid_vouchers where x1 = 1 and x2 = 0 and id = ? and  partnetid = ? and cardtype = ? and androidid = ? ";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, serialid);
                    stmt.setString(2, prosystem1id);
                    stmt.setString(3, procardtype);
                    stmt.setString(4, andid);
                    ResultSet rs = stmt.executeQuery();
                    // Only the existence of a row matters; none of its columns are read.
                    if(rs.next())
                    {
                        isSuccess=true;
                    }
                    else
                    {
                        isSuccess=false;
                    }
                    con.close();
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                msg = "Error in connection with SQL server";
            }
            return msg;
        }
    }

    /**
     * Marks the reserved voucher as sold to this account and then refreshes the screen and prints
     * the receipt. The id and device id are copied from the views when execute is called.
     */
    public class Updatedatabase extends AsyncTask<String,String,String>
    {
        String msg = "";
        Boolean isSuccess = false;
        /**
         * Always true; String.valueOf turns it into the text "true", which is bound to x2.
         */
        Boolean isSuccess1 = true;
        String idd = txtserialnumberid.getText().toString().trim();
        String prosystem1id = LoginActivity.tvsystem1id.trim();
        String prosystem2id = LoginActivity.edtaccountid.trim();
        String procardtype = ResiVoucherCategory.residcatmessage.trim();
        String andid = lclime.getText().toString().trim();

        @Override
        protected void onPostExecute(String r) {
            Toast.makeText(Resivoucherview.this,r,Toast.LENGTH_SHORT).show();
            if(isSuccess)
            {
                // On success, the stock count and balance are refreshed, the voucher is shown and
                // printed, and both buttons are enabled.
                new getcount().execute("");
                new Balance().execute("");

                txtserial.setVisibility(View.VISIBLE);
                txtcardcode.setVisibility(View.VISIBLE);
                new Printdata().execute("");

                btnadd.setEnabled(true);
                btnprint.setEnabled(true);
            }else
            {
                btnadd.setEnabled(true);
            }
        }



        @Override
        protected String doInBackground(String... params) {

            try
            {
                Connection con = connectionClass.CONN();
                if (con == null)
                {
                    msg = "Error in connection with SQL server";
                }
                else
                {


                    // Purchase date as text in month/day/year form with two-, two- and four-digit
                    // parts, built with the English locale so the digits do not depend on the
                    // device language.
                    String currentDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());


                    // Mark the voucher as purchased
                    String sql = "Update tbl_resid_vouchers set  x2= ?, purchasedate= ?, system2id= ? where id = ? and   partnetid = ? and cardtype = ? and androidid = ? ";
                    PreparedStatement preparedStatement = con.prepareStatement(sql);
                    preparedStatement.setString(1, String.valueOf(isSuccess1));
                    preparedStatement.setString(2, currentDate);
                    preparedStatement.setString(3, prosystem2id);
                    preparedStatement.setString(4, idd);
                    preparedStatement.setString(5, prosystem1id);
                    preparedStatement.setString(6, procardtype);
                    preparedStatement.setString(7, andid);
                    preparedStatement.executeUpdate();
                    con.close();

                    // Set after the update regardless of how many rows it changed.
                    isSuccess=true;

                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                msg = "Error in connection with SQL server";
            }

            return msg;
        }
    }

    /**
     * Loads localized labels from tbl_labels by row id and applies column 2 for English or column
     * 3 for Arabic, chosen by the login screen's language field; any other language leaves the
     * layout texts. The queries run in onPostExecute on the main thread.
     */
    public class lang2 extends AsyncTask<String,String,String>
    {
        String msg = "";

        @Override
        protected void onPostExecute(String r) {

            Connection  con = connectionClass.CONN();
            if (con == null) return;
            Statement st = null;
            try
            {
                // A single Statement is reused for every label query; under JDBC, running a new
                // query on it closes the previous ResultSet, so each one is read fully before the
                // next runs.
                st = con.createStatement();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                return;
            }

            ResultSet rs = null;



            try
            {
                // Row 16 is the search button label.
                rs = st.executeQuery("select * from tbl_labels where Id = 16 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                return;
            }

            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        btnSearch.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        btnSearch.setText(rs.getString(3).trim());
                    }



                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            try
            {
                // Row 13 is the print button label.
                rs = st.executeQuery("select * from tbl_labels where Id = 13 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        btnprint.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        btnprint.setText(rs.getString(3).trim());
                    }



                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            try
            {
                // Row 12 is the buy button label.
                rs = st.executeQuery("select * from tbl_labels where Id = 12 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        btnadd.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        btnadd.setText(rs.getString(3).trim());
                    }



                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            try
            {
                // Row 15 is read but no view is changed for either language.
                rs = st.executeQuery("select * from tbl_labels where Id = 15 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                    }



                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            try
            {
                // Row 14 is the email button label.
                rs = st.executeQuery("select * from tbl_labels where Id = 14 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        btnemail.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        btnemail.setText(rs.getString(3).trim());
                    }



                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            try
            {
                // Row 27 becomes the hint of the email box, not its text.
                rs = st.executeQuery("select * from tbl_labels where Id = 27 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        edtemailaddress.setHint(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        edtemailaddress.setHint(rs.getString(3).trim());
                    }



                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                // Rows 42, 41 and 43 label the id, code and serial captions shown next to the
                // voucher fields.
                rs = st.executeQuery("select * from tbl_labels where Id = 42 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        tvserialnumberid.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        tvserialnumberid.setText(rs.getString(3).trim());
                    }

                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                rs = st.executeQuery("select * from tbl_labels where Id = 41 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        tvserial.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        tvserial.setText(rs.getString(3).trim());
                    }

                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                rs = st.executeQuery("select * from tbl_labels where Id = 43 ");
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                while (rs.next())
                {

                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")){
                        tvcardcode.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        tvcardcode.setText(rs.getString(3).trim());
                    }

                }
                // The connection is closed only after the last label query has been read.
                con.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }


        }



        @Override
        protected String doInBackground(String... params) {

            return msg;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance and limit each time the activity comes to the foreground,
        // including right after onCreate, so the buy check starts from current figures.
        new Balance().execute("");
    }

}
