/*
 * Shows the active store categories in a grid, with the account's balance and a role greeting, and
 * opens Store for a tapped category. SyncData runs once from onCreate: it reads tbl_category rows
 * into itemArrayList off the main thread, pads 21 to 23 rows up to 24 cells, and binds
 * MyAppAdapter on the main thread. Balance runs on every resume and fills subject and tvlogin by
 * querying balances on the main thread. A tap stores the cell's id in the static
 * messagestorecategory, which Store's SyncData reads as its category filter when it is created.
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
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.GridClasses.ClassStoreCategory;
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

public class StoreCategory extends Activity{
    private GridView GridView1;
    private boolean success;
    private ProgressDialog pDialog;
    private ConnectionClass connectionClass;
    /**
     * Filled by SyncData in the background. MyAppAdapter then holds this same list object as its
     * items.
     */
    private ArrayList<ClassStoreCategory> itemArrayList;
    private MyAppAdapter myAppAdapter;
    int v = 1000000000;
    ImageView imagerotate;
    int imagemax = 6;

    static TextView subject;
    /**
     * Static hand-off to Store. It is set from the tapped cell's id text, so a padding cell passes
     * "0".
     */
    static String messagestorecategory;
    ImageView imageView2;
    static TextView tvlogin;

    private SessionManager session;
    private DatabaseHandler db;
    private HashMap<String, String> user = new HashMap<String, String>();
    /**
     * success starts false, so the grid stays unbound until a load completes.
     */
    public StoreCategory() {
        success = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_category);

        db = new DatabaseHandler(getApplicationContext());
        // The stored user map supplies the "name" shown in the greeting.
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();

        GridView1 = findViewById(R.id.listView);
        imagerotate = findViewById(R.id.imagerotate);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);

        imageView2 = findViewById(R.id.imageView2);
        GridView1.setVerticalScrollBarEnabled(false);
        GridView1.setHorizontalScrollBarEnabled(false);
        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList<ClassStoreCategory>();
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreCategory.this, MainDisplay.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP brings an existing MainDisplay forward and finishes the activities
                // above it. The login flag is then set to true.
                startActivity(intent);
                session.setLogin(true);
            }
        });

        GridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the cell's own TextView, which getView filled from the row's
                // trimmed Id.
                messagestorecategory = ((TextView) view.findViewById(R.id.id)).getText().toString();
                Intent i = new Intent(StoreCategory.this,Store.class);
                startActivity(i);
            }
        });
        // Categories load only here, once per activity instance. Returning from Store runs
        // onResume, which refreshes only the balance.
        new SyncData().execute("");

    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        new Balance().execute("");
    }
    /**
     * doInBackground only marks success. The balances query and the view updates run in
     * onPostExecute on the main thread.
     */
    public class Balance extends AsyncTask<String,String,String>
    {
        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected String doInBackground(String... params) {
            isSuccess = true;
            return msg;

        }
        @Override
        protected void onPostExecute(String r)
        {
            // Shows the string doInBackground returned, which is msg, as a short toast before the
            // balance loads.
            Toast.makeText(StoreCategory.this,r,Toast.LENGTH_SHORT).show();
            if(isSuccess)
            {
                Connection con = connectionClass.CONN();
                PreparedStatement st = null;
                try {
                    if (con != null) {
                        st = con.prepareStatement("select * from balances where Id = ?");
                        // The trimmed account id from LoginActivity selects the balances row.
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
                    // The fourth column of each matching row is labelled and written to subject.
                    // When several rows match, the last one wins.
                    while (rs != null && rs.next()) {
                        subject.setText(rs.getString(4));
                        temp = subject.getText().toString();
                        subject.setText("Your Balance is :" + temp + " LYD");
                    }
                    // The connection is closed here only when a result set exists.
                    if (rs != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The greeting is written only when prostopuser is "1". The user greeting is set
                // after the reseller one, so it wins when both flags apply.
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
     * Binds ClassStoreCategory rows to grid cells, caching the child views of each inflated cell
     * in a ViewHolder kept as the view's tag.
     */
    public class MyAppAdapter extends BaseAdapter {
        public class ViewHolder {

            TextView id;
            TextView Categoryname;
            TextView Categorynamearabic;
            ImageView Categoryimage;

        }

        public List<ClassStoreCategory> items;

        public Context context;
        ArrayList<ClassStoreCategory> arraylist;

        /**
         * items is the list passed in, not a copy. arraylist is a separate copy made at
         * construction.
         */
        private MyAppAdapter(ArrayList<ClassStoreCategory> apps, Context context) {
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassStoreCategory>();
            arraylist.addAll(items);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the category row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            MyAppAdapter.ViewHolder viewHolder;
            // Views are inflated and looked up only for new cells. Recycled cells reuse the holder
            // from their tag.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.activity_lsttemplatestorecategory, parent, false);
                viewHolder = new MyAppAdapter.ViewHolder();

                viewHolder.id = convertView.findViewById(R.id.id);

                viewHolder.Categoryname = convertView.findViewById(R.id.Categoryname);
                viewHolder.Categorynamearabic = convertView.findViewById(R.id.Categorynamearabic);
                viewHolder.Categoryimage = convertView.findViewById(R.id.Categoryimage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyAppAdapter.ViewHolder) convertView.getTag();
            }

            String TempId = items.get(position).getId().trim();
            // "0" is the id SyncData gives padding rows. Only real rows get names and an image
            // load.
            if (!TempId.equals("0")) {

                viewHolder.id.setText(items.get(position).getId().trim() + "");

                viewHolder.Categoryname.setText(items.get(position).getCategoryname().trim() + "");
                viewHolder.Categorynamearabic.setText(items.get(position).getCategorynamearabic().trim() + "");
                // Picasso loads the category's url into the image, showing the placeholder until
                // it arrives and fitting it to the view's size.
                Picasso.get().load(items.get(position).getCategoryimage()).placeholder(R.drawable.placeholder).fit().noFade().into(viewHolder.Categoryimage);
            } else {
                // a padding cell: clear what a recycled cell still shows of another category
                viewHolder.id.setText("0");
                viewHolder.Categoryname.setText("");
                viewHolder.Categorynamearabic.setText("");
                // The pending request for whatever this recycled view showed before is cancelled,
                // so a late image cannot appear in the padding cell.
                Picasso.get().cancelRequest(viewHolder.Categoryimage);
                viewHolder.Categoryimage.setImageResource(R.drawable.placeholder);
            }
            return convertView;
        }

    }

    /**
     * Reads active categories on a worker thread into itemArrayList, then binds a new adapter on
     * the main thread.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        String msg = "";
        ProgressDialog progress;
        String prpactive = "1";
        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog shown until onPostExecute dismisses it.
            progress = ProgressDialog.show(StoreCategory.this, "Synchronising",
                    "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Counts only rows that were added. This count decides how many padding cells
                // follow.
                int count = 0;
                Connection con = connectionClass.CONN();        //Connection Object
                if (con == null) {
                    success = false;
                } else {

                    // The language text is trimmed before comparing. A value other than "English"
                    // or "Arabic" loads nothing and leaves success unchanged.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("English")) {
                        // The active filter is the constant prpactive, written into the SQL text.
                        // Rows come sorted by the non-Arabic name.
                        String selectCategory = "SELECT Id, Categoryname, Categorynamearabic, url FROM tbl_category where active = '" + prpactive + "' Order By Categoryname";
                        Statement Cstmt = con.createStatement();
                        ResultSet rsCategory = Cstmt.executeQuery(selectCategory);
                        if (rsCategory != null) {
                            while (rsCategory.next()) {
                                try {
                                    // The url column becomes the category image that getView hands
                                    // to Picasso.
                                    itemArrayList.add(new ClassStoreCategory(rsCategory.getString("Id"), rsCategory.getString("Categoryname"), rsCategory.getString("Categorynamearabic"), rsCategory.getString("url")));
                                    count = count + 1;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // pad the grid with empty placeholder cells
                            if (count == 22) {
                                // For example, 22 categories plus these two padding rows make 24
                                // cells. A count of 21 gets three, 23 gets one, and any other
                                // count gets none.
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                            }
                            if (count == 23) {
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                            }
                            if (count == 21) {
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                            }

                            success = true;
                        } else {
                            success = false;
                        }

                    }
                    // Runs the same query as the English branch. The padding checks appear in a
                    // different order but add the same number of rows for each count.
                    if (LoginActivity.edtlanguage.getText().toString().trim().equals("Arabic")) {
                        String selectCategory = "SELECT Id, Categoryname, Categorynamearabic, url FROM tbl_category where active = '" + prpactive + "' Order By Categoryname";
                        Statement Cstmt = con.createStatement();
                        ResultSet rsCategory = Cstmt.executeQuery(selectCategory);
                        if (rsCategory != null) {
                            while (rsCategory.next()) {
                                try {
                                    itemArrayList.add(new ClassStoreCategory(rsCategory.getString("Id"), rsCategory.getString("Categoryname"), rsCategory.getString("Categorynamearabic"), rsCategory.getString("url")));
                                    count = count + 1;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // pad the grid with empty placeholder cells
                            if (count == 21) {
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                            }
                            if (count == 22) {
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                            }
                            if (count == 23) {
                                itemArrayList.add(new ClassStoreCategory("0", "0", "0", "0"));
                            }
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                    // Reached only after a connection was obtained and no exception was thrown.
                    con.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                // Any failure in connecting, querying or reading leaves success false, so no
                // adapter is bound.
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // The dialog closes whether or not the load succeeded.
            progress.dismiss();
            if (success) {
                try {

                    // The adapter wraps itemArrayList directly, so the grid shows exactly the rows
                    // and padding SyncData added.
                    myAppAdapter = new MyAppAdapter(itemArrayList,
                            StoreCategory.this);
                    GridView1.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    GridView1.setAdapter(myAppAdapter);
                } catch (Exception ex) {

                }
            }
        }
    }


}
