/*
 * Shows the video-on-demand catalogue from the SQL table tbl_vod in a grid and allows playback
 * only when a purchase record exists. On every resume, Balance refreshes the balance and SyncData
 * reloads the grid. A tap copies the row's location, id and price into static fields and runs
 * checkPurchasevidio. That task opens VideoPlayer when tbl_vod_purchase holds a matching row and
 * otherwise shows the buy dialog from reg_show, which checks txtbalance against the price, inserts
 * a row through AddPro and runs the check again. TextViews double as shared state: purchased holds
 * the looked-up purchase value, purchased2 the account id and txtbalance the raw balance.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.GridClasses.ClassVod;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Vod extends Activity {

    private GridView GridView1;
    private ArrayList<ClassVod> itemArrayList;
    private MyAppAdapter myAppAdapter;
    private boolean success = false;
    private ConnectionClass connectionClass;
    Boolean isSuccess1;
    private ProgressDialog pDialog;
    private static final int REQUEST_CODE = 101;
    /**
     * These are static so that VideoPlayer can read vedionametouse after this activity starts it.
     * The AsyncTasks copy videoid and videoprice when they are constructed, so both must be set
     * before a task is created.
     */
    static String vedionametouse,videoid,videoprice;
    TextView textView22,subject,purchased,purchased2,txtbalance,tvlogin;
    ImageView imageView2;
    private SessionManager session;

    private DatabaseHandler db;

    /**
     * Holds the user details loaded from the local DatabaseHandler in onCreate; Balance reads its
     * "name" entry for the greeting.
     */
    private HashMap<String, String> user = new HashMap<>();
    String IME;
    int v=1000000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        db = new DatabaseHandler(getApplicationContext());
        user = db.getUserDetails();
        GridView1 = findViewById(R.id.GridView1);
        textView22 = findViewById(R.id.textView22);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        purchased = findViewById(R.id.purchased);
        purchased2 = findViewById(R.id.purchased2);
        txtbalance = findViewById(R.id.txtbalance);
        imageView2= findViewById(R.id.imageView2);
        GridView1.setVerticalScrollBarEnabled(false);
        GridView1.setHorizontalScrollBarEnabled(false);
        // The trimmed account id shown here is the value every purchase check compares against, so
        // it must parse as an integer.
        purchased2.setText(LoginActivity.edtaccountid.trim());


        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList<>();


        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Vod.this, MainDisplay.class);
                // Closing all the Activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        GridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, final View v, final int position, long arg3) {

                // The values are read from the row's TextViews, which MyAppAdapter.getView fills,
                // not from itemArrayList, so the row layout must contain the vedrolocation, id and
                // price views.
                vedionametouse= ((TextView) v.findViewById(R.id.vedrolocation)).getText().toString();
                videoid= ((TextView) v.findViewById(R.id.id)).getText().toString();
                videoprice= ((TextView) v.findViewById(R.id.price)).getText().toString();

                // The check task is created only after all three fields are set, because it copies
                // videoid into its own field at construction.
                new checkPurchasevidio().execute("");

            }
        });
    }



    /**
     * Shows a purchase confirmation that cannot be cancelled, so only its two buttons can close
     * it.
     */
    public void reg_show(){
        View promptsView = getLayoutInflater().inflate(R.layout.dlg_accept_purchase, null);
        final Button btnyes = promptsView.findViewById(R.id.btnyes);
        final Button btnno= promptsView.findViewById(R.id.btnno);



        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();


        btnyes.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Balance runs asynchronously, so the comparison below uses whatever txtbalance
                // held before this refresh finishes. For example, txtbalance "15" and price "10"
                // give 15.0 >= 10.0, so the purchase goes ahead. A blank or non-numeric text
                // throws NumberFormatException.
                new Balance().execute("");
                if(Double.parseDouble(txtbalance.getText().toString()) >= Double.parseDouble(videoprice))
                {
                    alertDialog.dismiss();
                    // By default, execute() runs AsyncTasks one after another. AddPro's insert
                    // therefore finishes in the background before the check task reaches its
                    // onPostExecute query, so the check can see the new row.
                    new AddPro().execute("");
                    new checkPurchasevidio().execute("");
                }


                if(isSuccess1 = true)
                {
                    // If purchased already holds a purchase value that matches this account, the
                    // dialog closes, playback opens at once and another balance refresh is
                    // started.
                    if (Integer.parseInt(purchased.getText().toString().trim()) == Integer.parseInt(purchased2.getText().toString().trim()))
                    {
                        alertDialog.dismiss();
                        Intent intent = new Intent(Vod.this,VideoPlayer.class);
                        startActivity(intent);



                        new Balance().execute("");

                    }


                }

            }

        });



        btnno.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {


                alertDialog.dismiss();


            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only REQUEST_CODE is handled. An empty grantResults array, as when the request is
            // interrupted, is reported as denied.
            case REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Vod.this,"Permission granted.",Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(Vod.this,"Permission denied.",Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to this screen, including after VideoPlayer finishes, so the
        // balance and the grid reflect new purchases.
        new Balance().execute("");
        // Detaching the adapter and clearing the list before SyncData refills it keeps stale rows
        // off the grid and stops rows from being appended twice.
        GridView1.setAdapter(null);
        itemArrayList.clear();
        new SyncData().execute("");

        String s = subject.getText().toString().trim();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle("You Balance is")
                .setContentText("Thank you Smartnet")
                .setContentTitle(s).setSmallIcon(R.drawable.logo1).build();
    }


    /**
     * Checks whether this account already bought the tapped video. All database work happens in
     * onPostExecute on the main thread; doInBackground only returns the empty msg.
     */
    public class checkPurchasevidio extends AsyncTask<String, String, String> {
        String msg = "";
        /**
         * Both ids are copied when the task is created, so later taps cannot change what this
         * instance queries.
         */
        String procustomerid = LoginActivity.edtaccountid.trim();
        String provideoid = videoid;

        @Override
        protected void onPostExecute(String r) {
                Connection con = connectionClass.CONN();
                PreparedStatement stmt = null;
                try {
                    if (con != null) stmt = con.prepareStatement("select * from tbl_vod_purchase where customerid = ? and videoid = ?");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                ResultSet rs = null;
                try {
                    // Resetting to "0" first makes the comparison below fail when no row matches,
                    // which opens the buy dialog. When rows match, column 2 of the last matching
                    // row overwrites this value.
                    purchased.setText("0");
                    if (stmt != null) {
                        stmt.setString(1, procustomerid);
                        stmt.setString(2, provideoid);
                        rs = stmt.executeQuery();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    while (rs != null && rs.next()) {

                        purchased.setText(rs.getString(2));
                        isSuccess1 = true;


                    }
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    isSuccess1 = false;
                }
                // A null result set means there was no connection or the query failed; the user
                // gets a toast and nothing opens.
                if (rs == null) {
                    Toast.makeText(Vod.this, "Error in connection with SQL server", Toast.LENGTH_SHORT).show();
                    return;
                }

                    // Example: purchased2 holds "42" and a matching row's second column is "42",
                    // so 42 == 42 and VideoPlayer starts. With no row, 0 != 42 and reg_show runs
                    // instead.
                    if (Integer.parseInt(purchased.getText().toString().trim()) == Integer.parseInt(purchased2.getText().toString().trim()))
                    {
                        Intent intent = new Intent(Vod.this,VideoPlayer.class);
                        startActivity(intent);

                    }
                    else
                    {
                        reg_show();
                    }

        }

        @Override
        protected String doInBackground(String... params) {

            return msg;
        }
    }



    /**
     * Records a purchase of the current video at its listed price, then shows the resulting
     * message as a toast.
     */
    public class AddPro extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;
        String procustomerid = LoginActivity.edtaccountid.trim();
        String provideoid = videoid;
        String proprice = videoprice;

        @Override
        protected void onPostExecute(String r) {
            Toast.makeText(Vod.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // A blank customer id, video id or price skips the insert, and the returned text
            // becomes the toast.
            if (procustomerid.trim().equals("") || provideoid.trim().equals("")||proprice.trim().equals("")) {
                msg = "Please enter User Id and Password";
            } else {
                try {
                    Connection con = connectionClass.CONN();

                    if (con == null) {
                        msg = "Error in connection with SQL server";
                    } else {

                        java.text.SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.ENGLISH);
                        Calendar cal = Calendar.getInstance();
                        String Created = sdf.format(cal.getTime());

                        // The price is stored as the text read from the grid row. A failure
                        // anywhere in the try block returns "Exceptions" with isSuccess set to
                        // false.
                        PreparedStatement st = con.prepareStatement("insert into tbl_vod_purchase (customerid, videoid, price) values (?, ?, ?)");
                        st.setString(1, procustomerid);
                        st.setString(2, provideoid);
                        st.setString(3, proprice);
                        st.executeUpdate();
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
     * Refreshes the balance and the greeting. doInBackground only sets isSuccess to true, so the
     * query always runs in onPostExecute on the main thread.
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
                    if (con != null) stmt = con.prepareStatement("select * from balances where Id = ?");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                ResultSet rs = null;
                try {

                    if (stmt != null) {
                        stmt.setString(1, LoginActivity.edtaccountid.trim());
                        rs = stmt.executeQuery();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    while (rs != null && rs.next()) {
                        // The balance is filled only when the end-user or hotspot flag is "1".
                        // Column 4 goes as-is into txtbalance, which reg_show reads, and into
                        // subject with a label. For example, "12.5" gives txtbalance "12.5" and
                        // subject "Your Balance is :12.5 LYD". If several rows match, the last one
                        // wins.
                        if(LoginActivity.proenduser.trim().equals("1")||LoginActivity.prohotspotuser.trim().equals("1") )
                        {

                            subject.setText(rs.getString(4));
                            String Cbalance = subject.getText().toString();
                            float Pbalance = Float.parseFloat(Cbalance);
                            txtbalance.setText(Cbalance);

                            String Ibalance =  subject.getText().toString();
                            subject.setText("Your Balance is :"+Ibalance +" LYD");



                        }


                    }
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                // The greeting is set only when prostopuser is "1". If the reseller flag and the
                // end-user or hotspot flag are all "1", the user greeting is written second and
                // replaces the reseller one.
                if(LoginActivity.prostopuser.trim().equals("1")) {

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
        protected String doInBackground(String... params) {

            isSuccess = true;
            msg = "Exceptions";



            return msg;
        }

    }





    /**
     * Loads the whole catalogue, ordered by videoname, into itemArrayList in the background while
     * a progress dialog is shown.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        String msg = "";

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(Vod.this, "Synchronising",
                    "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {

                    Statement st = con.createStatement();
                    ResultSet rs = st.executeQuery("SELECT  Id, videoname, videoimage, vedrolocation, price FROM tbl_vod  Order By videoname");
                    if (rs != null) {

                        while (rs.next()) {
                            // A row that fails to build a ClassVod is skipped on its own, so one
                            // bad row does not drop the rest.
                            try
                            {
                                itemArrayList.add(new ClassVod(rs.getString("Id"),

                                        rs.getString("videoname"),
                                        rs.getString("videoimage"),
                                        rs.getString("vedrolocation"),
                                        rs.getString("price")));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // success is an outer field read in onPostExecute. A null connection or
                        // any exception leaves it false, and the grid stays empty.
                        success = true;
                    } else {
                        success = false;
                    }
                    con.close();


                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            progress.dismiss();
            // The adapter is built only on success, after the list is fully filled. On failure the
            // grid keeps the null adapter set in onResume.
            if (success) {
                try {
                    myAppAdapter = new MyAppAdapter(itemArrayList, Vod.this);
                    GridView1.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    GridView1.setAdapter(myAppAdapter);

                } catch (Exception ex) {

                }
            }
        }

    }




    /**
     * Binds ClassVod entries to activity_lsttemplatevod rows and caches each row's view lookups in
     * a ViewHolder stored as the row's tag.
     */
    public class MyAppAdapter extends BaseAdapter {

        public class ViewHolder {

            TextView id ;
            TextView videoname;
            ImageView videoimage ;
            TextView vedrolocation ;
            TextView price ;


        }

        public List<ClassVod> items;

        public Context context;
        ArrayList<ClassVod> arraylist;

        /**
         * arraylist is a separate copy made at construction. getCount and getView read items,
         * which is the same list that SyncData fills.
         */
        private MyAppAdapter(ArrayList<ClassVod> apps, Context context) {


            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassVod>();
            arraylist.addAll(items);


        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position rather than the ClassVod; code that needs the entry reads it from
         * items.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            Vod.MyAppAdapter.ViewHolder viewHolder = null;

            // New rows are inflated and their views looked up once; recycled rows reuse the holder
            // taken from the tag.
            if (rowView == null) {

                LayoutInflater inflater = getLayoutInflater();

                rowView = inflater.inflate(R.layout.activity_lsttemplatevod, parent, false);
                viewHolder = new Vod.MyAppAdapter.ViewHolder();
                viewHolder.id  = rowView.findViewById(R.id.id);
                viewHolder.videoname = rowView.findViewById(R.id.videoname);
                viewHolder.videoimage = rowView.findViewById(R.id.videoimage);
                viewHolder.vedrolocation = rowView.findViewById(R.id.vedrolocation);
                viewHolder.price = rowView.findViewById(R.id.price);


                rowView.setTag(viewHolder);
            }
            else {
                viewHolder = (Vod.MyAppAdapter.ViewHolder) rowView.getTag();
            }

            // Rows with id "0" skip setting the id, name and image, so a recycled view keeps
            // whatever it showed before in those fields.
            if (!items.get(position).getId().trim().equals("0")) {
                viewHolder.id.setText("" + items.get(position).getId().trim());
                viewHolder.videoname.setText("" + items.get(position).getvideoname().trim());
                Picasso.get().load(items.get(position).getvideoimage()).placeholder(R.drawable.placeholder).fit().noFade().into(viewHolder.videoimage);
            }
                // Location and price are set for every row because the item click listener reads
                // them back from the view.
                viewHolder.vedrolocation.setText("" + items.get(position).getvedrolocation().trim());
                viewHolder.price.setText("" + items.get(position).getprice().trim());




            return rowView;


        }


    }


}
