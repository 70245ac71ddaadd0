/*
 * Shows the signed-in partner's voucher categories as a grid, with navigation buttons and, for
 * resellers, a balance and limit line. Each onResume clears the grid and its backing list, then
 * runs SyncDatacategory and Balance. SyncDatacategory fills itemArrayListredeemcategory in the
 * background and builds the adapter in onPostExecute only if the shared success flag is true.
 * Tapping a cell copies that cell's id, card value and name into static fields and opens
 * Resivoucherview. Those static values stay set after this screen closes.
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

import com.pelbetia.pygma.smartnet.GridClasses.ClassResiVoucherCategory;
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

public class ResiVoucherCategory extends Activity
{
    /**
     * Set from the tapped cell's text views in the item click listener; imgfromredcat is not
     * assigned in this class.
     */
    static String residcatmessage, residcatvouchername, residcatcardvaluemessage,imgfromredcat;

    private MyAppAdaptercategory MyAppAdaptercategory;
    /**
     * Filled by SyncDatacategory on its background thread, and replaced with a copy each time the
     * adapter is constructed.
     */
    private ArrayList<ClassResiVoucherCategory> itemArrayListredeemcategory;
    private ConnectionClass connectionClass;
    private GridView listView;

    private DatabaseHandler db;
    /**
     * Loaded from the local DatabaseHandler; Balance uses its "name" entry in the reseller welcome
     * text.
     */
    private HashMap<String, String> user = new HashMap<String, String>();
    private SessionManager session;
    private ProgressDialog pDialog;
    /**
     * Written by doInBackground and read by onPostExecute of the same SyncDatacategory run.
     */
    private boolean success = false;
    TextView tvlogin;
    TextView subject;
    ImageView imageView2,btnstandby2,btnstandby;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resi_voucher_category);

        db = new DatabaseHandler(getApplicationContext());
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();

        listView = findViewById(R.id.listView);

        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        imageView2 = findViewById(R.id.imageView2);
        btnstandby = findViewById(R.id.btnstandby);
        btnstandby2 = findViewById(R.id.btnstandby2);

        tvlogin.setText(LoginActivity.edtuserid.trim());

        connectionClass = new ConnectionClass();
        itemArrayListredeemcategory = new ArrayList<ClassResiVoucherCategory>();

        // Both standby buttons load remote images resized to 100x40 and center-cropped, showing
        // the placeholder drawable until each load finishes.
        Picasso.get().load("https://app.demo.example/app_images/standby.png").resize(100, 40).placeholder(R.drawable.placeholder).centerCrop().noFade().into(btnstandby);
        Picasso.get().load("https://app.demo.example/app_images/placeorder.png").resize(100, 40).placeholder(R.drawable.placeholder).centerCrop().noFade().into(btnstandby2);

        imageView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // All three navigation buttons start their target with FLAG_ACTIVITY_CLEAR_TOP and
                // then mark the session as logged in.
                Intent myIntent = new Intent(ResiVoucherCategory.this, MainDisplay.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ResiVoucherCategory.this.startActivity(myIntent);
                session.setLogin(true);
            }
        });

        btnstandby.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent myIntent = new Intent(ResiVoucherCategory.this, ResiVouchers.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ResiVoucherCategory.this.startActivity(myIntent);
                session.setLogin(true);
            }
        });

        btnstandby2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent myIntent = new Intent(ResiVoucherCategory.this, ResiVoucherCategoryPlaceOrder1.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ResiVoucherCategory.this.startActivity(myIntent);
                session.setLogin(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Values come from the tapped cell's views, so they are the trimmed strings that
                // getView wrote, not the raw model fields.
                residcatmessage = ((TextView) view.findViewById(R.id.id)).getText().toString();
                residcatcardvaluemessage = ((TextView) view.findViewById(R.id.cardvalue)).getText().toString();
                residcatvouchername = ((TextView) view.findViewById(R.id.voucher_category)).getText().toString();
                Intent narmin = new Intent(ResiVoucherCategory.this, Resivoucherview.class);
                startActivity(narmin);
            }
        });
    }

    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing both the adapter and the list first keeps a reload from stacking new rows on
        // top of the previous run's rows.
        listView.setAdapter(null);
        itemArrayListredeemcategory.clear();
        new SyncDatacategory().execute("");
        new Balance().execute("");
    }

    private class SyncDatacategory extends AsyncTask<String, String, String>
    {
        String msg = "Welcome To Demo App";
        ProgressDialog progress;
        /**
         * Captured when the task is constructed, before onPreExecute, so the partner id is fixed
         * for this run.
         */
        String useriaccount = LoginActivity.tvsystem1id.trim();

        @Override
        protected void onPreExecute()
        {
            progress = ProgressDialog.show(ResiVoucherCategory.this, "Synchronising",
                    "Loading! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try {
                Connection connection = connectionClass.CONN();
                if (connection == null)
                {
                    success = false;
                }
                else
                {
                    // Selects only categories whose partnetid matches the captured id.
                    String query = "SELECT Id, voucher_name, imageurl, count, cardvalue FROM QryResidouchercategory where partnetid = ?";
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, useriaccount);
                    ResultSet rs = statement.executeQuery();
                    if (rs != null)
                    {
                        while (rs.next())
                        {
                            try
                            {
                                // A row that fails to convert is skipped with a stack trace, and
                                // the loop goes on to the next row.
                                itemArrayListredeemcategory.add(new ClassResiVoucherCategory(rs.getString("Id"), rs.getString("voucher_name"), rs.getString("imageurl"), rs.getString("count"), rs.getString("cardvalue")));
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        // success becomes true even when no rows matched, which gives an empty
                        // grid rather than no adapter.
                        connection.close();
                        success = true;
                    }
                    else
                    {
                        success = false;
                    }
                }
            }
            catch (Exception ex)
            {
                // On any failure msg becomes the full stack trace text and success stays false, so
                // onPostExecute leaves the grid without an adapter.
                ex.printStackTrace();
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                msg = sw.toString();
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            // The dialog is dismissed before the success check, so it closes on failure as well.
            progress.dismiss();

            if (success == true)
            {
                try
                {
                    MyAppAdaptercategory = new MyAppAdaptercategory(itemArrayListredeemcategory, ResiVoucherCategory.this);
                    listView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    listView.setAdapter(MyAppAdaptercategory);
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    public class MyAppAdaptercategory extends BaseAdapter
    {
        public List<ClassResiVoucherCategory> items;
        public Context context;
        ArrayList<ClassResiVoucherCategory> classMainDisplayCategoryArrayList;

        /**
         * The adapter keeps the passed list as items, while the activity field is replaced with a
         * new copy. Later changes to that field therefore do not reach this adapter.
         */
        private MyAppAdaptercategory(List<ClassResiVoucherCategory> apps1, Context context)
        {
            this.items = apps1;
            this.context = context;
            itemArrayListredeemcategory = new ArrayList<ClassResiVoucherCategory>();
            itemArrayListredeemcategory.addAll(items);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself rather than the model object.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        { // inflate the layout for each list row
            View view = convertView;
            ViewHolder holder;
            if (view == null)
            {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.activity_lsttemplateresidcategory, parent, false);
                holder = new ViewHolder();
                // get the reference of the each object
                holder.id = view.findViewById(R.id.id);
                holder.voucher_category = view.findViewById(R.id.voucher_category);
                holder.imageurl = view.findViewById(R.id.imageurl);
                holder.count = view.findViewById(R.id.count);
                holder.cardvalue = view.findViewById(R.id.cardvalue);

                view.setTag(holder);
            }
            else
            {  // get the holder from the view
                holder = (ViewHolder) view.getTag();
            }
            holder.id.setText("" + items.get(position).getId());
            holder.voucher_category.setText("" + items.get(position).getvoucher_name().trim());
            // Picasso fits the image into the ImageView and shows the placeholder until the URL
            // loads.
            Picasso.get().load(items.get(position).getimageurl()).fit().placeholder(R.drawable.placeholder).noFade().into(holder.imageurl);
            holder.count.setText("" + items.get(position).getcount().trim());
            holder.cardvalue.setText("" + items.get(position).getcardvalue().trim());

            return view;
        }

        public class ViewHolder
        {
            TextView id;
            TextView voucher_category;
            ImageView imageurl;
            TextView cardvalue;
            TextView count;
        }
    }

    public class Balance extends AsyncTask<String, String, String>
    {
        String result = "";
        /**
         * doInBackground always sets this to true, so onPostExecute always runs the query.
         */
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String s)
        {
            if (isSuccess == true)
            {
                Connection con = connectionClass.CONN();
                PreparedStatement stmc = null;
                try {
                    // With no connection stmc stays null, rst stays null, the loop is skipped, and
                    // closing the null connection throws, which the broad catch below absorbs.
                    if (con != null) stmc = con.prepareStatement("select * from balances where Id =? ");
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                ResultSet rst = null;
                try {
                    if (stmc != null) {
                        // Uses the signed-in account id from LoginActivity, trimmed, as the row
                        // Id.
                        stmc.setString(1, LoginActivity.edtaccountid.trim());
                        rst = stmc.executeQuery();
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
                try {
                    while (rst != null && rst.next())
                    {
                        // Only resellers get the balance line; for others subject keeps its layout
                        // text.
                        if (LoginActivity.proresller.trim().equals("1"))
                        {
                            // Column 4 is the balance and column 7 the limit, e.g. "250.5" and
                            // "100" give "Your Balance is :250.5 LYD Limit:100 LYD".
                            subject.setText(rst.getString(4));
                            String normalbalance1 = subject.getText().toString();

                            String limit = rst.getString(7);
                            // A null or non-numeric limit throws here, and the catch below leaves
                            // the bare balance in subject. The raw string, not the parsed value,
                            // goes into the text.
                            float limitt = Float.parseFloat(limit);
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            subject.setText("Your Balance is :" + normalbalance1 + " LYD Limit:" + limit + " LYD");
                        }
                    }
                    con.close();
                } catch (Exception throwables) {
                    throwables.printStackTrace();
                }

                // The welcome text changes only when both LoginActivity flags are "1", and it runs
                // whether or not the query succeeded.
                if (LoginActivity.prostopuser.trim().equals("1") && LoginActivity.proresller.trim().equals("1"))
                {
                    tvlogin.setText("Welcome Reseller: " + user.get("name"));
                }
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            isSuccess = true;
            result = "Exceptions";
            return result;
        }
    }
}
