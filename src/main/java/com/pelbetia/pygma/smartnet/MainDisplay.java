/*
 * Builds the home screen shown after login: a rotating ad banner, a list of menu categories, a
 * grid of menu entries loaded from a SQL server, and a balance line. onCreate wires the views,
 * starts the ad timer, runs lang to load the access message, checks the phone-state permission and
 * then runs AddPro to write the user's role flags, falling back to UpdatePro. Each onResume runs
 * Balance, clears both views and runs SyncDatacategory, whose adapter starts one SyncData per
 * category row as rows are first drawn. textView22 carries the category from the list adapter to
 * SyncData, which appends entries to itemArrayList and rebuilds the grid adapter each time. Grid
 * clicks dispatch on the cell's tvid text to other screens, some of them gated by LoginActivity's
 * static role flags.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.pelbetia.pygma.smartnet.GridClasses.ClassMainDisplay;
import com.pelbetia.pygma.smartnet.GridClasses.ClassMainDisplayCategory;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.pelbetia.pygma.smartnet.ui.Speedtesting;
import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Most database work happens in inner AsyncTasks that read static login state from LoginActivity
 * and get connections through connectionClass.
 */
public class MainDisplay extends Activity {
    /**
     * Grid of menu entries backed by itemArrayList, while listView1 shows the categories from
     * itemArrayListcategory.
     */
    private GridView GridView1;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to the
     * phone-state permission request.
     */
    private static final int REQUEST_CODE = 101;
    private ProgressDialog pDialog;
    private SessionManager session;
    private ConnectionClass connectionClass;
    private DatabaseHandler db;
    /**
     * Grows by one SyncData run per category and is cleared only in onResume, so the grid holds
     * the entries of every category loaded since the last resume.
     */
    private ArrayList<ClassMainDisplay> itemArrayList;
    /**
     * Filled by SyncDatacategory; the category adapter's constructor rebinds this field to a new
     * list holding the same elements.
     */
    private ArrayList<ClassMainDisplayCategory> itemArrayListcategory;
    private MyAppAdapter myAppAdapter;
    private MyAppAdaptercategory myAppAdaptercategory;
    /**
     * Shared by SyncDatacategory and SyncData: each sets it in doInBackground and reads it in
     * onPostExecute. When neither language branch runs, it keeps whatever value either task set
     * last.
     */
    private boolean success = false;
    /**
     * Total life of the ad timer: 1,000,000,000 ms is about 11.6 days, or about 333,333 ticks at
     * 3000 ms. onFinish is empty, so rotation simply stops after that.
     */
    int adRotationMillis = 1000000000;
    /**
     * Number of the ad image currently shown, as text, rewritten on every tick.
     */
    static String adnumber;
    /**
     * Count of ad images the tick counter cycles through, 1 to 6.
     */
    int imagemax = 6;
    private ListView listView1;
    /**
     * Receives the ANDROID_ID string in onCreate once the phone-state permission is granted.
     */
    static TextView tvime;
    TextView subject;
    /**
     * Hand-off between the category adapter and SyncData: holds the category of the row last
     * drawn, and SyncData resets it to "0", which the adapter treats as nothing to load.
     */
    TextView textView22;
    String IMEINumber,IME;
    /**
     * Message toasted when a role flag blocks a grid entry. lang fills it from a label row in the
     * chosen language; until then it stays null.
     */
    static String accessmsg;
    TextView tvlogin;
    /**
     * User details from the local DatabaseHandler; only the "name" entry is read, for the welcome
     * line in Balance.
     */
    private HashMap<String, String> user = new HashMap<String, String>();
    ImageView imagerotate,imageView2;
    /**
     * Kept in a field so onDestroy can cancel the rotation.
     */
    CountDownTimer adTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_display);
        // User details are read before any view is set up, so Balance can use them later.
        db = new DatabaseHandler(getApplicationContext());
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();
        GridView1 = findViewById(R.id.GridView1);
        listView1 = findViewById(R.id.listView1);
        textView22 = findViewById(R.id.textView22);
        tvime = findViewById(R.id.tvime);
        imagerotate = findViewById(R.id.imagerotate);
        subject= findViewById(R.id.subject);
        tvlogin= findViewById(R.id.tvlogin);
        imageView2 = findViewById(R.id.imageView2);
        // Scroll bars are hidden on both linked views.
        listView1.setVerticalScrollBarEnabled(false );
        GridView1.setVerticalScrollBarEnabled(false );
        listView1.setHorizontalScrollBarEnabled(false);
        GridView1.setHorizontalScrollBarEnabled(false);
        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList<ClassMainDisplay>();
        itemArrayListcategory = new ArrayList<ClassMainDisplayCategory>();


        // rotates the ad images every 3 seconds
        adTimer = new CountDownTimer(adRotationMillis, 3000) {
            // Number of the next ad image to show, starting at 1.
            int n = 1;

            // CountDownTimer calls onTick right after start, so the first image appears at once.
            // After that, each tick loads the next image: with imagemax 6 the sequence is
            // 1,2,3,4,5,6,1,2 and so on.
            public void onTick(long millisUntilFinished) {

                // Keeps n within 1..imagemax before it is used to build the image name.
                if (n > imagemax) {
                    n = 1;
                }

                // Picasso shows the placeholder until the download finishes, and fit() scales the
                // image to the bounds of imagerotate.
                Picasso.get().load("https://app.acmelink.example/app_images/ad" + n + ".png").placeholder(R.drawable.placeholder).fit().into(imagerotate);
                adnumber = Integer.toString(n);
                if (n < imagemax) {
                    n++;
                } else
                    n = 1;
            }

            public void onFinish() {

            }
        }.start();
        // Started early so accessmsg is usually set before the user taps a gated grid entry.
        new lang().execute("");
        // Tapping the banner opens the full-page ad screen.
        imagerotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainDisplay.this, Ad_Full_Page.class);
                MainDisplay.this.startActivity(myIntent);
            }
        });
        // Starts a new MainDisplay on top of this one, which runs onCreate and onResume again and
        // reloads everything.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainDisplay.this, MainDisplay.class);
                MainDisplay.this.startActivity(myIntent);
            }
        });
        // ---listen for click events in the grid---
        listView1.setEnabled(false);
        // Reads the tvid text of the tapped cell and compares it with "1" to "14". Any other text,
        // including that of a filler cell, matches no branch and does nothing.
        GridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position,long id ) {
                TextView lbl= v.findViewById(R.id.tvid);
                String tvid=lbl.getText().toString();
                // Ids 1, 5, 9, 12, 13 and 14 open their screens for every user; the others check a
                // LoginActivity role flag equal to "1" and otherwise toast accessmsg.
                if(tvid.equals("1")) {
                    Intent myIntent = new Intent(MainDisplay.this, Speedtesting.class);
                    MainDisplay.this.startActivity(myIntent);
                }
                if(tvid.equals("2")) {
                    // Ids 2 and 8 need the reseller flag.
                    if(LoginActivity.proresller.trim().equals("1")) {
                        Intent myIntent = new Intent(MainDisplay.this, RedeemCategory.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                if(tvid.equals("3")) {
                    // Ids 3, 4, 7, 10 and 11 need the end-user flag.
                    if((LoginActivity.proenduser.trim().equals("1"))) {
                        Intent myIntent = new Intent(MainDisplay.this, Credittransfer.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                if(tvid.equals("4")) {
                    if((LoginActivity.proenduser.trim().equals("1"))) {
                        Intent myIntent = new Intent(MainDisplay.this, Vod.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                if(tvid.equals("5")) {
                    Intent myIntent = new Intent(MainDisplay.this, Certifiedoutlets.class);
                    MainDisplay.this.startActivity(myIntent);
                }
                if(tvid.equals("6")) {
                    // Id 6 needs the hotspot-user flag.
                    if((LoginActivity.prohotspotuser.trim().equals("1"))) {
                        Intent myIntent = new Intent(MainDisplay.this, Hotspotproductsales.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                if(tvid.equals("7")) {
                    if((LoginActivity.proenduser.trim().equals("1"))) {
                        Intent myIntent = new Intent(MainDisplay.this, Referral.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                if(tvid.equals("8")) {
                    if(LoginActivity.proresller.trim().equals("1")) {
                        Intent myIntent = new Intent(MainDisplay.this, ResiVoucherCategory.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                if(tvid.equals("9")) {
                    Intent myIntent = new Intent(MainDisplay.this, Packages.class);
                    MainDisplay.this.startActivity(myIntent);
                }
                if(tvid.equals("10")) {
                    if((LoginActivity.proenduser.trim().equals("1"))) {
                        Intent myIntent = new Intent(MainDisplay.this, StoreCategory.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                if(tvid.equals("11")) {
                    if((LoginActivity.proenduser.trim().equals("1"))) {
                        Intent myIntent = new Intent(MainDisplay.this, Channels.class);
                        MainDisplay.this.startActivity(myIntent);
                    }else{
                        Toast.makeText(getApplication(), accessmsg, Toast.LENGTH_LONG).show();
                    }
                }
                // Ids 12 and 13 both lead to LoginActivity.
                if(tvid.equals("12")) {
                    Intent myIntent = new Intent(MainDisplay.this, LoginActivity.class);
                    MainDisplay.this.startActivity(myIntent);
                }
                if(tvid.equals("13")) {
                    Intent myIntent = new Intent(MainDisplay.this, LoginActivity.class);
                    MainDisplay.this.startActivity(myIntent);
                }
                if(tvid.equals("14")) {
                    Intent myIntent = new Intent(MainDisplay.this, Chat.class);
                    MainDisplay.this.startActivity(myIntent);
                }

                }
            });

        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, the permission is requested and onCreate returns early, so the
        // scroll linking and AddPro below don't run. A grant makes onRequestPermissionsResult
        // recreate the activity, which runs this method again with the permission held.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
            return;
        }
        else{
            TelephonyManager tManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The empty-string prefix turns a null from Settings.Secure into the text "null"
            // rather than a null reference.
            IMEINumber = "" + Settings.Secure.getString(MainDisplay.this.getContentResolver(), Settings.Secure.ANDROID_ID);

            tvime.setText(IMEINumber);

        }

        // Each view's scroll listener is built with the other view, linking the list and the grid
        // in both directions.
        listView1.setOnScrollListener(new SyncedScrollListener(GridView1));
        GridView1.setOnScrollListener(new SyncedScrollListener(listView1));

        // Runs last, and only on the path where the permission was already granted.
        new AddPro().execute("");
        }

    /**
     * Inserts a tbl_users row from the login state, toasts the outcome and, when it didn't
     * succeed, starts UpdatePro.
     */
    public class AddPro extends AsyncTask<String,String,String> {

        String msg = "";
        Boolean isSuccess = false;
        /**
         * These fields are initialised when the task is constructed, on the main thread, from
         * LoginActivity's statics; only the account id is trimmed.
         */
        String prousername=LoginActivity.edtuserid ;
        String customeracct =LoginActivity.edtaccountid.trim();
        String proenduser1 =LoginActivity.proenduser ;
        String proresller1 =LoginActivity.proresller;
        String profirstname=LoginActivity.profullname;
        String prosystems1id=LoginActivity.tvsystem1id;
        String proemailaddress =LoginActivity.edtuserid;
        String prohotspotuser=LoginActivity.prohotspotuser;

        @Override
        protected void onPostExecute(String r) {

            Toast.makeText(MainDisplay.this, r, Toast.LENGTH_SHORT).show();

            // Every non-success starts UpdatePro, including an empty user id and a missing
            // connection, so those cases toast twice.
            if(!isSuccess) {
                // insert failed: try an update instead
                new UpdatePro().execute("");
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // Both fields come from edtuserid, so this checks one value. When it is empty or only
            // spaces, the database is not contacted.
            if (prousername.trim().equals("") || proemailaddress.trim().equals(""))
                msg = "Please enter User Id and Password";

            else {
                Connection con = null;
                try {
                    con = connectionClass.CONN();
                    if (con == null) {
                        msg = "Error in connection with SQL server";
                    } else {
                        // The seven placeholders take, in order, the trimmed account id, user id,
                        // end-user flag, reseller flag, full name, hotspot flag and system id.
                        String query = "insert into tbl_users (Id, username,  enduser, reseller, firstname, hotspotuser, system1id) values (?,?,?,?,?,?,?)";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, customeracct);
                        stmt.setString(2, prousername);
                        stmt.setString(3, proenduser1);
                        stmt.setString(4, proresller1);
                        stmt.setString(5, profirstname);
                        stmt.setString(6, prohotspotuser);
                        stmt.setString(7, prosystems1id);
                        stmt.executeUpdate();
                        con.close();
                        msg = "Added Successfully";
                        isSuccess = true;
                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    msg = "Exceptions";
                    // an account already there: the insert fails and UpdatePro runs
                    try {
                        // Closing here releases the connection when prepare or execute threw; the
                        // success path has already closed it before setting the message.
                        if (con != null) con.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return msg;
        }
    }

    /**
     * Updates the role flags and system id of the tbl_users row whose Id equals the trimmed
     * account id. The username and name columns are left as stored, and its fields are captured
     * from LoginActivity the same way as in AddPro.
     */
    public class UpdatePro extends AsyncTask<String,String,String> {

        String msg = "";
        Boolean isSuccess = false;
        String prousername=LoginActivity.edtuserid ;
        String customeracct =LoginActivity.edtaccountid.trim();
        String proenduser1 =LoginActivity.proenduser ;
        String proresller1 =LoginActivity.proresller;
        String profirstname=LoginActivity.profullname;
        String prosystems1id=LoginActivity.tvsystem1id;
        String proemailaddress =LoginActivity.edtuserid;
        String prohotspotuser=LoginActivity.prohotspotuser;

        @Override
        protected void onPostExecute(String r) {

            Toast.makeText(MainDisplay.this, r, Toast.LENGTH_SHORT).show();

        }

        @Override
        protected String doInBackground(String... params) {
            if (prousername.trim().equals("") || proemailaddress.trim().equals(""))
                msg = "Please enter User Id and Password";

            else {
                try {
                    Connection con = connectionClass.CONN();
                    if (con == null) {
                        msg = "Error in connection with SQL server";
                    } else {
                        // The placeholders take end-user, reseller, hotspot and system id values,
                        // then the account id for the where clause.
                        String query = "Update tbl_users set  enduser= ? ,reseller= ? , hotspotuser= ?, system1id= ?     where Id= ? ";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, proenduser1);
                        stmt.setString(2, proresller1);
                        stmt.setString(3, prohotspotuser);
                        stmt.setString(4, prosystems1id);
                        stmt.setString(5, customeracct);
                        stmt.executeUpdate();
                        con.close();
                        msg = "Updated Successfully";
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

    /**
     * doInBackground returns the empty msg at once, so the label query runs in onPostExecute on
     * the main thread.
     */
    public class lang extends AsyncTask<String,String,String> {

        String msg="";
        @Override
        protected void onPostExecute(String r) {


                Connection conn = connectionClass.CONN();
                // With no connection, accessmsg keeps its previous value, null on first start.
                if (conn == null) return;
                Statement stmt = null;
                try {
                    stmt = conn.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }
                ResultSet rs = null;
                try {
                    // Reads the tbl_labels row with Id 31; column 2 is used for English and column
                    // 3 for Arabic.
                    rs = stmt.executeQuery("select * from tbl_labels where Id = 31 ");
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // If several rows match, the last one wins. Any language other than English or
                    // Arabic leaves accessmsg unchanged.
                    while (rs.next()) {

                        if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                            accessmsg = rs.getString(2).trim();
                        } else {
                            if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                                accessmsg = rs.getString(3).trim();
                            }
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
     * doInBackground only sets isSuccess to true, so onPostExecute always runs the balances lookup
     * on the main thread. It then writes the balance line into subject and the welcome line into
     * tvlogin.
     */
    public class Balance extends AsyncTask<String,String,String> {
        String msg="";
        Boolean isSuccess =false;
        @Override
        protected void onPostExecute(String r) {

            if(isSuccess) {
                Connection conn = connectionClass.CONN();
                PreparedStatement stmt = null;
                try {
                    // A null connection leaves stmt and rs null, so the loop is skipped and
                    // subject keeps its previous text.
                    if (conn != null) {
                        stmt = conn.prepareStatement("select * from balances where Id = ? ");
                        stmt.setString(1, LoginActivity.edtaccountid.trim());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                ResultSet rs = null;
                try {
                    if (stmt != null) rs = stmt.executeQuery();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    while (rs != null && rs.next()) {
                        // Resellers see column 4 unformatted plus column 7 as the limit. For
                        // example, "150" and "500" give "Your Balance is :150 LYD Limit:500 LYD".
                        if (LoginActivity.proresller.trim().equals("1")) {

                            // subject briefly holds the raw column 4 text, which is read back as c
                            // before the final line is composed.
                            subject.setText(rs.getString(4));
                            String c = subject.getText().toString();
                            String b = rs.getString(7);
                            Float limit = Float.parseFloat(b);
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            subject.setText("Your Balance is :" + c + " LYD Limit:" + b + " LYD");
                        }
                        // Runs after the reseller branch, so a user with both flags ends up with
                        // this text. Column 4 is formatted with two decimals: "12.5" becomes
                        // "12.50" and "3" becomes "3.00".
                        if((LoginActivity.proenduser.trim().equals("1")) || (LoginActivity.prohotspotuser.trim().equals("1"))){

                            subject.setText(rs.getString(4));
                            String c = subject.getText().toString();
                            String b = rs.getString(7);
                            Float limit = Float.parseFloat(b);
                            Float balance = Float.parseFloat(c);
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            String result = df.format(balance);
                            subject.setText("Your Balance is :" + result + " LYD");

                        }
                    }
                    if (conn != null) conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                // The welcome line is written only when the stop-user flag is "1". The user line
                // comes after the reseller line, so it wins when both flags are set.
                if(LoginActivity.prostopuser.trim().equals("1")) {
                    if (LoginActivity.proresller.trim().equals("1")) {
                        tvlogin.setText("Welcome Reseller: " + user.get("name"));
                    }

                    if ((LoginActivity.proenduser.trim().equals("1")) || (LoginActivity.prohotspotuser.trim().equals("1")))  {
                        tvlogin.setText("Welcome User: " + user.get("name"));
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            isSuccess =true;

            msg = "Exceptions";

            return msg;
        }
    }

    /**
     * Adapter for the category list. Drawing a row also pushes that row's main value into
     * textView22 and may start a SyncData for it.
     */
    public class MyAppAdaptercategory extends BaseAdapter {

        public List<ClassMainDisplayCategory> items;
        public Context context;
        ArrayList<ClassMainDisplayCategory> classMainDisplayCategoryArrayList;
        /**
         * Positions that have already been through the load check. The set belongs to this adapter
         * instance, so each new adapter from SyncDatacategory triggers the loads again.
         */
        HashSet<Integer> loaded = new HashSet<Integer>();

        /**
         * items keeps the list passed in, which is the list getCount and getView read. The
         * activity's itemArrayListcategory field, however, is rebound to a fresh copy.
         */
        private MyAppAdaptercategory(List<ClassMainDisplayCategory> apps, Context context) {
            this.items = apps;
            this.context = context;
            itemArrayListcategory = new ArrayList<ClassMainDisplayCategory>();
            itemArrayListcategory.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the list element.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Caches the row's view lookups; it is stored as the view's tag so recycled rows skip
         * findViewById.
         */
        public class ViewHolder {
           TextView tvid,maincatgegory,main;
           ImageView imageViewfix;

         }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            MyAppAdaptercategory.ViewHolder holder = null;


            // Inflates only when no recycled view is offered; otherwise the holder is taken back
            // from the tag.
            if (view == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.activity_lsttemplatemaindisplaycategory, parent, false);
                holder = new MyAppAdaptercategory.ViewHolder();
                 
                holder.tvid = view.findViewById(R.id.tvid);
                 
                holder.maincatgegory = view.findViewById(R.id.maincatgegory);
                 
                holder.imageViewfix = view.findViewById(R.id.imageViewfix);
                 
                holder.main = view.findViewById(R.id.main);
                 

                view.setTag(holder);

             }
            else
                holder  = (MyAppAdaptercategory.ViewHolder) view.getTag();
            
            holder.tvid.setText("" + items.get(position).getId());

            holder.maincatgegory.setText("" + items.get(position).getMainCategory().trim());

            Picasso.get().load(items.get(position).getImgfix()).placeholder(R.drawable.placeholder).noFade().into(holder.imageViewfix);
             
            holder.main.setText("" + items.get(position).getMain().trim());

            // Set on every draw, including redraws while scrolling. A SyncData created right after
            // reads this text as its category.
            textView22.setText(items.get(position).getMain().trim());

            // load the menu items of this category, the first time its row is drawn
            if (loaded.add(position) && !textView22.getText().toString().trim().equals("0")) {
                // loaded.add runs before the "0" check, so a position counts as handled even when
                // its main value is "0". AsyncTask.execute runs tasks one at a time in start
                // order, so entries append category by category. For example, rows 0, 1 and 2 with
                // main values "A", "B" and "0" load A then B; row 2 and later redraws of row 0
                // start nothing.
                new SyncData().execute("");
            }

            return view;


        }



    }

    /**
     * Only REQUEST_CODE is handled. A grant recreates the activity so onCreate reruns the
     * ANDROID_ID and AddPro steps, while a denial only toasts and leaves those steps skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted.", Toast.LENGTH_SHORT).show();
                recreate();
            } else {
                Toast.makeText(this, "Permission denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Loads the category rows for the chosen language into itemArrayListcategory behind a modal
     * progress dialog, then installs a new category adapter.
     */
    private class SyncDatacategory extends AsyncTask<String, String, String> {
        String msg = "Welcome To Acmelink App";
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog that onPostExecute dismisses whatever the outcome.
            progress = ProgressDialog.show(MainDisplay.this, "Synchronising",
                    "Loading! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
           try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {

                    // The language text selects the table; for any other text nothing is queried
                    // and success keeps its earlier value.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        String query = "SELECT Id, Maincategory, url, main FROM MaincategoryEnglish";
                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);
                        if (rs != null) {
                            while (rs.next()) {
                                try {
                                    // A row that fails to convert is logged and skipped, and the
                                    // loop continues with the next row.
                                    itemArrayListcategory.add(new ClassMainDisplayCategory(rs.getString("Id"), rs.getString("Maincategory"), rs.getString("url"), rs.getString("main")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            success = true;
                        } else {
                            success = false;
                        }
                    }

                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        String query = "SELECT Id, Maincategory, url, main FROM Maincategoryarabic";
                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);
                        if (rs != null) {
                            while (rs.next()) {
                                try {
                                    itemArrayListcategory.add(new ClassMainDisplayCategory(rs.getString("Id"), rs.getString("Maincategory"), rs.getString("url"), rs.getString("main")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                    // Closed after both language branches, on the path where the connection was
                    // obtained and no exception occurred.
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                msg = writer.toString();
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String strings) {
            progress.dismiss();
            // On failure no adapter is set, so the list stays empty after onResume detached it.
            if (success) {
                try {
                    // A fresh adapter resets its loaded set, so every category row starts its
                    // SyncData again as it is drawn.
                    myAppAdaptercategory = new MyAppAdaptercategory(itemArrayListcategory, MainDisplay.this);
                    listView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    listView1.setAdapter(myAppAdaptercategory);
                } catch (Exception ex) {
                }
            }
        }
    }
    /**
     * Grid adapter over itemArrayList; entries whose id is "0" leave the cell untouched.
     */
    public class MyAppAdapter extends BaseAdapter {

        public List<ClassMainDisplay> items;
        public Context context;
        ArrayList<ClassMainDisplay> arraylist;

        /**
         * items keeps the list passed in, which here is the activity's itemArrayList itself.
         */
        private MyAppAdapter(ArrayList<ClassMainDisplay> apps, Context context) {
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassMainDisplay>();
            arraylist.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public class ViewHolder {
           TextView tvid,textName;
           ImageView imageView;

         }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder = null;

            // Same recycling scheme as the category adapter: inflate once, then reuse the tagged
            // holder.
            if (view == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.activity_lsttemplatemaindisplay, parent, false);
                holder = new ViewHolder();
                 
                holder.tvid = view.findViewById(R.id.tvid);
                 
                holder.textName = view.findViewById(R.id.textName);
                 
                holder.imageView = view.findViewById(R.id.imageView);
                 

                view.setTag(holder);

            }
            else
                holder  = (ViewHolder) view.getTag();

            // items with id "0" are empty fillers
            if (!items.get(position).getId().trim().equals("0")) {
                // The tvid text set here is what the grid click listener reads to choose the
                // target screen.
                holder.tvid.setText("" + items.get(position).getId().trim());

                holder.textName.setText("" + items.get(position).gettextName().trim());

                // fit() scales each image to the cell, and noFade() shows it without the fade-in.
                Picasso.get().load(items.get(position).getImg()).placeholder(R.drawable.placeholder).fit().noFade().into(holder.imageView);

            }

            return view;


        }



    }

    /**
     * Finishes this screen directly instead of relying on the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stops the ad ticks so they no longer load images into this activity's views after it is
     * gone.
     */
    @Override
    protected void onDestroy() {
        adTimer.cancel();
        super.onDestroy();
    }




    /**
     * Runs on every return to the screen: refreshes the balance and rebuilds both views from the
     * database.
     */
    @Override
    public void onResume(){

        super.onResume();

        new Balance().execute("");


        // Each adapter is detached before its list is cleared, so neither view draws from a list
        // while it is being emptied.
        GridView1.setAdapter(null);
        itemArrayList.clear();
        listView1.setAdapter(null);
        itemArrayListcategory.clear();
        // Reloading the categories in turn restarts the per-category grid loads through the new
        // adapter.
        new SyncDatacategory().execute("");

        // Read now, before Balance's onPostExecute has run, so this is the previous balance text
        // or the layout's text on first resume.
        final String subject4 = subject.getText().toString().trim();
        final NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The second setContentTitle replaces the first, so the title is subject4.
        Notification mNotification = new Notification.Builder(getApplicationContext())
                .setContentTitle("You Balance is")
                .setContentText("Thank you Acmelink")
                .setContentTitle(subject4)
                .setSmallIcon(R.drawable.logo1)
                .build();
    }

    /**
     * Loads the menu entries of one category into itemArrayList, then rebuilds the grid adapter
     * over the whole list.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        String msg = "";
        ProgressDialog progress;
        /**
         * Initialised on the main thread when the category adapter constructs the task, so it
         * captures the category that getView has just written.
         */
        String  cat =textView22.getText().toString();
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(MainDisplay.this, "Synchronising",
                    "! Please Wait...", true);

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Counts the rows actually added, which decides how much padding follows.
                int vCount = 0;
                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {
                     if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        // The parameter binds the captured category; rows come back sorted by
                        // name.
                        String query = "SELECT  Id, name, url FROM menuenglish where category = ? Order By name";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, cat);
                        ResultSet rs = stmt.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                try {
                                    itemArrayList.add(new ClassMainDisplay(rs.getString("Id"), rs.getString("name"), rs.getString("url")));
                                    vCount++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // pad the grid with empty filler items
                            if (vCount == 1) {
                                // Every category ends up with at least three entries: 0 rows get 3
                                // fillers, 1 row gets 2, 2 rows get 1, and 3 or more get none.
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                            }
                            if (vCount == 2) {
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                            }
                            if (vCount == 0) {
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                            }
                            success = true;
                        } else {
                            success = false;
                        }
                    }

                    // The same query and padding rules, applied to the Arabic table.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        String query = "SELECT  Id, name, url FROM menuarabic where category = ? Order By name ";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, cat);
                        ResultSet rs = stmt.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                try {
                                    itemArrayList.add(new ClassMainDisplay(rs.getString("Id"), rs.getString("name"), rs.getString("url")));
                                    vCount++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (vCount == 1) {
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                            }
                            if (vCount == 2) {
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                            }
                            if (vCount == 0) {
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                                itemArrayList.add(new ClassMainDisplay("0", "0", "0"));
                            }
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                    con.close();
                }
                // Resets the hand-off to "0" on the main thread, which is required because
                // doInBackground runs off it. This also happens when no connection was obtained.
                runOnUiThread(new Runnable() {
                    public void run() {
                        textView22.setText("0");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // On an exception success is false and the grid is not rebuilt, but entries
                // appended before the error stay in itemArrayList.
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String strings) {
            // Dismissed first so the dialog closes whether or not loading succeeded.
            progress.dismiss();

            if (success) {
                try {
                    // Each successful run replaces the grid adapter with one over the whole
                    // accumulated list, so the grid redraws all entries loaded so far.
                    myAppAdapter = new MyAppAdapter(itemArrayList, MainDisplay.this);
                    GridView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    GridView1.setAdapter(myAppAdapter);
                } catch (Exception ex) {
                }
            }
        }
    }

}
