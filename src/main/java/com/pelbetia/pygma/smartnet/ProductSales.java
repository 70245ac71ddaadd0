/*
 * Sells a product serial to the logged-in customer and prints a receipt on a Bluetooth printer.
 * Pressing add compares the balance with the product price, then chains AsyncTasks.
 * getserialnumber picks a free row from the serialnumber table, Tempupdate claims it for this
 * customer and device, checkifidbelongtome confirms the claim, and Updatedatabase marks it used.
 * After that the balance is reloaded and Printdata sends the receipt. A lost claim sends control
 * back to getserialnumber with txtserialnumberid reset to "0", and the tasks pass data to each
 * other only through the text views.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.MainHelpers.GMailSender;
import com.zj.btsdk.BluetoothService;
import com.zj.btsdk.PrintPic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProductSales extends Activity {
    EditText edtdate, edtemailaddress;
    TextView txtserial, txtcardcode, txtserialnumberid, txtbalance, txtproductid, tvlogin, subject, lclime, lclcustomeracct, lclcustomername, lcloroductid;
    Button btnadd, btnprint, btnsendsms, btnemail;
    Integer num1, num2, sum;
    MediaPlayer player;
    /**
     * Read once when the activity instance is built, so LoginActivity's static fields must already
     * hold the account and user id; every query and the receipt use these copies.
     */
    String customeracct = LoginActivity.edtaccountid.trim();
    String customername = LoginActivity.edtuserid.trim();
    ConnectionClass connectionClass;
    ProgressBar pbbar;
    Button btnSearch;
    /**
     * Static so it outlives this activity; set to the serial text just before SendSmsActivity is
     * started.
     */
    static String smsmessgebody;

    // Messages from the Bluetooth service: 1 = state change, 5 = connection lost, 6 = unable to connect;
    private final Handler mHandler = new Handler() {

        // Runs on the main thread because the Handler is created there during construction, so it
        // can toggle btnadd directly; add is enabled when the printer reports connected and
        // disabled when the link is lost.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:

                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(),
                                    "Connect successful", Toast.LENGTH_SHORT).show();
                            btnadd.setEnabled(true);
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("Bluetooth", "Connecting.....");
                            break;
                        case BluetoothService.STATE_LISTEN:
                        // Listening and idle states share one log line and change no button.
                        case BluetoothService.STATE_NONE:

                            Log.d("Bluetooth", "Waiting for connection.....");
                            break;
                    }

                    break;

                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(),
                            "Device connection was lost", Toast.LENGTH_SHORT).show();
                    btnadd.setEnabled(false);
                    break;

                case BluetoothService.MESSAGE_UNABLE_CONNECT:

                    Toast.makeText(getApplicationContext(),
                            "Unable to connect device", Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    };

    /**
     * Created in onCreate, stopped and cleared in onDestroy; con_dev is the printer chosen in
     * DeviceListActivity.
     */
    BluetoothService mService = null;
    BluetoothDevice con_dev = null;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_product_sale);
        // The service posts its connection events to mHandler. finish() only schedules closing, so
        // the rest of onCreate still runs when Bluetooth is unavailable.
        mService = new BluetoothService(this, mHandler);
        if (mService.isAvailable() == false) {
            finish();
        }
        connectionClass = new ConnectionClass();
        txtserial = findViewById(R.id.txtserial);
        txtcardcode = findViewById(R.id.txtcardcode);
        txtserialnumberid = findViewById(R.id.txtserialnumberid);
        edtdate = findViewById(R.id.edtdate);
        edtemailaddress = findViewById(R.id.edtemailaddress);
        txtbalance = findViewById(R.id.txtbalance);
        txtproductid = findViewById(R.id.txtproductid);
        tvlogin = findViewById(R.id.tvlogin);
        subject = findViewById(R.id.subject);
        pbbar = findViewById(R.id.pbbar);
        // The wait sound is played at the start of each add press.
        player = MediaPlayer.create(this, R.raw.wait);
        btnadd = findViewById(R.id.btnadd);
        btnprint = findViewById(R.id.btnprint);
        btnsendsms = findViewById(R.id.btnsendsms);
        btnemail = findViewById(R.id.btnemail);
        lclcustomeracct = findViewById(R.id.lclcustomeracct);
        lclcustomername = findViewById(R.id.lclcustomername);
        lcloroductid = findViewById(R.id.lcloroductid);
        lclime = findViewById(R.id.lclime);
        // Printing stays disabled until Updatedatabase reports a completed sale.
        btnprint.setEnabled(false);
        // Product id and device id come from static state in Store and MainDisplay, so those
        // screens must have set them before this one opens.
        lcloroductid.setText(Store.messageproduct.trim());
        lclime.setText(MainDisplay.tvime.getText().toString().trim());
        lclcustomeracct.setText(customeracct);
        lclcustomername.setText(customername);

        btnadd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                player.start();
                txtserial.setVisibility(View.GONE);
                txtcardcode.setVisibility(View.GONE);
                // This Balance task runs asynchronously, and its onPostExecute is queued behind
                // this click handler. The comparison below therefore parses the txtbalance text
                // already on screen. For example, a balance of 10.00 against a price of 5 starts
                // the search, while 4.99 against 5 does nothing further.
                new Balance()
                        .execute("");
                double mybalance = Double.parseDouble(txtbalance.getText().toString());
                double mypproductprice = Double.parseDouble(Store.messageproductprice);
                if (mybalance >= mypproductprice) {
                    // The id is reset before the search, and add stays disabled until the chain
                    // ends in success or in a branch that re-enables it.
                    txtserialnumberid.setText(("0"));
                    new getserialnumber()
                            .execute("");
                    btnadd.setEnabled(false);
                }
            }
        });
        btnprint.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                new Printdata()
                        .execute("");
            }
        });
        btnsendsms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                smsmessgebody = txtserial.getText().toString();
                Intent myIntent = new Intent(ProductSales.this, SendSmsActivity.class);
                startActivity(myIntent);
            }
        });


        btnemail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }


        });
        // Initial balance load; onResume starts another one right after on first launch.
        new Balance()
                .execute("");

    }

    /**
     * Mails the serial number to the address typed in edtemailaddress on a worker thread, since
     * network I/O is not allowed on the main thread. The dialog is dismissed in both outcomes. The
     * failure toast is posted with runOnUiThread because a Toast needs a Looper thread.
     */
    private void sendMessage()
    {   final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Sending Email");
        dialog.setMessage("Please wait");
        dialog.show();
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GMailSender sender = new GMailSender("sender@mail.example","YOUR_EMAIL_PASSWORD");
                    sender.sendMail("Smart Net Purchase Products",
                            "Your Serial Number is: "+txtserial.getText().toString(),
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


    /**
     * Asks the user to turn Bluetooth on whenever it is off; the answer arrives in
     * onActivityResult under REQUEST_ENABLE_BT. The search listener is attached again on every
     * start.
     */
    public void onStart() {
        super.onStart();
        if (mService.isBTopen() == false) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        try {
            btnSearch = this.findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new ClickEvent());
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mService != null) {
            // Stopping the service ends the printer connection together with the activity.
            mService.stop();
        }
        mService = null;
    }

    /**
     * Handles two request codes. A device picked in DeviceListActivity is looked up by MAC address
     * and connected, with the outcome reported to mHandler. Refusing to enable Bluetooth closes
     * the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String mac_id = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    con_dev = mService.getDevByMac(mac_id);
                    mService.connect(con_dev);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth open successful",
                            Toast.LENGTH_LONG).show();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only btnSearch opens the device list; the chosen address returns under
            // REQUEST_CONNECT_DEVICE.
            if (v == btnSearch) {
                Intent serverIntent = new Intent(ProductSales.this,
                        DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        }
    }

    /**
     * Draws the image file at the fixed path onto a PrintPic canvas of width 384 and writes the
     * resulting bytes to the printer through the service.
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


    public void onBackPressed() {
        new Balance()
                .execute("");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the balance.
        new Balance()
                .execute("");
    }

    /**
     * Reloads the customer's balance. doInBackground only sets the success flag, so the query
     * itself runs in onPostExecute on the main thread.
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
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                ResultSet rs = null;
                try {
                    if (stmt != null) {
                        stmt.setString(1, customeracct);
                        rs = stmt.executeQuery();
                    }
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                try {
                    while (rs != null && rs.next()) {
                        // Column 4 of the balances row whose Id equals the account is kept raw in
                        // txtbalance, where the add button parses it. subject shows it with two
                        // decimals, so "12.5" becomes "Your Balance is :12.50 LYD". Each matching
                        // row overwrites the views, so the last row read wins.
                        subject.setText(rs.getString(4));
                        String strbalance = subject.getText().toString();
                        Float mybalance = Float.parseFloat(strbalance);
                        txtbalance.setText(strbalance);
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        decimalFormat.setMaximumFractionDigits(2);
                        String formatted = decimalFormat.format(mybalance);
                        subject.setText(("Your Balance is :" + formatted + " LYD"));
                    }
                    // The connection is closed only when a result set was obtained.
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // tvlogin shows the user id only when prostopuser is "0" and proenduser is "1".
                if (LoginActivity.prostopuser.trim().equals("0") && LoginActivity.proenduser.trim().equals("1")) {
                    String loginvalue = LoginActivity.edtuserid.trim();
                    tvlogin.setText(loginvalue);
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
     * Sends the receipt from onPostExecute on the main thread after an empty doInBackground. It
     * reads the receipt id, card code and serial from the views, so it must run after
     * getserialnumber has filled them. Updatedatabase starts it after a sale, and btnprint
     * reprints the same values.
     */
    public class Printdata extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
            byte[] cmd = new byte[]{0x1B, 0x21, 0x00};
            mService.write(cmd);
            // Header lines pass "GBK" as the charset argument; the body lines pass an empty
            // string.
            mService.sendMessage("Example Co", "GBK");
            mService.sendMessage("Recharge Service", "GBK");
            mService.sendMessage("       Tel - 00000000\n", "GBK");
            mService.sendMessage("------------------------", "");
            cmd[2] |= 0x10;
            mService.sendMessage("Customer Name : " + customername, "");
            mService.sendMessage("Customer Acct : " + customeracct, "");
            mService.sendMessage("------------------------", "");
            mService.sendMessage("Receipt No : " + txtserialnumberid.getText().toString(), "");
            mService.sendMessage("Currency : US DOLLars", "");
            mService.sendMessage("------------------------", "");
            mService.sendMessage("Date" + currentDateTimeString, "");
            mService.sendMessage("Card Number   ", "");
            mService.sendMessage("Srl: " + txtcardcode.getText().toString(), "");
            mService.sendMessage("     " + txtserial.getText().toString(), "");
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
     * Last step of a sale. It writes String.valueOf(true), the text "true", into x2 of the claimed
     * row. The row is matched on id, item, account, name and device, so only this customer's claim
     * can change.
     */
    public class Updatedatabase extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;
        Boolean isSuccess1 = true;
        /**
         * Captured when the task is constructed on the main thread, because doInBackground runs on
         * a worker thread and must not read views.
         */
        String serialid = txtserialnumberid.getText().toString().trim();
        String proime = lclime.getText().toString().trim();
        String procustomername = lclcustomername.getText().toString().trim();
        String proaccountid = lclcustomeracct.getText().toString().trim();
        String proproductid = lcloroductid.getText().toString().trim();

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                // On success the balance is reloaded, the serial and card code become visible, the
                // receipt prints and both buttons are enabled again. On failure only add is
                // enabled, so the user can try again.
                new Balance()
                        .execute("");

                txtserial.setVisibility(View.VISIBLE);
                txtcardcode.setVisibility(View.VISIBLE);
                new Printdata()
                        .execute("");
                btnadd.setEnabled(true);
                btnprint.setEnabled(true);
            } else {
                Toast.makeText(ProductSales.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    msg = "Error in connection with SQL server";
                } else {
                    PreparedStatement preparedStatement
                            = con.prepareStatement("Update serialnumber set  x2= ?   where Id = ? and itemid = ? and customeraccount = ? and customername = ? and  androidid = ? ");
                    preparedStatement.setString(1, String.valueOf(isSuccess1));
                    preparedStatement.setString(2, serialid);
                    preparedStatement.setString(3, proproductid);
                    preparedStatement.setString(4, proaccountid);
                    preparedStatement.setString(5, procustomername);
                    preparedStatement.setString(6, proime);
                    preparedStatement.executeUpdate();
                    // Set once executeUpdate returns, whatever its row count; a null connection
                    // leaves it false and leads to the error toast.
                    isSuccess = true;
                    con.close();
                }
            } catch (Exception ex) {
                isSuccess = false;
            }
            return msg;
        }
    }

    /**
     * Confirms the claim made by Tempupdate. A row with x1 = 1, x2 = 0 and this id, item, account,
     * name and device means the serial now belongs to this customer, and Updatedatabase proceeds.
     */
    public class checkifidbelongtome extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;
        String serialid = txtserialnumberid.getText().toString().trim();
        String proime = lclime.getText().toString().trim();
        String procustomername = lclcustomername.getText().toString().trim();
        String proaccountid = lclcustomeracct.getText().toString().trim();
        String proproductid = lcloroductid.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                new Updatedatabase()
                        .execute("");
            } else if (!r.equals("")) {
                Toast.makeText(ProductSales.this, r, Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            } else {
                // An empty message with no match means the row was claimed but not for this
                // customer and device. It is flagged conflict = 1 on the main thread, and the
                // search restarts with the id reset to "0".
                try {
                    Connection con = connectionClass.CONN();
                    if (con == null) {
                    } else {
                        PreparedStatement preparedStatement
                                = con.prepareStatement("Update serialnumber set conflict = 1  where Id = ?  ");
                        preparedStatement.setString(1, serialid);
                        preparedStatement.executeUpdate();
                        isSuccess = true;
                        con.close();
                    }

                } catch (Exception ex) {
                    isSuccess = false;
                }
                txtserialnumberid.setText(("0"));
                new getserialnumber()
                        .execute("");
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    msg = "Error in connection with SQL server";
                } else {
                    String query = "select * from serialnumber" + " where x1 = 1 and x2 = 0 " + " and Id = ? and itemid = ? and customeraccount = ? and customername = ? and  androidid = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, serialid);
                    stmt.setString(2, proproductid);
                    stmt.setString(3, proaccountid);
                    stmt.setString(4, procustomername);
                    stmt.setString(5, proime);
                    ResultSet rs = stmt.executeQuery();
                    // Any returned row sets isSuccess. Zero rows leave it false with an empty msg,
                    // which onPostExecute treats as a conflict.
                    while ((rs.next())) {
                        isSuccess = true;
                    }
                    con.close();
                }
            } catch (Exception ex) {
                isSuccess = false;
                msg = "Error in connection with SQL server";
            }
            return msg;
        }
    }

    /**
     * Claims the row chosen by getserialnumber by setting x1 = 1 and recording customer, account,
     * date and device id. The x1 = 0 condition, together with the id and serial value, lets the
     * update change a row only while it is still unclaimed. The returned count therefore tells
     * whether this device won the row.
     */
    public class Tempupdate extends AsyncTask<String, String, String> {
        /**
         * Captured when getserialnumber's onPostExecute constructs the task, after the views
         * already hold the chosen row.
         */
        String serialid = txtserialnumberid.getText().toString().trim();
        String serialnumber = txtserial.getText().toString().trim();
        String procustomername = lclcustomername.getText().toString().trim();
        String proaccountid = lclcustomeracct.getText().toString().trim();
        String proime = lclime.getText().toString().trim();
        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                new checkifidbelongtome()
                        .execute("");
            } else if (!r.equals("")) {
                Toast.makeText(ProductSales.this, r, Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            } else {
                txtserialnumberid.setText(("0"));
                new getserialnumber()
                        .execute("");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN();
                if (con != null) {
                    // Locale.ENGLISH fixes the month/day/year text regardless of the device
                    // language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    String formattedDate = dateFormat.format(Calendar.getInstance().getTime());
                    PreparedStatement preparedStatement
                            = con.prepareStatement("Update serialnumber set  x1= 1 ,customername= ? , customeraccount= ?  , ddate= ? , androidid= ?   where Id= ? and xnumber = ? and x1= 0 ");
                    preparedStatement.setString(1, procustomername);
                    preparedStatement.setString(2, proaccountid);
                    preparedStatement.setString(3, formattedDate);
                    preparedStatement.setString(4, proime);
                    preparedStatement.setString(5, serialid);
                    preparedStatement.setString(6, serialnumber);
                    isSuccess = preparedStatement.executeUpdate() > 0;
                    con.close();
                }
            } catch (Exception ex) {
                isSuccess = false;
                msg = "Error in connection with SQL server";
            }
            return msg;
        }
    }

    /**
     * Finds a free serial for the product: x1 = 0, x2 = 0, and the item id compared after Trim.
     * doInBackground is empty, so the query runs on the main thread in onPostExecute.
     */
    public class getserialnumber extends AsyncTask<String, String, String> {
        String msg = "";
        /**
         * Snapshot of the product id taken when the task is constructed.
         */
        String proitemid = lcloroductid.getText().toString().trim();
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            Connection con = connectionClass.CONN();
            PreparedStatement stmt = null;
            try {
                if (con != null) stmt = con.prepareStatement("select * from serialnumber where x1 = 0 and x2 = 0 and Trim(itemid) = ? ORDER BY Id DESC ");
            } catch (SQLException e1) {
            }
            ResultSet rs = null;
            try {
                if (stmt != null) {
                    stmt.setString(1, proitemid);

                    rs = stmt.executeQuery();
                }
            } catch (SQLException e1) {
            }
            // A failed connect, prepare or query leaves rs null. The error toast is shown and add
            // is enabled again so the user can retry.
            if (rs == null) {
                Toast.makeText(ProductSales.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
                return;
            }
            try {
                while (rs.next()) {

                    // Rows arrive in descending Id order and each one overwrites the views, so the
                    // row left showing is the last one read, the lowest Id. Columns 1, 4 and 5
                    // supply the id, serial and card code.
                    txtserial.setText(rs.getString(4));
                    txtserialnumberid.setText(rs.getString(1));
                    txtcardcode.setText(rs.getString(5));
                    isSuccess = true;
                }
                con.close();
            } catch (SQLException e) {
            }
            // Any row found moves on to Tempupdate; no rows means the product has no free serial
            // left.
            if (isSuccess) {
                new Tempupdate()
                        .execute("");
            } else {
                Toast.makeText(ProductSales.this, "No serial number available", Toast.LENGTH_SHORT).show();
                btnadd.setEnabled(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            return msg;
        }
    }
}
