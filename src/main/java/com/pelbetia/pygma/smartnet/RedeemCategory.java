/*
 * Shows the voucher categories that the logged-in account can redeem in a grid, along with the
 * account's balance. On each resume, onResume empties the grid and starts two AsyncTasks.
 * SyncDatacategory loads the category rows for the account id into the activity's list in the
 * background and, if that succeeds, binds them through MyAppAdaptercategory. Balance then reads
 * the balances row and writes it into the subject text. Tapping a category stores its id text in a
 * static field and opens RedeemProductsales, while the image button goes back to MainDisplay. The
 * success flag and the category list are activity fields shared between the background work and
 * onPostExecute.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.pygma.smartnet.GridClasses.ClassRedeemCategory;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedeemCategory extends Activity {


    private ConnectionClass connectionClass;
    ImageView imageView2;
    TextView tvlogin,subject;
    private ProgressDialog pDialog;
    private SessionManager session;
    private DatabaseHandler db;
    /**
     * Filled from the local sqlite user details; only its "name" entry is read, in Balance.
     */
    private HashMap<String, String> user = new HashMap<String, String>();

    /**
     * Static, so the tapped category id outlives this activity instance.
     */
    static String redeemcatmessage;
    static String imgfromredcat;
    /**
     * Filled row by row by SyncDatacategory and cleared on every resume before reloading.
     */
    private ArrayList<ClassRedeemCategory> itemArrayListredeemcategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_category);
        // SqLite database handler
        db = new DatabaseHandler(getApplicationContext());
        // Fetching user details from sqlite
        user = db.getUserDetails();
        //session manager
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();
        listView = findViewById(R.id.listView);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);

        imageView2 = findViewById(R.id.imageView2);
        // Reads the login id statically from LoginActivity; a null value there would throw on
        // trim.
        tvlogin.setText(LoginActivity.edtuserid.trim());

        connectionClass = new ConnectionClass();
        itemArrayListredeemcategory = new ArrayList<>();


        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RedeemCategory.this, MainDisplay.class);
                // CLEAR_TOP removes any activities above an existing MainDisplay in the task
                // instead of stacking a new copy on them.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                session.setLogin(true);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // The id is read from the tapped row's bound TextView, so it is the text getView
                // wrote, not an object from the list.
                TextView id = view.findViewById(R.id.id);
                redeemcatmessage = id.getText().toString();

                Intent intent = new Intent(RedeemCategory.this, RedeemProductsales.class);
                startActivity(intent);
            }
        });



    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onResume() {

        super.onResume();

        // Detaching the adapter leaves the grid empty until the reload finishes, and clearing the
        // list stops the previous load's rows from being added a second time.
        listView.setAdapter(null);
        itemArrayListredeemcategory.clear();

        // With plain execute, AsyncTasks run one after another, so Balance starts after
        // SyncDatacategory's background work.
        new SyncDatacategory().execute("");
        new Balance().execute("");
    }




    private class SyncDatacategory extends AsyncTask<String, String, String> {
        String msg = "Welcome To Smart Net App";
        /**
         * The account id is captured when the task is built on the UI thread and is used as the
         * partnerid filter.
         */
        String useriaccount =LoginActivity.edtaccountid.trim();

        ProgressDialog progress;


        @Override
        protected void onPreExecute() {

            // This indeterminate dialog blocks the screen until onPostExecute dismisses it,
            // whatever the outcome.
            progress = ProgressDialog.show(RedeemCategory.this, "Synchronising",
                    "Loading! Please Wait...", true);

        }



        @Override
        protected String doInBackground(String... strings) {

            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    // With no connection, success stays false and the grid stays empty.
                    success = false;
                    // in case there is no available connection
                } else {


                    String query = "SELECT Id, voucher_category, imageurl,count FROM QryRedeemvouchercategory where partnerid = ?";


                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, useriaccount);

                    ResultSet rs = stmt.executeQuery();
                    if (rs != null) {

                        while (rs.next()) {
                            // The per-row try skips a row that fails to read and keeps the rest.
                            try {


                                itemArrayListredeemcategory.add(new ClassRedeemCategory(


                                        rs.getString("Id"),
                                        rs.getString("voucher_category"),
                                        rs.getString("imageurl"),
                                        rs.getString("count")
                                ));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        // Success is set even when no rows match, which shows an empty grid.
                        success = true;

                    } else {
                        success = false;

                    }
                    con.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                // The stack trace becomes the returned message, but onPostExecute does not use it.
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                msg = sw.toString();

                success = false;
            }



            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {



            progress.dismiss();
            // The adapter is built only on success; any exception while binding is swallowed and
            // leaves the grid empty.
            if (success) {
                try {
                    myAppAdapter = new MyAppAdaptercategory(itemArrayListredeemcategory, RedeemCategory.this);
                    listView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    listView.setAdapter(myAppAdapter);

                } catch (Exception ex) {

                }
            }
        }

    }


    private GridView listView;
    /**
     * Written in doInBackground and read in onPostExecute.
     */
    private boolean success = false;
    private MyAppAdaptercategory myAppAdapter;
    public class MyAppAdaptercategory extends BaseAdapter {
        public List<ClassRedeemCategory> items;

        public Context context;
        ArrayList<ClassRedeemCategory> classMainDisplayCategoryArrayList;

        /**
         * Keeps the given list as items and points the activity's list field at a new copy, so a
         * later clear in onResume does not empty the rows this adapter shows.
         */
        private MyAppAdaptercategory(List<ClassRedeemCategory> apps, Context context) {
            this.items = apps;
            this.context = context;
            itemArrayListredeemcategory = new ArrayList<>();
            itemArrayListredeemcategory.addAll(items);


        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ClassRedeemCategory.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RedeemCategory.MyAppAdaptercategory.ViewHolder listViewHolder;
            // Inflates and caches the child views only for a new row; a recycled convertView
            // reuses the holder stored in its tag.
            if (convertView == null) {
                listViewHolder = new RedeemCategory.MyAppAdaptercategory.ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.activity_lsttemplateredeemcategory, parent, false);


                listViewHolder.id = convertView.findViewById(R.id.id);
                listViewHolder.voucher_category = convertView.findViewById(R.id.voucher_category);
                listViewHolder.imageurl = convertView.findViewById(R.id.imageurl);
                listViewHolder.count = convertView.findViewById(R.id.count);
                convertView.setTag(listViewHolder);

            } else {
                listViewHolder = (RedeemCategory.MyAppAdaptercategory.ViewHolder) convertView.getTag();
            }



            // Appending "" turns a null id into the text "null", but trim on a null category or
            // count throws.
            listViewHolder.id.setText(items.get(position).getId()+"");
            listViewHolder.voucher_category.setText(items.get(position).getvoucher_category().trim()+"");


            // Picasso shows the placeholder while loading and fits the image to the view's size.
            Picasso.get()
                    .load(items.get(position).getimageurl())
                    .fit()
                    .placeholder(R.drawable.placeholder)
                    .noFade()
                    .into(listViewHolder.imageurl);



            listViewHolder.count.setText(items.get(position).getcount().trim()+"");



            return convertView;

        }

        public class ViewHolder {
            TextView id;
            TextView voucher_category;
            ImageView imageurl;
            TextView count;


        }

    }
    /**
     * The balances query runs in onPostExecute, on the UI thread; doInBackground only sets the
     * flag.
     */
    public class Balance extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;


        @Override
        protected void onPostExecute(String r) {
            // Both values default to "0.00" but are overwritten only inside the reseller branch.
            if (isSuccess) {
                String totalamount="0.00";
                String limit="0.00";
                Connection con = connectionClass.CONN();
                PreparedStatement stmt = null;
                try {
                    if (con != null) {
                        // The account id is looked up in the Id column of the balances table.
                        stmt = con.prepareStatement("select * from balances where Id = ?");
                        stmt.setString(1, LoginActivity.edtaccountid.trim());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    stmt = null;
                }

                ResultSet rs = null;
                try {
                    // A failed prepare or query leaves rs null, which skips the loop.
                    if (stmt != null) rs = stmt.executeQuery();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    while (rs != null && rs.next()) {

                        // Only when the reseller flag is "1"; columns 4 and 7 are read by
                        // position, as balance and limit.
                        if (LoginActivity.proresller.trim().equals("1")) {

                            subject.setText(rs.getString(4));
                            totalamount = subject.getText().toString();
                            limit = rs.getString(7);
                            // parseFloat throws NumberFormatException on a null or non-numeric
                            // limit, and only SQLException is caught here.
                            float floatlimit = Float.parseFloat(limit);
                            DecimalFormat df = new DecimalFormat("0.00");
                            // format to a maximum of 2 decimal places
                            df.setMaximumFractionDigits(2);
                            // For example, a balance of "150.5" and a limit of "500" give "Your
                            // Balance is :150.5 LYD Limit:500 LYD".
                            subject.setText("Your Balance is :"+totalamount+" LYD"+" Limit:"+limit +" LYD");
                        }

                    }
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                // The reseller greeting replaces the login id only when both the stop-user and
                // reseller flags are "1".
                if(LoginActivity.prostopuser.trim().equals("1") && LoginActivity.proresller.trim().equals("1")){
                    tvlogin.setText("Welcome Reseller: "+ user.get("name"));
                }




            }
        }

        @Override
        protected String doInBackground(String... params) {


            // No background work is done; setting the flag is what allows onPostExecute to run the
            // query.
            isSuccess = true;
            msg = "Exceptions";


            return msg;
        }
    }


}
