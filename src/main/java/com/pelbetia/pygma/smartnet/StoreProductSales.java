/*
 * Sells a store product as a voucher. The add button compares the shown balance with the product
 * price from Store, then claims a serial-number row in an SQL database reached through
 * ConnectionClass. The claim runs as a chain of AsyncTasks (getserialnumber, Tempupdate,
 * checkifidbelongtome, Updatedatabase), each started from the previous task's onPostExecute. The
 * claimed serial and card code are shown, printed through BluetoothService, and can be sent by SMS
 * or email. The tasks pass the row id, serial and card code to each other through TextViews, which
 * each claim task copies when it is constructed.
 */
package com.pelbetia.pygma.smartnet;

import android.Manifest;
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

public class StoreProductSales  extends Activity {
    ConnectionClass connectionClass;
    private ProgressDialog pDialog;

    /**
     * Both values are copied from LoginActivity's static fields when this activity instance is
     * created, so a later change there is not seen here.
     */
    String customeracct = LoginActivity.edtaccountid.trim();
    String customername = LoginActivity.edtuserid.trim();
    TextView lclcustomeracct,  lclcustomername,  lcloroductid,   lclime;
    ProgressBar pbbar;
    String IMEINumber;

    TextView txtserial,tvserial,tvcardcode,txtcardcode,txtbalance,tvlogin,subject,txtproductid;
    TextView tvserialnumberid,txtserialnumberid;
    Button btnadd,btnprint,btnSearch,btnsendsms,btnemail;
    EditText edtemailaddress;
    ImageView imageView2;

    Integer num1,num2,sum;

    private HashMap<String, String> user = new HashMap<String, String>();
    private SessionManager session;
    MediaPlayer player ;
    private DatabaseHandler db;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private static final int REQUEST_CODE = 101;

    BluetoothService mService = null;
    BluetoothDevice con_dev = null;

    /**
     * Receives BluetoothService callbacks on the main thread. A successful connection enables the
     * add button and a lost connection disables it, so selling follows the printer link state.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(),
                                    "Connect successful",
                                    Toast.LENGTH_SHORT).show();
                            btnadd.setEnabled(true);
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("Bluetooth", "Connecting.....");
                            break;
                        case BluetoothService.STATE_LISTEN:
                        case BluetoothService.STATE_NONE:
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

    static String smsmessgebody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_product_sale);

        mService = new BluetoothService(this, mHandler);
        if (!mService.isAvailable()) {
            Toast.makeText(this, "Bluetooth is not available",
                    Toast.LENGTH_LONG).show();
            // finish() does not end onCreate, so the setup below still runs after the toast.
            finish();
        }

        session = new SessionManager(getApplicationContext());

        session.isLoggedIn();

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
        player = MediaPlayer.create(StoreProductSales.this,R.raw.wait);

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

        btnprint.setEnabled(false);

        // The product text set here is what getserialnumber, checkifidbelongtome and
        // Updatedatabase read back as the item id.
        lcloroductid.setText(Store.messageproduct.trim());
        lclcustomeracct.setText(customeracct);
        lclcustomername.setText(customername);

        // Fills the email field from the login screen's email input, and the user can edit it
        // before sending.
        edtemailaddress.setText(LoginActivity.inputEmail.getText().toString().trim());

        btnprint.setEnabled(false);

        TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE the method requests it and returns, so lang2 and all click
        // listeners are not set up. On a grant, onRequestPermissionsResult recreates the activity
        // so onCreate runs again with the permission held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE);
            return;
        }  else{
            // The stored value is the secure ANDROID_ID, and the "" + prefix turns a null result
            // into the text "null". It is shown in lclime and used by the claim tasks as the
            // androidid column value.
            IMEINumber= "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            lclime.setText(IMEINumber);
        }

        // lang2 does nothing in the background and runs all its queries in onPostExecute on the
        // main thread.
        new lang2().execute("");

        btnadd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Plays the wait sound and hides the previous sale's serial and card code before a
                // new claim starts.
                player.start();
                txtserial.setVisibility(View.GONE);
                txtcardcode.setVisibility(View.GONE);

                // This task's result arrives after the handler returns, so the comparison below
                // uses the balance text already shown from an earlier run, such as the one started
                // in onResume.
                new Balance().execute("");

                // txtbalance must hold a number, because Double.parseDouble throws
                // NumberFormatException for empty or non-numeric text. Example: balance "25" and
                // price "20" gives 25.0 >= 20.0, so a serial is fetched. Balance "15" leaves
                // everything unchanged with the button enabled.
                double balance =  Double.parseDouble(txtbalance.getText().toString());

                if (balance >= Double.parseDouble(Store.messageproductprice)) {

                    // Resetting the id to "0" clears the last sale's row id before getserialnumber
                    // fills in a new one.
                    txtserialnumberid.setText("0");
                    new getserialnumber().execute("");
                    // The button stays disabled while the chain runs. The chain enables it again
                    // on success, on an error message, or when no serial is available.
                    btnadd.setEnabled(false);
                }
            }
        });


        btnprint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reprints the receipt from the values still shown in the views.
                new Printdata().execute("");

            }
        });

        btnsendsms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes the serial text into ProductSales' static smsmessgebody, not the field
                // declared in this class, before SendSmsActivity opens.
                ProductSales.smsmessgebody = txtserial.getText().toString();
                Intent intent = new Intent(StoreProductSales.this, SendSmsActivity.class);
                StoreProductSales.this.startActivity(intent);


            }
        });


        btnemail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();

            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(StoreProductSales.this, MainDisplay.class);
                // If MainDisplay is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                // activities above it, this one included. The session's login flag is set to true
                // afterwards.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                session.setLogin(true);


            }
        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // An empty grantResults array counts as a denial. recreate() reruns onCreate so
                // the setup that needs the permission can run.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(StoreProductSales.this, "Permission granted.", Toast.LENGTH_SHORT).show();
                    recreate();
                } else {
                    Toast.makeText(StoreProductSales.this, "Permission denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows a progress dialog and sends the voucher email on a new thread, because network work
     * cannot run on the main thread.
     */
    private void sendMessage()
    {
        final ProgressDialog dialog = new ProgressDialog(StoreProductSales.this);
        dialog.setTitle("Sending Email");
        dialog.setMessage("Please wait");
        dialog.show();

        new Thread(new Runnable() {
            public void run() {

                GMailSender sender = new GMailSender("purchases@shop.example", "YOUR_EMAIL_PASSWORD");
                try {
                    // The body combines the customer name shown in lclcustomername, the product
                    // name and price from Store, and the serial from txtserial. It goes to the
                    // address typed in edtemailaddress.
                    sender.sendMail("Acme Purchase Products", "Dear " + lclcustomername.getText().toString() + " Voucher Type: " + Store.messageproductname + " Your Voucher Number is: " + txtserial.getText().toString() + " Voucher Value: " + Store.messageproductprice, "purchases@shop.example", edtemailaddress.getText().toString());

                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("mylog", "Error: " + e.getMessage());
                    dialog.dismiss();
                    // A Toast must be shown on the UI thread, so the failure message is posted
                    // back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Sending failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();


    }




    @Override
    public void onStart() {
        super.onStart();

        // If Bluetooth is off, asks the user to turn it on. The answer arrives in onActivityResult
        // under REQUEST_ENABLE_BT.
        if (!mService.isBTopen()) {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }


        try {
            btnSearch = findViewById(R.id.btnSearch);
            // The listener is attached on every onStart, and a new ClickEvent replaces the
            // previous one.
            btnSearch.setOnClickListener(new ClickEvent());
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service when the activity is destroyed, and mService is null afterwards.
        if (mService != null)
            mService.stop();
        mService = null;
    }

    /**
     * Opens DeviceListActivity to choose a device. The chosen address comes back through
     * onActivityResult with REQUEST_CONNECT_DEVICE.
     */
    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == btnSearch) {
                Intent serverIntent = new Intent(StoreProductSales.this,
                        DeviceListActivity.class);
                startActivityForResult(serverIntent,
                        REQUEST_CONNECT_DEVICE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // The address extra is turned into a device and a connection is started. The
                    // outcome reaches mHandler, which enables the add button on success.
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    con_dev = mService.getDevByMac(address);
                    mService.connect(con_dev);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth open successful",
                            Toast.LENGTH_LONG).show();
                } else {

                    // Declining to turn Bluetooth on closes the activity.
                    finish();
                }
                break;
        }
    }

    /**
     * Draws the image file at the top-left of a 384-wide canvas, converts it with printDraw and
     * writes the resulting bytes through the service.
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
        // Closes the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance each time the activity returns to the foreground, including after
        // the SMS screen.
        new Balance().execute("");
    }

    /**
     * doInBackground only sets isSuccess. The query and all view updates run in onPostExecute on
     * the main thread.
     */
    public class Balance extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;


        @Override

        protected void onPostExecute(String r) {

            if (isSuccess) {
                Connection con = connectionClass.CONN();

                PreparedStatement stmt = null;
                try {
                    if (con != null)
                        stmt = con.prepareStatement("select * from balances where Id = ? ");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                ResultSet rs= null;

                try {
                    if (stmt != null) {
                        // Balances are looked up by the customer account taken from LoginActivity,
                        // and column 4 of a matching row holds the balance.
                        stmt.setString(1, customeracct);
                        rs = stmt.executeQuery();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {

                    // If several rows match, the last one read sets both views. txtbalance gets
                    // the bare number that the add button parses, and subject gets it inside the
                    // balance sentence.
                    while (rs != null && rs.next()) {

                        subject.setText(rs.getString(4));
                        String pt = subject.getText().toString();
                        Float f=Float.valueOf(pt);

                        txtbalance.setText(pt);

                        subject.setText(rs.getString(4));
                        String ntext = subject.getText().toString();
                        subject.setText("Your Balance is :"+ ntext + " LYD");


                    }
                    // The connection is closed only when a result set was obtained.
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Two LoginActivity flags decide the outcome. prostopuser "0" with proenduser "1"
                // shows the user id in tvlogin. prostopuser "0" with any other proenduser changes
                // nothing. Any prostopuser other than "0" shows the no-access toast.
                if (LoginActivity.prostopuser.trim().equals("0")) {
                    if (LoginActivity.proenduser.trim().equals("1")) {
                        tvlogin.setText(LoginActivity.edtuserid.trim());
                    }
                }
                else
                {
                    Toast.makeText(getApplication(),"No Access for this Service!!!",Toast.LENGTH_LONG).show();

                }


            }


        }

        protected String doInBackground(String... param)

        {

            // isSuccess is set unconditionally, so onPostExecute always runs its query.
            isSuccess=true;

            msg ="Exceptions";

            return msg;
        }
    }


    /**
     * Sets button labels, captions and one hint from tbl_labels. Each query picks a row by Id and
     * uses column 2 when LoginActivity.edtlanguage reads "English" or column 3 for "Arabic". Any
     * other value keeps the layout text. All queries share one Statement.
     */
    public class lang2 extends AsyncTask<String, String, String> {

        String msg = "";

        protected void onPostExecute(String r) {

            Connection con = connectionClass.CONN();
            // Without a connection, or if the first statement or query fails, the method returns
            // and every label keeps its layout text.
            if (con == null) return;

            Statement stmt = null;
            try {
                stmt = con.createStatement();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            ResultSet rs= null;

            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 16 ");
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }

            try {

                // Row 16 labels the device search button. The same pattern below maps rows 13, 12,
                // 15 and 14 to the print, add, SMS and email buttons, row 27 to the email hint,
                // and rows 42, 41 and 43 to the serial id, serial and card code captions.
                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnSearch.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        btnSearch.setText(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 13 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnprint.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        btnprint.setText(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 12 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnadd.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        btnadd.setText(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }


            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 15 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnsendsms.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        btnsendsms.setText(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 14 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        btnemail.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        btnemail.setText(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 27 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        edtemailaddress.setHint(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        edtemailaddress.setHint(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }


            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 42 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvserialnumberid.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvserialnumberid.setText(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 41 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvserial.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvserial.setText(rs.getString(3).trim());

                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                rs = stmt.executeQuery("select * from tbl_labels where Id = 43 ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {

                while (rs.next()) {

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {

                        tvcardcode.setText(rs.getString(2).trim());

                    }else if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {

                        tvcardcode.setText(rs.getString(3).trim());

                    }

                }
                // The connection is closed here, after the last label loop, so an SQLException
                // raised in this final loop skips the close.
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... param) {

            return msg;
        }
    }

    /**
     * Prints a receipt from onPostExecute, so every write runs on the main thread after an empty
     * doInBackground.
     */
    public class Printdata extends AsyncTask<String, String, String> {

        String msg = "";
        Boolean isSuccess = false;
        String lang = StoreProductSales.this.getString(R.string.strLang) ;

        @Override

        protected void onPostExecute(String r) {


            // The date and time use the device's default locale format.
            String currenttime = DateFormat.getDateTimeInstance().format(new Date());

            byte data[]=new byte[3];
            data[0]=0x1b;
            data[1]=0x21;
            // Sends this three-byte control sequence, with a zero third byte, ahead of the header
            // lines.
            mService.write(data);



            // The header lines are encoded with "GBK", while the body lines pass an empty charset
            // string to sendMessage.
            mService.sendMessage("Acme", "GBK");
            mService.sendMessage("Recharge Service", "GBK");
            mService.sendMessage("       Tel - 55500000\n", "GBK");
            mService.sendMessage("------------------------", "");
            data[0]=0x1b;
            data[1]=0x21;
            data[2]|=0x10;

            mService.sendMessage("Customer Name : " + customername, "");
            mService.sendMessage("Customer Acct : " + customeracct, "");
            mService.sendMessage("------------------------", "");
            // The serial id, card code and serial come from the views filled by getserialnumber,
            // so the receipt prints whatever the last fetch left there.
            mService.sendMessage("Receipt No : " + txtserialnumberid.getText().toString(), "");
            mService.sendMessage("Currency : US DOLLars", "");
            mService.sendMessage("------------------------", "");
            mService.sendMessage("Date" + currenttime, "");
            mService.sendMessage("Card Number   ", "");
            mService.sendMessage("Srl: "+ txtcardcode.getText().toString(), "");
            mService.sendMessage("     "+ txtserial.getText().toString(), "");
            mService.sendMessage("------------------------", "");
            mService.sendMessage("Thank you for using our service", "");

            mService.sendMessage("", "GBK");


        }

        protected String doInBackground(final String... args) {


            return msg;
        }
    }

    /**
     * Confirms that the claimed row now carries this device and customer: x1 = 1, x2 = 0, and
     * matching Id, itemid, account, name and androidid. Its fields copy the view texts when the
     * task is constructed on the UI thread, before doInBackground runs.
     */
    public class checkifidbelongtome extends AsyncTask<String, String, String>
    {
        String msg ="";
        Boolean isSuccess = false;
        String serialid = txtserialnumberid.getText().toString().trim();
        String proime =lclime.getText().toString().trim();
        String procustomername =lclcustomername.getText().toString().trim();
        String proaccountid =lclcustomeracct.getText().toString().trim();
        String proproductid =lcloroductid.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);

        }

        @Override

        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(StoreProductSales.this,r,Toast.LENGTH_SHORT).show();
            // There are three outcomes. A match goes on to Updatedatabase. A non-empty message (no
            // connection or an exception) re-enables the add button. No match and no error sets
            // the row's conflict column to 1 and starts over with a fresh getserialnumber.
            if(isSuccess)
            {
                new Updatedatabase( ).execute("");



            }
            else if (!r.equals(""))
            {
                btnadd.setEnabled(true);
            }
            else{
                try
                {
                    Connection con = connectionClass.CONN();
                    if (con != null)
                    {
                        // This update runs on the main thread, and a failure only sets isSuccess
                        // to false, because the retry below runs either way.
                        PreparedStatement preparedStatement = con.prepareStatement("Update serialnumber set conflict = 1  where Id = ?  ");
                        preparedStatement.setString(1, serialid);
                        preparedStatement.executeUpdate();
                        isSuccess=true;
                        con.close();
                    }
                }catch(Exception ex)
                {
                    isSuccess=false;
                }



                // Resetting the id to "0" before the new fetch clears the conflicting row id from
                // the view.
                txtserialnumberid.setText("0");
                new getserialnumber( ).execute("");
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
                    msg = "Error in connection with SQL server";
                }
                else {


                    String querylog ="select * from serialnumber where x1 = 1 and x2 = 0 and Id = ? and itemid = ? and customeraccount = ? and customername = ? and  androidid = ?";

                    PreparedStatement stmt = con.prepareStatement(querylog);
                    stmt.setString(1, serialid);
                    stmt.setString(2, proproductid);
                    stmt.setString(3, proaccountid);
                    stmt.setString(4, procustomername);
                    stmt.setString(5, proime);
                    ResultSet rs = stmt.executeQuery();

                    // One matching row is enough, and isSuccess is false when none match.
                    if(rs.next()){

                        isSuccess= true;


                    }
                    else {
                        isSuccess = false;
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
     * Sets x2 on the claimed row. On success it refreshes the balance, shows the serial and prints
     * the receipt.
     */
    public class Updatedatabase extends AsyncTask<String, String, String>
    {
        String msg ="";
        Boolean isSuccess = false;
        /**
         * String.valueOf(isSuccess1) binds the text "true" to the x2 parameter, because isSuccess1
         * is never changed from true.
         */
        Boolean isSuccess1 = true;
        String serialid = txtserialnumberid.getText().toString().trim();
        String proime =lclime.getText().toString().trim();
        String procustomername =lclcustomername.getText().toString().trim();
        String proaccountid =lclcustomeracct.getText().toString().trim();
        String proproductid =lcloroductid.getText().toString().trim();

        @Override

        protected void onPostExecute(String r)
        {
            Toast.makeText(StoreProductSales.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {

                new Balance().execute("");
                // Shows the serial and card code again, prints the receipt and enables both
                // buttons, so btnprint can reprint it later.
                txtserial.setVisibility(View.VISIBLE);
                txtcardcode.setVisibility(View.VISIBLE);


                new Printdata().execute("");


                btnadd.setEnabled(true);
                btnprint.setEnabled(true);


            }
            else {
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
                    msg = "Error in connection with SQL server";
                }
                else {


                    PreparedStatement preparedStatement = con.prepareStatement("Update serialnumber set  x2= ?   where Id = ? and itemid = ? and customeraccount = ? and customername = ? and  androidid = ? ");
                    preparedStatement.setString(1, String.valueOf(isSuccess1));
                    preparedStatement.setString(2, serialid);
                    preparedStatement.setString(3, proproductid);
                    preparedStatement.setString(4, proaccountid);
                    preparedStatement.setString(5, procustomername);
                    preparedStatement.setString(6, proime);
                    preparedStatement.executeUpdate();
                    // isSuccess is set once the update returns, whatever row count it reports.
                    // Tempupdate, by contrast, requires at least one updated row.
                    isSuccess=true;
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
     * Claims a serial row for this customer. It sets x1 to 1 and stores name, account, date and
     * androidid, but only where Id and xnumber match the fetched values and x1 is still 0.
     */
    public class Tempupdate extends AsyncTask<String, String, String>
    {
        String msg ="";
        Boolean isSuccess = false;
        String serialid = txtserialnumberid.getText().toString().trim();
        String serialnumber =txtserial.getText().toString().trim();
        String procustomername =lclcustomername.getText().toString().trim();
        String proaccountid =lclcustomeracct.getText().toString().trim();
        String proime =lclime.getText().toString().trim();

        @Override

        protected void onPostExecute(String r)
        {
            Toast.makeText(StoreProductSales.this,r,Toast.LENGTH_SHORT).show();
            // A successful claim goes on to checkifidbelongtome. A non-empty message means an
            // exception and re-enables the add button. Zero updated rows or a missing connection
            // leaves the message empty, so the id is reset and another serial is fetched.
            if(isSuccess)
            {



                new checkifidbelongtome( ).execute("");


            }
            else if (!r.equals(""))
            {
                btnadd.setEnabled(true);
            }
            else{
                txtserialnumberid.setText("0");
                new getserialnumber( ).execute("");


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
                    // The date is written as two-digit month, two-digit day and four-digit year,
                    // separated by slashes, in English digits whatever the device locale.
                    String date_n = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());



                    PreparedStatement preparedStatement = con.prepareStatement("Update serialnumber set  x1= 1 ,customername= ? , customeraccount= ?  , ddate= ? , androidid= ?   where Id= ? and xnumber = ? and x1= 0 ");
                    preparedStatement.setString(1, procustomername);
                    preparedStatement.setString(2, proaccountid);
                    preparedStatement.setString(3, date_n);
                    preparedStatement.setString(4, proime);
                    preparedStatement.setString(5, serialid);
                    preparedStatement.setString(6, serialnumber);
                    // The x1 = 0 condition matches nothing once the row has been claimed, so
                    // executeUpdate returns 0 and onPostExecute fetches another row.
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
     * Fetches an unclaimed serial (x1 = 0 and x2 = 0) for the product in lcloroductid and, if one
     * exists, starts Tempupdate to claim it.
     */
    public class getserialnumber extends AsyncTask<String, String, String> {

        String msg = "";
        Boolean isSuccess = false;
        String proitemid = lcloroductid.getText().toString().trim();


        @Override

        protected void onPostExecute(String r) {
            Toast.makeText(StoreProductSales.this,r,Toast.LENGTH_SHORT).show();
            Connection con = connectionClass.CONN();

            PreparedStatement stmt = null;
            try {
                // Trim(itemid) lets stored ids with surrounding spaces match the trimmed product
                // id.
                if (con != null) stmt = con.prepareStatement("select * from serialnumber where x1 = 0 and x2 = 0 and Trim(itemid) = ? ORDER BY Id DESC ");
            } catch (SQLException e) {
            }
            ResultSet rs= null;

            try {
                if (stmt != null) {
                    stmt.setString(1, proitemid);
                    rs = stmt.executeQuery();
                }
            } catch (SQLException e) {
            }
            // A null result set covers a missing connection as well as a failed prepare or query,
            // since those exceptions are caught without handling above.
            if (rs == null) {
                Toast.makeText(StoreProductSales.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
                return;
            }

            try {


                // Rows come ordered by Id descending and each one overwrites the views, so the row
                // with the lowest Id wins. Example: ids 9, 7 and 3 leave row 3's serial (column
                // 4), Id (column 1) and card code (column 5) in the views.
                while (rs.next()) {

                    txtserial.setText(rs.getString(4));
                    txtserialnumberid.setText(rs.getString(1));
                    txtcardcode.setText(rs.getString(5));
                    isSuccess =true;
                }
                con.close();


            } catch (SQLException e) {

            }




            if (isSuccess) {
                // Tempupdate copies txtserialnumberid and txtserial in its constructor here, so it
                // claims exactly the row just displayed.
                new Tempupdate().execute("");
            } else {
                // When no unclaimed serial exists for this product, the sale attempt ends and the
                // add button is enabled so the user can try again.
                Toast.makeText(StoreProductSales.this, "No serial number available", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }
        }

        @Override

        protected String doInBackground(String... params) {


            return msg;
        }
    }

}
