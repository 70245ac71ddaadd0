/*
 * Shows a grid of channels read from the tbl_channels SQL table through ConnectionClass, plus the
 * balance row for the account id held in LoginActivity.edtaccountid. Each onResume clears the list
 * and starts two AsyncTasks: Balance, which queries balances and sets the greeting, and SyncData,
 * which fills itemArrayList in the background and then wraps it in MyAppAdapter for GridView1.
 * Tapping a cell copies that cell's location, id and price text into static fields before starting
 * VideoPlayerChannels, so the values stay on the class rather than on this instance.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.GridClasses.ClassVodChannels;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Channels extends Activity {
    private GridView GridView1;
     TextView textView22 ;
     TextView subject ;
    TextView tvlogin  ;

    ImageView imageView2 ;
    String IME;
    private static final int REQUEST_CODE = 101;

    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Set from the tapped cell's id view in the grid click listener; static, so it is shared by
     * every instance of the activity.
     */
    static String videoid ;

    /**
     * Written by SyncData.doInBackground on the worker thread and read by its onPostExecute to
     * decide whether to attach the adapter; user holds the local user details used in the welcome
     * text.
     */
    private boolean success = false;private HashMap<String, String> user = new HashMap<String, String>();

    TextView purchased , purchased2 ;

    private ConnectionClass connectionClass;
    private DatabaseHandler db;
    private MyAppAdapter myAppAdapter;
    /**
     * Filled row by row by SyncData and cleared in onResume; MyAppAdapter keeps a reference to
     * this same list.
     */
    private ArrayList<ClassVodChannels> itemArrayList;
    Boolean isSuccess1;
    int v = 1000000000;

    TextView txtbalance ;
    /**
     * Both are set from the tapped cell's hidden views before VideoPlayerChannels starts.
     */
    static String vedionametouse , videoprice  ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        db = new DatabaseHandler(getApplicationContext());
        // The map comes from the local DatabaseHandler; only its "name" entry is used, in
        // Balance's greeting.
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();
        GridView1 = findViewById(R.id.GridView1);
        textView22 = findViewById(R.id.textView22);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        imageView2 = findViewById(R.id.imageView2);
        purchased = findViewById(R.id.purchased);
        purchased2 = findViewById(R.id.purchased2);
        txtbalance = findViewById(R.id.txtbalance);

        GridView1.setVerticalScrollBarEnabled(false);
        GridView1.setHorizontalScrollBarEnabled(false);
        // Shows the account id that LoginActivity holds in a static field.
        purchased2.setText(LoginActivity.edtaccountid);


        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList<ClassVodChannels>();

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Channels.this, MainDisplay.class);
                // CLEAR_TOP removes activities above MainDisplay if it is already in the back
                // stack, instead of adding a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                session.setLogin(true);

            }
        });
        GridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The values are read back from the cell's TextViews, so they are whatever getView
                // last wrote into that view. For rows whose id is "0", getView leaves the id view
                // unchanged, so the id read here is the text that view showed before.
                vedionametouse = ((TextView)view.findViewById(R.id.vedrolocation)).getText().toString();
                videoid = ((TextView)view.findViewById(R.id.id)).getText().toString();
                videoprice = ((TextView)view.findViewById(R.id.price)).getText().toString();

                Intent intent = new Intent(Channels.this, VideoPlayerChannels.class);
                startActivity(intent);


            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Reacts only to request code 101; an empty grantResults array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Permission granted.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onBackPressed(){
        // finish() closes the activity directly, so the default back handling in super is not
        // called.
        this.finish();
    }
    @Override
    public void onResume(){
        super.onResume();
        new Balance().execute("");
        // The adapter is detached and the list emptied before SyncData runs again, so returning to
        // the screen reloads the rows instead of adding a second copy of them.
        GridView1.setAdapter(null);
        itemArrayList.clear();

        new SyncData().execute("");
        // Balance's onPostExecute cannot run until onResume returns, because both run on the main
        // thread, so this reads the subject text from before this refresh.
        String data = subject.getText().toString().trim();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The second setContentTitle replaces the first, so the title is the subject text.
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle("You Balance is")
                .setContentText("Thank you Example ISP")
                .setContentTitle(data)
                .setSmallIcon(R.drawable.logo1)
                .build();


    }
    /**
     * Does no work in the background; the balances query and the greeting both happen in
     * onPostExecute.
     */
    public class Balance extends AsyncTask<String,String,String> {
        String result = "";
        Boolean isSuccess = false;
        @Override

        protected void onPostExecute(String r)
        {
            // doInBackground always sets isSuccess to true, so this block runs after every
            // execute.
            if(isSuccess)
            {
                Connection con = connectionClass.CONN();
                PreparedStatement stmt = null;
                try {
                    // If CONN() returns null, stmt stays null and the query and the result loop
                    // are both skipped.
                    if (con != null) stmt = con.prepareStatement("select * from balances where Id = ? ");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                ResultSet res = null;
                try {
                    if (stmt != null) {
                        // The trimmed account id is bound to the single Id placeholder.
                        stmt.setString(1, LoginActivity.edtaccountid.trim());
                        res = stmt.executeQuery();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    while (res != null && res.next()){

                        // The balance is shown only when the end-user or hotspot-user flag is "1".
                        // For example, if column 4 is "12.5", txtbalance shows "12.5" and subject
                        // shows "Your Balance is :12.5 LYD".
                        if(LoginActivity.proenduser.trim().equals("1") || LoginActivity.prohotspotuser.trim().equals("1")){
                            subject.setText((res.getString(4)));
                            String txtbalance2 = subject.getText().toString();
                            float balancedef = Float.parseFloat(txtbalance2);

                            txtbalance.setText(txtbalance2);

                            String nb = subject.getText().toString();

                            subject.setText("Your Balance is :" + nb +" LYD");

                        }


                    }
                    // The connection is closed only when the query returned a result set.
                    if (res != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Greetings are set only when prostopuser is "1". The bare block below runs
                // whether or not the reseller check matched, so if both the reseller and end-user
                // flags are "1", the text ends up as "Welcome User: " followed by the name.
                if(LoginActivity.prostopuser.trim().equals("1")){
                    if(LoginActivity.proresller.trim().equals("1")) {
                        tvlogin.setText("Welcome Reseller: " + user.get("name"));
                    }
                    {
                        if(LoginActivity.proenduser.trim().equals("1") || LoginActivity.prohotspotuser.trim().equals("1")){
                            tvlogin.setText("Welcome User: " + user.get("name"));
                        }
                    }

                }



            }
        }        @Override
        protected String doInBackground(String... strings) {

            // No I/O happens here; the fixed result string is never read by onPostExecute.
            isSuccess = true;
            result = "Exceptions";

            return result;
        }

    }

    public class MyAppAdapter extends BaseAdapter {
        public List<ClassVodChannels> items;
        public Context context;
        ArrayList<ClassVodChannels> arraylist;
        /**
         * items refers to the caller's list, which getCount and getView read; arraylist is a
         * separate copy of the entries present when the adapter was built.
         */
        private MyAppAdapter(ArrayList<ClassVodChannels> apps, Context context) {
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassVodChannels>();
            arraylist.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row object, so callers of getItem get an
            // Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the cell's child views in the view's tag, so recycled cells skip findViewById.
         */
        public class ViewHolder{
            TextView id;
            TextView videoname;
            ImageView videoimage;

            TextView vedrolocation;
            TextView price;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder = null;

            // A new cell is inflated only when the GridView has no recycled view to pass in;
            // otherwise the holder is taken from the tag.
            if(convertView == null){

                view = getLayoutInflater().inflate(R.layout.activity_lsttemplatechannels, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.id = view.findViewById(R.id.id) ;
                viewHolder.videoname = view.findViewById(R.id.videoname) ;
                viewHolder.videoimage = view.findViewById(R.id.videoimage);

                viewHolder.vedrolocation = view.findViewById(R.id.vedrolocation);
                viewHolder.price = view.findViewById(R.id.price);



                view.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            // The id, name and image are filled only for rows whose trimmed id is not "0", but the
            // location and price are always written.
            if (!items.get(position).getId().trim().equals("0"))
            {
                viewHolder.id.setText(""+items.get(position).getId().trim());
                viewHolder.videoname.setText(""+items.get(position).getvideoname().trim());
                // Picasso shows the placeholder drawable until the image loads and scales the
                // image to the ImageView's size.
                Picasso.get().load(items.get(position).getvideoimage()).placeholder(R.drawable.placeholder).fit().noFade().into(viewHolder.videoimage);

            }
            viewHolder.vedrolocation.setText(""+items.get(position).getvedrolocation().trim());
            viewHolder.price.setText(""+items.get(position).getprice().trim());


            return view;

        }


    }

    private class SyncData extends AsyncTask<String, String, String> {
        String msg = "";
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog stays up until onPostExecute dismisses it, whether or not
            // the load succeeded.
            progress = ProgressDialog.show(Channels.this, "Synchronising",
                    "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {
                    // Rows come back sorted by videoname, and the grid shows them in that order.
                    String query = "SELECT  Id, videoname, videoimage, vedrolocation, price FROM tbl_channels  Order By videoname";
                    Statement statement = con.createStatement();
                    ResultSet rs = statement.executeQuery(query);

                    if (rs != null) // if resultset not null, add items to itemArrayList
                    {
                        while (rs.next()) {
                            // A failure while building one row is caught here, so only that row is
                            // skipped and the loop goes on.
                            try {
                                itemArrayList.add(new ClassVodChannels(rs.getString("Id"),
                                        rs.getString("videoname"),
                                        rs.getString("videoimage"),
                                        rs.getString("vedrolocation"),
                                        rs.getString("price")
                                ));


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Set to true even when the table has no rows, so an empty adapter is
                        // still attached.
                        success = true;
                    } else {
                        success = false;
                    }
                    con.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            progress.dismiss();
            // On failure nothing is shown, and the grid stays empty because onResume detached its
            // adapter.
            if (success == false) {
            } else {
                try {
                    // The adapter wraps the same itemArrayList that doInBackground filled.
                    myAppAdapter = new MyAppAdapter(itemArrayList, Channels.this);
                    GridView1.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    GridView1.setAdapter(myAppAdapter);
                } catch (Exception ex) {

                }
            }
        }
    }
}
