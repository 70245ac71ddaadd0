/*
 * Shows a reprint screen that fills its text views from the launching intent and the signed-in
 * account, loads that account's balance, and prints a text receipt on a Bluetooth printer.
 * onCreate builds a BluetoothService that reports state changes to mHandler and keeps the print
 * button disabled. onStart asks for Bluetooth and wires the search button, which opens
 * DeviceListActivity. onActivityResult connects to the chosen device, and mHandler enables
 * printing once the service reports STATE_CONNECTED. Printdata then writes the receipt lines from
 * the view contents.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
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

import com.zj.btsdk.BluetoothService;
import com.zj.btsdk.PrintPic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class Reprint extends Activity
{
    Button btnprint;
    TextView txtproductid,txtusername,txtproductname,txtcustomeraccountnumber,txtprice,txtserialnumberid,txtbalance,txtserial,androididd,phoneserial;
    EditText edtdate,edtsrlid;
    ConnectionClass connectionClass;
    ProgressBar pbbar;
    Integer num1;
    Integer num2;
    Integer sum;

    /**
     * Holds the printer search button; it is looked up and given its listener in onStart, not in
     * onCreate.
     */
    MediaPlayer player;
    //PRINTER DEVICE CLASS
    Button btnSearch;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Created in onCreate with mHandler, used by every print and connect call, and stopped and
     * cleared in onDestroy.
     */
    BluetoothService mService = null;
    BluetoothDevice con_dev = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_print);

        //受用新的类初始化打印服务  PRINTER CODE INITIALIZED
        mService = new BluetoothService(this, mHandler);

        //蓝牙不可用則結束程序  IF BLUETOTH NOT FOUND THEN....
        if(mService.isAvailable() == false){
            // finish() only schedules the close, so the rest of onCreate still runs after this
            // toast.
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }

        connectionClass = new ConnectionClass();
        txtproductid = findViewById(R.id.txtproductid);
        txtusername = findViewById(R.id.txtusername);
        txtproductname = findViewById(R.id.txtproductname);
        txtcustomeraccountnumber = findViewById(R.id.txtcustomeraccountnumber);
        txtprice = findViewById(R.id.txtprice);
        txtserial= findViewById(R.id.txtserial);
        txtserialnumberid= findViewById(R.id.txtserialnumberid);
        edtdate = findViewById(R.id.edtdate);
        edtsrlid = findViewById(R.id.edtsrlid);
        txtbalance = findViewById(R.id.txtbalance);
        androididd = findViewById(R.id.androididd);
        phoneserial = findViewById(R.id.phoneserial);
        pbbar = findViewById(R.id.pbbar);
        player = MediaPlayer.create(this,R.raw.wait);

        btnprint= findViewById(R.id.btnprint);
        // Printing stays off until mHandler receives STATE_CONNECTED from the Bluetooth service.
        btnprint.setEnabled(false);

        Intent intent = getIntent();
        String getpname = intent.getStringExtra("productname");
        // This local hides the field and is bound to the txtserial view, so the product name extra
        // ends up in txtserial, which Printdata prints under "Card Number".
        TextView txtproductname= findViewById(R.id.txtserial);
        txtproductname.setText(getpname);
        String getpid = intent.getStringExtra("categoryid");
        // This local is the same view as the field; it shows the category id extra, which
        // Printdata prints after "Product Name :".
        TextView txtproductid= findViewById(R.id.txtproductid);
        txtproductid.setText(getpid);

        btnprint.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                new Printdata().execute("");
            }});

        txtcustomeraccountnumber.setText(LoginActivity.edtaccountid);
        // Balance reads txtcustomeraccountnumber when the task object is constructed, which is
        // here, so the signed-in account is set in that view just above.
        new Balance().execute("");
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs every time the screen becomes visible, so the enable request and the
        // listener setup repeat on each return.
        if (!mService.isBTopen())
        {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

        try
        {
            //打印按鈕  PRINT BUTTON...
            btnSearch = this.findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new ClickEvent());
        }
        catch(Exception e)
        {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * doInBackground returns at once, so the balance query and the view updates all happen in
     * onPostExecute.
     */
    public class Balance extends AsyncTask<String,String,String>
    {
        String result = "";
        /**
         * Captured when the task is constructed, so it holds whatever account text the view had at
         * that moment.
         */
        String accountidd =  txtcustomeraccountnumber.getText().toString();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s)
        {
            pbbar.setVisibility(View.GONE);
            Connection con = connectionClass.CONN();
            if (con == null) return;
            PreparedStatement stmt = null;
            try
            {
                // Looks up rows in the balance table whose customeraccount equals the captured
                // account.
                stmt = con.prepareStatement("select * from balance where customeraccount=? ");
            }
            catch (SQLException throwables)
            {
                // On a prepare or query failure the task returns early, leaving txtbalance
                // unchanged.
                return;
            }

            ResultSet rst = null;
            try
            {
                stmt.setString(1, accountidd);
                rst = stmt.executeQuery();
            }
            catch (SQLException throwables)
            {
                return;
            }
            try
            {
                while (rst.next())
                {
                    // The third column is shown first and then reformatted to two decimals, e.g.
                    // "12.5" becomes "12.50"; with several rows the last one wins, and with none
                    // the balance view keeps its old text.
                    txtbalance.setText(rst.getString(3));
                    Float myNum = Float.parseFloat(txtbalance.getText().toString());
                    DecimalFormat df=new DecimalFormat("0.00");
                    df.setMaximumFractionDigits(2);
                    String numberAsString = df.format(myNum);
                    txtbalance.setText(numberAsString);
                    pbbar.setVisibility(View.GONE);
                }
                // The connection is closed only when the loop finishes; an SQLException while
                // reading skips this close.
                con.close();
            }
            catch (SQLException throwables)
            {
            }
        }
        @Override
        protected String doInBackground(String... strings)
        {
            return result;
        }
    }

    public class Printdata extends AsyncTask<String,String,String>
    {
        String result = "";

        @Override
        protected void onPostExecute(String s)
        {
            // Uses the device's default locale date-time format for the receipt's date line.
            String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());

            // Select the default print mode (ESC ! 0)
            byte[] cmd = new byte[]{0x1B,0x21,0x00};
            mService.write(cmd);
            // The header lines are sent with the GBK charset, while the lines below pass an empty
            // charset name.
            mService.sendMessage("Acme Phone\n", "GBK");
            mService.sendMessage("Recharge Service!\n", "GBK");
            mService.sendMessage("         Tel - 00000000\n", "GBK");
            mService.sendMessage("------------------------", "");

            // Double-height bit; the command is not written again
            cmd[2] |= 0x10;

            // Prints the text of txtproductid, which holds the categoryid extra set in onCreate.
            mService.sendMessage("Product Name : " + txtproductid.getText().toString(), "");
            mService.sendMessage("Date" + currentDateTimeString, "");
            mService.sendMessage("Card Number   ", "");
            mService.sendMessage("  ", "");
            // Prints the text of txtserial, which holds the productname extra set in onCreate.
            mService.sendMessage("     "+ txtserial.getText().toString(), "");
            mService.sendMessage("------------------------", "");
            mService.sendMessage("Thank you for using our service", "");
            mService.sendMessage("Acme-Phone", "");
            mService.sendMessage("", "GBK");
        }

        @Override
        protected String doInBackground(String... strings)
        {
            return result;
        }
    }

    /**
     * Reacts only to btnSearch, opening the device list and waiting for its result under
     * REQUEST_CONNECT_DEVICE.
     */
    class ClickEvent implements View.OnClickListener
    {
        public void onClick(View v)
        {
            if (v == btnSearch){
                Intent serverIntent = new Intent(Reprint.this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Bluetooth service and drops the reference; the null check covers a destroy
        // that happens after it was already cleared.
        if(mService != null)
            mService.stop();
        mService = null;
    }

    //更新用户界面的Handler
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:{
                    switch (msg.arg1) {
                        // Enabling the print button here is what makes Printdata reachable.
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Connect successful", Toast.LENGTH_SHORT).show();
                            btnprint.setEnabled(true);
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
                }
                case BluetoothService.MESSAGE_CONNECTION_LOST:    //蓝牙已断开连接
                    Toast.makeText(getApplicationContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:     //无法连接设备
                    Toast.makeText(getApplicationContext(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The device list returns the chosen MAC address; the service resolves it to a device
            // and connects, and the result arrives later through mHandler.
            case REQUEST_CONNECT_DEVICE:     //连接结果，由DeviceListActivity设置返回
                // 响应返回结果
                if (resultCode == Activity.RESULT_OK) {   //连接成功，由DeviceListActivity设置返回
                    // MAC地址，由DeviceListActivity设置返回
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // 得到蓝牙设备句柄
                    con_dev = mService.getDevByMac(address);

                    mService.connect(con_dev);
                }
                break;
            case REQUEST_ENABLE_BT:          //请求蓝牙可用

                // If the user refuses to turn on Bluetooth, the screen closes.
                if (resultCode == Activity.RESULT_OK) {   //蓝牙已打开
                    Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG).show();
                } else {                 //用户不允许打开蓝牙
                    finish();
                }
                break;
        }
    }

    /**
     * Draws the image file onto a 384-dot-wide canvas, turns it into printer bytes with printDraw,
     * and writes them to the connected printer.
     */
    private void printImage() {
        byte[] sendData = null;
        PrintPic pg = new PrintPic();
        pg.initCanvas(384);
        pg.initPaint();
        pg.drawImage(0, 0, "/mnt/sdcard/icon.jpg");
        sendData = pg.printDraw();
        mService.write(sendData);    //打印byte流数据
    }
}
