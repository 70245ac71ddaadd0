/*
 * Shows the active products of one store category in a grid, together with the signed-in account's
 * balance, and opens a sales screen for a tapped product. Each time the screen resumes, Balance
 * queries the balances table for the account id held in LoginActivity and writes a greeting that
 * depends on the user's role. On the same resume, SyncData clears the product list and reloads it
 * for the category that StoreCategory last stored in messagestorecategory. SyncData fills
 * itemArrayList off the main thread, pads 21 to 23 products up to 24 cells, and then binds
 * MyAppAdapter on the main thread. Tapping a cell copies its id, price and name into static fields
 * before StoreProductSales starts.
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

import com.pelbetia.pygma.smartnet.GridClasses.ClassStore;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Store extends Activity{
    private GridView GridView1;
    private boolean success;
    private ProgressDialog pDialog;
    private ConnectionClass connectionClass;
    /**
     * Shared by SyncData, which appends rows to it in doInBackground, and MyAppAdapter, which
     * keeps this same list object as its items rather than a copy.
     */
    private ArrayList<ClassStore> itemArrayList;
    private MyAppAdapter myAppAdapter;
    int v = 1000000000;
    ImageView imagerotate;
    /**
     * Static so the next screen can read the tapped product. The click handler fills it from the
     * cell's text, so a padding cell yields "0" for id and price and an empty name.
     */
    static String messageproduct;
    static String messageproductname;
    static String messageproductprice;
    int imagemax = 6;
    /**
     * Static view that Balance overwrites with the formatted balance text.
     */
    static TextView subject;
    ImageView imageView2;
    static TextView tvlogin;
    private SessionManager session;
    private DatabaseHandler db;
    private HashMap<String, String> user = new HashMap<String, String>();
    /**
     * success starts false, so SyncData binds nothing until a query has completed.
     */
    public Store() {
        success = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        db = new DatabaseHandler(getApplicationContext());
        // The stored user map is read later only for its "name" entry, in the greeting that
        // Balance writes.
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());


        GridView1 = findViewById(R.id.listView);
        imagerotate = findViewById(R.id.imagerotate);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        GridView1.setVerticalScrollBarEnabled(false);
        GridView1.setHorizontalScrollBarEnabled(false);
        imageView2 = findViewById(R.id.imageView2);
        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList<ClassStore>();


        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Store.this, MainDisplay.class);
                // With CLEAR_TOP, an existing MainDisplay in the back stack comes to the front and
                // the activities above it, this one included, are finished. The session's login
                // flag is set to true after the start request.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                session.setLogin(true);
            }
        });
        GridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are read back from the tapped cell's TextViews rather than from
                // itemArrayList by position, so they match what getView last bound to that view.
                messageproduct = ((TextView) view.findViewById(R.id.id)).getText().toString();
                messageproductprice = ((TextView) view.findViewById(R.id.price)).getText().toString();
                messageproductname = ((TextView) view.findViewById(R.id.product_name)).getText().toString();
                Intent i = new Intent(Store.this,StoreProductSales.class);
                startActivity(i);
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
        // On first open this runs right after onCreate, so both the balance and the product grid
        // load here rather than in onCreate.
        new Balance().execute("");
        // The adapter is detached before the list is emptied, so the grid does not draw from a
        // list that is being cleared and then refilled in the background.
        GridView1.setAdapter(null);
        itemArrayList.clear();
        new SyncData().execute("");
    }
    /**
     * The background step only sets isSuccess. The database query and all view updates happen in
     * onPostExecute, which runs on the main thread.
     */
    public class Balance extends AsyncTask<String,String,String>
    {
        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected String doInBackground(String... params) {
            isSuccess = true;
            msg = "Exceptions";
            return msg;

        }
        @Override
        protected void onPostExecute(String r)
        {
            if(isSuccess)
            {
                Connection con = connectionClass.CONN();
                PreparedStatement st = null;
                try {
                    if (con != null) {
                        st = con.prepareStatement("select * from balances where Id = ?");
                        // The trimmed account id from LoginActivity is the key matched against
                        // balances.Id.
                        st.setString(1, LoginActivity.edtaccountid.trim());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                ResultSet rs = null;
                String temp;
                try {
                    if (st != null)
                        rs = st.executeQuery();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    // Column 4 of the matching row is written to subject and then wrapped in the
                    // label. With several rows, the last row's value remains.
                    while (rs != null && rs.next()) {
                        subject.setText(rs.getString(4));
                        temp = subject.getText().toString();
                        subject.setText("Your Balance is :" + temp + " LYD");
                    }
                    // The connection is closed only once a result set was obtained.
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // A greeting is written only when prostopuser is "1". If both the reseller flag
                // and an end-user or hotspot flag are "1", the user greeting is set second and
                // replaces the reseller one.
                if (LoginActivity.prostopuser.trim().equals("1")) {
                    if (LoginActivity.proresller.trim().equals("1")) {
                        tvlogin.setText("Welcome Reseller: " + user.get("name"));
                    }
                    if (LoginActivity.proenduser.trim().equals("1") || LoginActivity.prohotspotuser.trim().equals("1")) {
                        tvlogin.setText("Welcome User: " + user.get("name"));
                    }
                }
            }
        }
    }


    /**
     * Binds ClassStore rows to grid cells, reusing each cell's child views through a ViewHolder
     * stored as the view's tag.
     */
    public class MyAppAdapter extends BaseAdapter {
        public class ViewHolder {

            TextView id;
            TextView category;
            TextView product_name;
            TextView price;
            ImageView image_path;
        }

        public List<ClassStore> items;

        public Context context;
        ArrayList<ClassStore> arraylist;

        /**
         * items keeps the caller's list itself, so it shows whatever itemArrayList holds.
         * arraylist is a separate snapshot taken at construction.
         */
        private MyAppAdapter(ArrayList<ClassStore> apps, Context context) {
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassStore>();
            arraylist.addAll(items);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, rather than a ClassStore.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            MyAppAdapter.ViewHolder viewHolder;
            // A new cell is inflated and its child views are looked up only once. Recycled cells
            // take their holder back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.activity_lsttemplatestore, parent, false);
                viewHolder = new MyAppAdapter.ViewHolder();

                viewHolder.id = convertView.findViewById(R.id.id);
                viewHolder.category = convertView.findViewById(R.id.category);
                viewHolder.product_name = convertView.findViewById(R.id.product_name);
                viewHolder.price = convertView.findViewById(R.id.price);
                viewHolder.image_path = convertView.findViewById(R.id.image_path);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyAppAdapter.ViewHolder) convertView.getTag();
            }

            String TempId = items.get(position).getId().trim();
            // An id of "0" marks a padding row added by SyncData. Every other row is bound with
            // its trimmed fields and its image.
            if (!TempId.equals("0")) {

                viewHolder.id.setText(items.get(position).getId().trim() + "");
                viewHolder.category.setText(items.get(position).getcategory().trim() + "");
                viewHolder.product_name.setText(items.get(position).getproduct_name().trim() + "");
                viewHolder.price.setText(items.get(position).getprice().trim() + "");
                // Picasso shows the placeholder while the image loads and scales the result to fit
                // the ImageView's size.
                Picasso.get().load(items.get(position).getimage_path()).placeholder(R.drawable.placeholder).fit().noFade().into(viewHolder.image_path);
            } else {
                // a padding cell: clear what a recycled cell still shows of another product
                viewHolder.id.setText("0");
                viewHolder.category.setText("0");
                viewHolder.product_name.setText("");
                viewHolder.price.setText("0");
                // Cancelling stops a load still running for the product this recycled view showed
                // before, so it cannot later draw over the padding cell.
                Picasso.get().cancelRequest(viewHolder.image_path);
                viewHolder.image_path.setImageResource(R.drawable.placeholder);
            }
            return convertView;
        }

    }

    /**
     * Loads the active products of one category into itemArrayList on a worker thread, then binds
     * a new adapter on the main thread.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        String msg = "";
        ProgressDialog progress;
        String prpactive = "1";
        /**
         * Read when SyncData is constructed in onResume, so it holds the category last tapped in
         * StoreCategory.
         */
        String procat = StoreCategory.messagestorecategory;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog that stays up until onPostExecute dismisses it.
            progress = ProgressDialog.show(Store.this, "Synchronising",
                    "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Counts the rows added successfully. A row whose constructor throws is skipped
                // and does not count toward the padding decision.
                int count = 0;
                Connection con = connectionClass.CONN();        //Connection Object
                if (con == null) {
                    success = false;
                } else {


                    // The query runs only for an "English" or "Arabic" language text. For any
                    // other value nothing is loaded, and success keeps whatever value it already
                    // had.
                    if (LoginActivity.edtlanguage.getText().toString().equals("English")) {
                        // Both parameters are bound: active is the constant "1", and category is
                        // procat. Rows are sorted by product name.
                        String selectCategory = "SELECT Id, category, product_name, price, image_path FROM tbl_products where active = ? and category = ? Order By product_name";
                        PreparedStatement Cstmt = con.prepareStatement(selectCategory);
                        Cstmt.setString(1, prpactive);
                        Cstmt.setString(2, procat);
                        ResultSet rsCategory = Cstmt.executeQuery();
                        if (rsCategory != null) {
                            while (rsCategory.next()) {
                                try {
                                    itemArrayList.add(new ClassStore(rsCategory.getString("Id"), rsCategory.getString("category"), rsCategory.getString("product_name"), rsCategory.getString("price"), rsCategory.getString("image_path")));
                                    count = count + 1;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // pad the grid with empty placeholder cells
                            if (count == 22) {
                                // For example, 22 products plus these two cells make 24. A count
                                // of 21 gets three cells, 23 gets one, and any other count gets
                                // none.
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                            }
                            if (count == 23) {
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                            }
                            if (count == 21) {
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                            }

                            success = true;
                        } else {
                            success = false;
                        }

                    }
                    // Runs the same query and padding as the English branch. At most one branch
                    // runs, because the language text cannot equal both values.
                    if (LoginActivity.edtlanguage.getText().toString().equals("Arabic")) {
                        String selectCategory = "SELECT Id, category, product_name, price, image_path FROM tbl_products where active = ? and category = ? Order By product_name";
                        PreparedStatement Cstmt = con.prepareStatement(selectCategory);
                        Cstmt.setString(1, prpactive);
                        Cstmt.setString(2, procat);
                        ResultSet rsCategory = Cstmt.executeQuery();
                        if (rsCategory != null) {
                            while (rsCategory.next()) {
                                try {
                                    itemArrayList.add(new ClassStore(rsCategory.getString("Id"), rsCategory.getString("category"), rsCategory.getString("product_name"), rsCategory.getString("price"), rsCategory.getString("image_path")));
                                    count = count + 1;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // pad the grid with empty placeholder cells
                            if (count == 22) {
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                            }
                            if (count == 23) {
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                            }
                            if (count == 21) {
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                                itemArrayList.add(new ClassStore("0", "0", "0", "0", "0"));
                            }
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                    // Reached only when a connection was obtained. An exception thrown earlier
                    // skips this and goes to the catch block.
                    con.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                // Any failure during connection, query or reading leaves success false, so
                // onPostExecute does not bind the grid.
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // The dialog is dismissed whether or not loading succeeded.
            progress.dismiss();
            if (success) {
                try {

                    // A new adapter is built over the refilled list on each successful load,
                    // replacing the null adapter set in onResume.
                    myAppAdapter = new MyAppAdapter(itemArrayList,
                            Store.this);
                    GridView1.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    GridView1.setAdapter(myAppAdapter);
                } catch (Exception ex) {

                }
            }
        }
    }


}
