/*
 * Sells hotspot cards from a pool of rows in a remote SQL database. The screen shows the
 * customer's balance. A sale finds a free card row, reserves it for this account and device,
 * confirms the reservation and marks the row sold, then prints the serial and card code on a
 * Bluetooth printer; the serial can also go out by SMS or email. Each sale step is an AsyncTask
 * whose onPostExecute starts the next one, and the row Id, serial and card code pass between steps
 * through the TextViews txtserialnumberid, txtserial and txtcardcode. btnadd's enabled state keeps
 * one sale running at a time: it is disabled when a sale starts and re-enabled at each end of the
 * chain.
 */
package com.pelbetia.pygma.smartnet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

import com.pelbetia.pygma.smartnet.MainHelpers.GMailSender;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.zj.btsdk.BluetoothService;
import com.zj.btsdk.PrintPic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Hotspotproductsales extends Activity {
    ConnectionClass connectionClass;
    Button btnadd,btnemail,btnprint,btnsendsms,btnSearch;
    /**
     * The lcl views lclcustomeracct, lclcustomername and lclime are where the sale tasks read back
     * the account, name and device id that they bind as query parameters.
     */
    TextView txtserial,txtcardcode,txtserialnumberid,tvserialnumberid,tvserial,tvcardcode,txtbalance,tvlogin,subject,txtproductid,lclcustomeracct,lclcustomername,lclime,lcloroductid;
    EditText edtemailaddress,edtdate;
    ProgressBar pbbar;
    MediaPlayer player;

    ImageView imageView2;

    String IMEINumber;
    /**
     * Copied from LoginActivity's static fields when the activity object is constructed, so this
     * instance does not see later changes to them; customeracct is the key for the balances lookup
     * in Balance.
     */
    String customeracct = LoginActivity.edtaccountid.trim();
    String customername = LoginActivity.edtuserid.trim();
    // User session manager
    private SessionManager session;

    private HashMap<String, String> user = new HashMap<String, String>();

    // SQLite database handler
    private DatabaseHandler db;

    private ProgressDialog pDialog;

    /**
     * Request code for READ_PHONE_STATE; onRequestPermissionsResult reacts only to this value.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Request code for the system enable-Bluetooth dialog, started in onStart and handled in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;

    static String smsmessgebody;




    /**
     * Receives state messages from the BluetoothService built with this handler in onCreate. A
     * successful connection enables btnadd and a lost connection disables it, so starting a sale
     * also depends on the printer link.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    // connection state changed
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Connect successful", Toast.LENGTH_SHORT).show();
                            btnadd.setEnabled(true);
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("Bluetooth", "Connecting.....");
                            break;
                        // STATE_NONE falls through to STATE_LISTEN, and both only log.
                        case BluetoothService.STATE_NONE:
                        case BluetoothService.STATE_LISTEN:
                            Log.d("Bluetooth", "Waiting for connection.....");
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    btnadd.setEnabled(false);
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // Bluetooth printer service
    BluetoothService mService = null;
    /**
     * Set in onActivityResult from the MAC address picked in DeviceListActivity.
     */
    BluetoothDevice con_dev = null;



    /**
     * Creates the Bluetooth service and binds the views. Once READ_PHONE_STATE is granted, it also
     * reads the device id, loads the labels, attaches the click listeners and loads the balance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotspot_product_sale);

        // Must exist before the availability check below and before onStart, which calls isBTopen
        // on it.
        mService = new BluetoothService(this, mHandler);

        session = new SessionManager(getApplicationContext());

        session.isLoggedIn();




        // Close the screen when the device has no Bluetooth
        if (!mService.isAvailable()) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }





        connectionClass = new ConnectionClass();

        txtserial = findViewById(R.id.txtserial);
        txtcardcode = findViewById(R.id.txtcardcode);
        txtserialnumberid = findViewById(R.id.txtserialnumberid);
        tvserialnumberid = findViewById(R.id.tvserialnumberid);
        tvserial = findViewById(R.id.tvserial);
        tvcardcode = findViewById(R.id.tvcardcode);
        edtemailaddress = findViewById(R.id.edtemailaddress);

        txtbalance = findViewById(R.id.txtbalance);
        txtproductid = findViewById(R.id.txtproductid);
        tvlogin = findViewById(R.id.tvlogin);
        subject = findViewById(R.id.subject);

        pbbar = findViewById(R.id.pbbar);
        player = MediaPlayer.create(this,R.raw.wait);

        btnadd= findViewById(R.id.btnadd);
        btnprint= findViewById(R.id.btnprint);
        btnsendsms= findViewById(R.id.btnsendsms);
        btnemail= findViewById(R.id.btnemail);

        lclcustomeracct= findViewById(R.id.lclcustomeracct);
        lclcustomername= findViewById(R.id.lclcustomername);
        lcloroductid= findViewById(R.id.lcloroductid);
        lclime= findViewById(R.id.lclime);

        imageView2 = findViewById(R.id.imageView2);

        // Printing stays disabled until a sale completes in Updatedatabase.
        btnprint.setEnabled(false);

        lclcustomeracct.setText(customeracct);
        lclcustomername.setText(customername);


        // Android ID used as the device identifier
        TelephonyManager mngr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Without the permission the method returns here. IMEINumber is not set, the labels do not
        // load and no click listener is attached. On a grant, onRequestPermissionsResult recreates
        // the activity so that this method runs again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
            return ;
        }

        // The empty-string prefix turns a null ANDROID_ID into the text "null". This value, read
        // back from lclime, is written into hotspot.androidid when a row is reserved and must
        // match exactly in the later checks.
        IMEINumber = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        lclime.setText(IMEINumber);

        // Fetches the localized button and label text; see lang1.
        new lang1().execute("");

        btnadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                player.start();
                // Hides the previous sale's serial and card code; Updatedatabase shows them again
                // once the new card is sold.
                txtserial.setVisibility(View.GONE);
                txtcardcode.setVisibility(View.GONE);
                // Starts a refresh but does not wait for it, so the check below reads the balance
                // shown by the previous refresh.
                new Balance().execute("");

                // Example: the text "5.5" gives 5.5, which passes the rate of 1 and starts a sale.
                // The text "0.5" fails the check, so the click does nothing more and btnadd stays
                // enabled.
                double dbbalance = Double.parseDouble(txtbalance.getText().toString());
                double rate = 1;

                if (dbbalance >= rate)
                {
                    // Resets the shown row Id before getserialnumber fills it in.
                    txtserialnumberid.setText("0");
                    new getserialnumber().execute("");
                    // Disabled so that a second tap cannot start a parallel chain; each ending
                    // path of the chain re-enables it.
                    btnadd.setEnabled(false);
                }

            }
        });

        btnprint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Reprints the slip from whatever serial and card code the fields currently hold.
                new Printdata().execute("");
            }
        });

        btnsendsms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
// Passes the serial to SendSmsActivity through the static ProductSales.smsmessgebody.
ProductSales.smsmessgebody =txtserial.getText().toString();
                Intent intent = new Intent(Hotspotproductsales.this, SendSmsActivity.class);
                startActivity(intent);
            }
        });


        btnemail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
              sendMessage();
            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Hotspotproductsales.this,MainDisplay.class);
                // CLEAR_TOP returns to an existing MainDisplay instance and removes the activities
                // above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                session.setLogin(true);

            }
        });

        // Initial balance load, reached only once the permission is granted.
        new Balance().execute("");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        if (requestCode == REQUEST_CODE) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Permission granted.",
                        Toast.LENGTH_SHORT).show();
                // recreate() runs onCreate again, which now gets past the permission check.
                recreate();
            }
            else {
                // After a denial the screen keeps no click listeners, since onCreate returned
                // early.
                Toast.makeText(this, "Permission denied.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the current serial by email on a separate thread; the recipient address is read from
     * edtemailaddress when the thread runs. The dialog is dismissed on both paths, and a failure
     * only logs and shows a toast through runOnUiThread.
     */
    private void sendMessage(){
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Sending Email");
        dialog.setMessage("Please wait");
        dialog.show();
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GMailSender sender = new GMailSender("sender@mail.example", "YOUR_EMAIL_PASSWORD");
                    sender.sendMail("Example Shop Purchase Products",
                            "Your Serial Number is: " + txtserial.getText().toString() ,
                            "sender@mail.example",
                            edtemailaddress.getText().toString());
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("mylog", "Error: " + e.getMessage());
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Sending failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        sender.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the system to turn Bluetooth on each time the screen starts while it is off;
        // onActivityResult finishes the activity if the user refuses.
        if (!mService.isBTopen()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        try {
            // btnSearch is bound here rather than in onCreate; ClickEvent uses it to open the
            // device picker.
            btnSearch = findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new ClickEvent());
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth services
        if (mService != null)
            mService.stop();
        mService = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the printer's MAC address in an extra. The connection is
                    // made asynchronously, and its outcome arrives in mHandler.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    con_dev = mService.getDevByMac(address);
                    mService.connect(con_dev);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG).show();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    finish();
                }
        }
    }
    /**
     * Draws the image file at the origin of a canvas 384 wide and sends the resulting printer
     * bytes over the current Bluetooth link.
     */
    private void printImage() {
        byte[] sendData = null;
        PrintPic pg = new PrintPic();
        pg.initCanvas(384);
        pg.initPaint();
        pg.drawImage(0, 0, "/mnt/sdcard/icon.jpg");
        sendData = pg.printDraw();
        mService.write(sendData);
    }
    @Override
    public void onBackPressed() {

        new Balance().execute("");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen returns, for example from the SMS screen or
        // the device picker.
        new Balance().execute("");

    }

    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only btnSearch is handled; any other view is ignored.
            if (v == btnSearch) {
                Intent serverIntent = new Intent(Hotspotproductsales.this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }

        }
    }

    /**
     * Refreshes the balance display. doInBackground only sets the success flag, so the balances
     * query keyed by customeracct runs in onPostExecute on the main thread.
     */
    public class Balance extends AsyncTask<String, String, String>
    {
        String errorMessage ="";
        Boolean isSuccess =false;

        @Override
        protected void onPostExecute(String r)
        {

            if (isSuccess)
            {

                Connection conn = connectionClass.CONN();
                ResultSet rs = null;

                if (conn != null) {
                    try {
                        PreparedStatement stmt = conn.prepareStatement("select * from balances where Id = ? ");
                        stmt.setString(1, customeracct);
                        rs = stmt.executeQuery();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }


                try {
                    // Column 4 holds the amount. txtbalance gets the bare value for the check in
                    // btnadd's listener, and subject gets the formatted text; for example, 12.5
                    // shows as "Your Balance is :12.5 LYD". With several matching rows the last
                    // one wins, and with none both views keep their old text.
                    while (rs != null && rs.next()){

                        subject.setText(rs.getString(4));
                        txtbalance.setText(subject.getText().toString());

                        String strbalance =subject.getText().toString();

                        subject.setText("Your Balance is :"+strbalance+" LYD");

                    }
                    if (rs != null) conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                // Shows the user id in tvlogin only when LoginActivity.prostopuser is "0" and
                // prohotspotuser is "1" after trimming.
                if (LoginActivity.prostopuser.trim().equals("0") && LoginActivity.prohotspotuser.trim().equals("1")) {

                    tvlogin.setText(LoginActivity.edtuserid.trim());

                }

            }

        }

        @Override
        protected String doInBackground(String... params)
        {

            isSuccess =true;
            errorMessage="Exceptions";
            return errorMessage;
        }

    }

    /**
     * First step of a sale: finds a card row that is neither reserved nor sold (x1 = 0 and x2 = 0)
     * and copies its fields into the views that the later steps read.
     */
    public class getserialnumber extends AsyncTask<String, String, String>
    {
        String errorMessage ="";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r)
        {



            Connection conn = connectionClass.CONN();
            Statement stmt = null;


            try{
                if (conn != null) stmt =conn.createStatement();
            }catch(SQLException e){}
            ResultSet rs = null;
            try{



                // Rows arrive with the highest Id first, but the loop below overwrites the views
                // for every row, so the last row, with the smallest Id, is the one kept. Example:
                // free Ids 40, 37 and 35 leave 35 in txtserialnumberid.
                if (stmt != null) rs=stmt.executeQuery("select * from hotspot where x1 = 0 and x2 = 0  ORDER BY Id DESC ");

            }catch(SQLException e){}
            // A null result set means either there was no connection or the statement failed; in
            // both cases the sale ends here.
            if (rs == null)
            {
                Toast.makeText(Hotspotproductsales.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
                return;
            }
            try{

                while(rs.next())
                {
                    // Column 4 is the serial, column 1 the row Id and column 5 the card code.
                    txtserial.setText(rs.getString(4));

                    txtserialnumberid.setText(rs.getString(1));
                    txtcardcode.setText(rs.getString(5));

                    isSuccess = true;

                }
                conn.close();

            }catch(SQLException e){}


            // Any returned row sets isSuccess; an empty pool ends the sale with a toast.
            if (isSuccess)
            {
                new Tempupdate().execute("");
            }
            else
            {
                Toast.makeText(Hotspotproductsales.this, "No card available", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }


        }

        @Override
        protected String doInBackground(String... params)
        {

            return errorMessage;
        }

    }

    /**
     * Third step: checks that the row claimed by Tempupdate is now reserved (x1 = 1), still unsold
     * (x2 = 0) and carries this account, name and device id. The four values are copied from the
     * views on the main thread when the task object is created, before doInBackground runs.
     */
    public class checkifidbelongtome extends AsyncTask<String, String, String>
    {
        String errorMessage ="";
        Boolean isSuccess = false;


        String serialid = txtserialnumberid.getText().toString().trim();
        String proime =lclime.getText().toString().trim();
        String procustomername =lclcustomername.getText().toString().trim();
        String proaccountid = lclcustomeracct.getText().toString().trim();


        @Override
        protected void onPreExecute() {



            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r)
        {

            pbbar.setVisibility(View.GONE);

            // There are three outcomes. A match goes on to Updatedatabase, and a connection error
            // ends the sale. A query that ran but matched nothing marks the row conflict = 1 and
            // restarts at getserialnumber, which picks only rows with x1 = 0 and x2 = 0.
            if (isSuccess)
            {
                new Updatedatabase().execute("");


            }

            else if (!errorMessage.equals(""))
            {
                Toast.makeText(Hotspotproductsales.this, errorMessage, Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }

            else
            {

                try
                {
                    Connection con = connectionClass.CONN();
                    if (con != null) {

                        // Mark the serial as conflicting
                        PreparedStatement preparedStatement = con.prepareStatement("Update hotspot set conflict = 1  where Id = ?  ");
                        preparedStatement.setString(1, serialid);
                        preparedStatement.executeUpdate();
                        con.close();


                        isSuccess=true;






                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;

                }


                txtserialnumberid.setText("0");
                new getserialnumber().execute("");

            }


        }

        @Override
        protected String doInBackground(String... params)
        {

            try
            {

                Connection con = connectionClass.CONN();
                if (con == null)
                {

                    errorMessage="Error in connection with SQL server";
                }
                else
                {
                    String query = "select * from hotspot where x1 = 1 and x2 = 0 and Id = ?  and customeraccount = ? and customername = ? and  androidid = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, serialid);
                    stmt.setString(2, proaccountid);
                    stmt.setString(3, procustomername);
                    stmt.setString(4, proime);
                    ResultSet rs = stmt.executeQuery();
                    // One matching row is enough. errorMessage stays empty when no row matches,
                    // which is how onPostExecute tells a mismatch apart from an error.
                    if (rs.next()){

                        isSuccess =true;

                    }
                    con.close();


                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                errorMessage="Error in connection with SQL server";

            }


            return errorMessage;
        }

    }

    /**
     * Second step: claims the chosen row by setting x1 = 1 together with the customer name,
     * account, today's date and device id. The where clause requires x1 = 0, so if another sale
     * claimed the row first, no row changes and the chain retries with a fresh card.
     */
    public class Tempupdate extends AsyncTask<String, String, String>
    {

        /**
         * Read from the views when the task is constructed in getserialnumber's onPostExecute,
         * right after that method filled them.
         */
        String serialid = txtserialnumberid.getText().toString().trim();
        String serialnumber = txtserial.getText().toString().trim();

        String procustomername =lclcustomername.getText().toString().trim();
        String proaccountid = lclcustomeracct.getText().toString().trim();
        String proime =lclime.getText().toString().trim();

        String errorMessage ="";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r)
        {

            // Success means the update changed at least one row. Zero rows with no error leads to
            // a retry, while an exception ends the sale with a toast.
            if (isSuccess)
            {
                new checkifidbelongtome().execute("");


            }

            else if (!errorMessage.equals(""))
            {
                Toast.makeText(Hotspotproductsales.this, errorMessage, Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }

            else
            {


                txtserialnumberid.setText("0");
                new getserialnumber().execute("");

            }


        }

        @Override
        protected String doInBackground(String... params)
        {

            try
            {

                Connection con = connectionClass.CONN();
                if (con != null)
                {


                    // Month, day and four-digit year, month first and separated by slashes;
                    // Locale.ENGLISH keeps the digits Western for the ddate column.
                    String pattern = "MM/dd/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);

                    String date = sdf.format(Calendar.getInstance().getTime());


                    // Reserve the serial for this customer and device
                    PreparedStatement preparedStatement = con.prepareStatement("Update hotspot set  x1= 1 ,customername= ? , customeraccount= ?  , ddate= ? , androidid= ?   where Id= ? and vusername = ? and x1= 0 ");
                    preparedStatement.setString(1, procustomername);
                    preparedStatement.setString(2, proaccountid);
                    preparedStatement.setString(3, date);
                    preparedStatement.setString(4, proime);
                    preparedStatement.setString(5, serialid);
                    // vusername is compared against the serial text, so the row must still carry
                    // the serial that getserialnumber read.
                    preparedStatement.setString(6, serialnumber);
                    int s = preparedStatement.executeUpdate();
                    con.close();

                    // executeUpdate returns the number of rows the update matched.
                    isSuccess = s > 0;

                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                errorMessage="Error in connection with SQL server";

            }


            return errorMessage;
        }

    }

    /**
     * Last database step: marks the confirmed row sold by setting x2, matching on Id, account,
     * name and device id. On success it refreshes the balance, shows the serial and card code,
     * prints the slip and enables both btnadd and btnprint.
     */
    public class Updatedatabase extends AsyncTask<String, String, String>
    {
        String errorMessage ="";
        Boolean isSuccess = false;
        Boolean isSuccess1 = true;

        String serialid = txtserialnumberid.getText().toString().trim();
        String proime =lclime.getText().toString().trim();
        String procustomername =lclcustomername.getText().toString().trim();
        String proaccountid = lclcustomeracct.getText().toString().trim();

        

        @Override
        protected void onPostExecute(String r)
        {

            if (isSuccess)
            {

                new Balance().execute("");

                txtserial.setVisibility(View.VISIBLE);
                txtcardcode.setVisibility(View.VISIBLE);
                new Printdata().execute("");
                btnadd.setEnabled(true);
                btnprint.setEnabled(true);




            }
            else
            {
                // An exception leaves errorMessage empty, so this branch shows its own fixed text.
                Toast.makeText(Hotspotproductsales.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }





        }

        @Override
        protected String doInBackground(String... params)
        {

            try
            {

                Connection con = connectionClass.CONN();
                if (con == null)
                {

                    errorMessage="Error in connection with SQL server";
                }
                else
                {

                    // Mark the serial as sold
                    PreparedStatement preparedStatement = con.prepareStatement("Update hotspot set  x2= ?   where Id = ?  and customeraccount = ? and customername = ? and  androidid = ? ");
                    // With isSuccess1 at its initial value of true, x2 is bound as the text
                    // "true".
                    preparedStatement.setString(1, String.valueOf(isSuccess1));
                    preparedStatement.setString(2, serialid);
                    preparedStatement.setString(3, proaccountid);
                    preparedStatement.setString(4, procustomername);
                    preparedStatement.setString(5, proime);
                    preparedStatement.executeUpdate();
                    con.close();
                    // Success here does not depend on how many rows the update changed.
                    isSuccess=true;




                }
            }
            catch (Exception ex)
            {

                isSuccess = false;

            }


            return errorMessage;
        }

    }

    /**
     * Prints the sale slip on the connected printer from txtcardcode and txtserial. All writes
     * happen in onPostExecute on the main thread, and they rely on mService, which is set in
     * onCreate and cleared to null in onDestroy.
     */
    public class Printdata extends AsyncTask<String, String, String>
    {
        String errorMessage ="";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {

            // Date and time in the device's default locale and style.
            String date = DateFormat.getDateTimeInstance().format(new Date());

            // ESC ! printer mode command
            byte[] cmd = new byte[3];
            // Java zero-fills a new array, so the third byte sent together with these two is 0.
            cmd[0] = 0x1B;
            cmd[1] = 0x21;
            mService.write(cmd);


            // The second argument is passed to BluetoothService.sendMessage as a charset name;
            // some lines pass "GBK" and the others pass an empty string.
            mService.sendMessage("Example Shop","GBK");
            mService.sendMessage("       Tel - 0210000000","GBK");
            mService.sendMessage("------------------------", "");
            cmd[2] |= ( 1 << 4);


            mService.sendMessage("------------------------", "");


            mService.sendMessage("Date"+date,"");
            mService.sendMessage("Card Number   " , "");

            mService.sendMessage("Srl: "+txtcardcode.getText().toString(), "");

            mService.sendMessage("     "+txtserial.getText().toString() , "");
            mService.sendMessage("------------------------","");

            mService.sendMessage("Thank you for using our service","");


            mService.sendMessage("","GBK");

        }

        @Override
        protected String doInBackground(String... params)
        {

            return errorMessage;
        }

    }

    /**
     * Loads localized text for the buttons, the email hint and the labels from tbl_labels. Each
     * row's column 2 is used when LoginActivity.edtlanguage reads "English" and column 3 when it
     * reads "Arabic"; any other value leaves the layout's text. One Statement is reused for all
     * nine queries, and the connection is closed only after the last one.
     */
    public class lang1 extends AsyncTask<String, String, String> {

        String errorMessage ="";


        @Override
        protected void onPostExecute(String r)
        {

            Connection conn = connectionClass.CONN();
            if (conn == null) return;
            Statement stmt = null;


            try{
                stmt =conn.createStatement();
            }catch(SQLException e){
                e.printStackTrace();
                return;
            }
            ResultSet rs = null;
            try{

                // Row 16 supplies the text for btnSearch.
                rs = stmt.executeQuery("select * from tbl_labels where Id = 16 ");
            }catch(SQLException e){
                e.printStackTrace();
                return;
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnSearch.setText(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        btnSearch.setText(rs.getString(3).trim());

                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }

            try{

                // Row 13 is for btnprint. The queries that follow use row 12 for btnadd, 15 for
                // btnsendsms, 14 for btnemail, 27 for the email hint, 42 for tvserialnumberid, 1
                // for tvserial and 2 for tvcardcode.
                rs = stmt.executeQuery("select * from tbl_labels where Id = 13 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnprint.setText(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        btnprint.setText(rs.getString(3).trim());
                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }

            try{

                rs = stmt.executeQuery("select * from tbl_labels where Id = 12 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        btnadd.setText(rs.getString(2).trim());
                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){
                        btnadd.setText(rs.getString(3).trim());
                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }

            try{

                rs = stmt.executeQuery("select * from tbl_labels where Id = 15 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnsendsms.setText(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        btnsendsms.setText(rs.getString(3).trim());

                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }

            try{

                rs = stmt.executeQuery("select * from tbl_labels where Id = 14 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnemail.setText(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        btnemail.setText(rs.getString(3).trim());

                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }

            try{

                rs = stmt.executeQuery("select * from tbl_labels where Id = 27 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        edtemailaddress.setHint(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        edtemailaddress.setHint(rs.getString(3).trim());

                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }


            try{

                rs = stmt.executeQuery("select * from tbl_labels where Id = 42 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvserialnumberid.setText(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvserialnumberid.setText(rs.getString(3).trim());

                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }


            try{

                rs = stmt.executeQuery("select * from tbl_labels where Id = 1 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvserial.setText(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvserial.setText(rs.getString(3).trim());

                    }

                }

            }
            catch(SQLException e){
                e.printStackTrace();
            }


            try{

                rs = stmt.executeQuery("select * from tbl_labels where Id = 2 ");
            }catch(SQLException e){
                e.printStackTrace();
            }
            try{

                while(rs.next())
                {
                    if(LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvcardcode.setText(rs.getString(2).trim());

                    }
                    else if(LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")){

                        tvcardcode.setText(rs.getString(3).trim());

                    }

                }
                // This is the only place the connection is closed, reached once the last loop
                // completes.
                conn.close();

            }
            catch(SQLException e){
                e.printStackTrace();
            }


        }

        @Override
        protected String doInBackground(String... params)
        {

            // Returns the empty string, which onPostExecute ignores.
            return errorMessage;
        }

    }

}
