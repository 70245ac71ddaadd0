/*
 * Loads outlet records from the tbl_distributors SQL table into a grid and lets the user narrow
 * them by one of two fixed type values or by free text, then pick a row. Each of the four
 * AsyncTask inner classes opens a connection through ConnectionClass in doInBackground and copies
 * every result row into a map keyed "A" to "G". In onPostExecute it binds that list to the
 * GridView with a SimpleAdapter and installs its own item-click handler. All tasks share the
 * activity's progress bar, grid and edit fields, so the task that finishes last decides what the
 * grid shows and what a click does. onCreate wires every view before starting the unfiltered load;
 * the buttons and the search label start the other loads.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Certifiedoutlets extends Activity {
    private DatabaseHandler db;
    ProgressBar pbbar;
    TextView tvlogin;
    EditText edtproid;
    EditText edtproname;
    EditText edtprodesc;
    EditText edtsearch;
    EditText edtprostock;
    GridView lstpro;
    /**
     * Holds column A of the clicked row only for the duration of a click handler; every handler
     * resets it to "" before returning.
     */
    String proid;
    ConnectionClass connectionClass;
    private ProgressDialog pDialog;
    Button btnresller;
    Button btncafe;
    private SessionManager session;
    /**
     * Replaced in onCreate by the map DatabaseHandler returns, so the empty map built here is only
     * seen before onCreate runs.
     */
    private HashMap<String, String> user = new HashMap<String, String>();
    ImageView img6;
    ImageView imageView4;
    ImageView imageView5;
    TextView subject;
    TextView textView33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById below, otherwise the lookups return
        // null and the later setVisibility and setText calls fail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certifiedoutlets);

        db = new DatabaseHandler(getApplicationContext());
        user = db.getUserDetails();
        connectionClass = new ConnectionClass();
        edtproname = findViewById(R.id.edtcustomername1);
        edtprodesc = findViewById(R.id.edtcustomeraccount);
        edtprostock = findViewById(R.id.edtprostock);
        edtsearch = findViewById(R.id.edtsearch);
        textView33 = findViewById(R.id.textView33);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        btnresller = findViewById(R.id.btnresller);
        btncafe = findViewById(R.id.btncafe);
        tvlogin = findViewById(R.id.tvlogin);
        subject = findViewById(R.id.subject);
        pbbar = findViewById(R.id.pbbar);
        // The bar starts hidden; each task shows it in onPreExecute and hides it again in
        // onPostExecute, on both success and error.
        pbbar.setVisibility(View.GONE);
        lstpro = findViewById(R.id.lstproducts);
        proid = "";
        // Picasso fetches the header image off the UI thread, scales it to 70 by 30 pixels and
        // shows the placeholder drawable until it arrives; noFade skips the cross-fade when the
        // bitmap replaces the placeholder.
        Picasso.get()
                .load("https://cdn.example/app_images/headerbutton.png")
                .resize(70, 30)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView4);
        // Same loading pattern for the logo, scaled to 35 by 55 pixels.
        Picasso.get()
                .load("https://cdn.example/app_images/logo1.png")
                .resize(35, 55)
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(imageView5);

        // A new task object is built on every click because an AsyncTask instance can be executed
        // only once; the "" argument is ignored by every doInBackground here.
        textView33.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new FillListsearch().execute("");
            }

        });

        // Button loads only the rows of the type held in reseller.prosearch.
        btnresller.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new reseller().execute("");
            }

        });

        // Button loads only the rows of the type held in cafe.prosearch.
        btncafe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new cafe().execute("");
            }

        });
        // Started last, after all listeners are set, so the grid first shows every row of the
        // table.
        new FillList().execute("");

    }

    /**
     * Unfiltered load: selects all rows of tbl_distributors and shows them; a click only copies
     * the row into the edit fields.
     */
    public class FillList extends AsyncTask<String, String, String> {
        String msg = "";
        /**
         * Each task instance owns its list, so a new load never appends to rows from an earlier
         * one; the adapter built in onPostExecute keeps a reference to it.
         */
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // r is msg from doInBackground: "Success", "Error in connection with SQL server" or
            // "Error retrieving data from table".
            Toast.makeText(Certifiedoutlets.this, r, Toast.LENGTH_SHORT).show();
            // The two arrays pair by index, so A fills lblId, B lbldistributors, C
            // lbldistributors_type, D lbldistributors_address, E lbldistributors_tel, F
            // lbldistributors_cor and G lblactive; both must keep the same length and order as the
            // keys written in doInBackground.
            String[] fromwhere = {"A", "B", "C", "D", "E", "F", "G"};
            int[] viewswhere = {R.id.lblId, R.id.lbldistributors, R.id.lbldistributors_type, R.id.lbldistributors_address, R.id.lbldistributors_tel, R.id.lbldistributors_cor,R.id.lblactive};
            // Setting a new adapter replaces whatever an earlier task put in the grid, and the
            // click listener set next replaces the earlier handler.
            final SimpleAdapter ADA = new SimpleAdapter(Certifiedoutlets.this, prolist, R.layout.activity_lsttemplateoutlet, fromwhere, viewswhere);
            lstpro.setAdapter(ADA);
            lstpro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast holds because doInBackground builds every row as a HashMap.
                    HashMap<String, String> data = (HashMap<String, String>) ADA.getItem(position);
                    proid = data.get("A");
                    String prodesc = data.get("B");
                    String protype = data.get("C");
                    String procost = data.get("D");
                    String proprice = data.get("E");
                    String prostock = data.get("F");
                    String image = data.get("G");
                    // Column B goes to edtprodesc, column A to edtproname and column F
                    // (distributors_cor) to edtprostock; the other values read above are not
                    // written anywhere.
                    edtprodesc.setText(prodesc);
                    edtproname.setText(proid);
                    edtprostock.setText(prostock);
                    // Looks up the same view id again, so edtproname still points at the field
                    // found in onCreate.
                    edtproname = findViewById(R.id.edtcustomername1);
                    proid = "";
                }
            });
        }


        /**
         * Runs off the UI thread, so it only fills prolist and msg. All view updates wait for
         * onPostExecute, which runs on the UI thread.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // CONN() runs here on the background thread, so network and database work never
                // block the UI.
                Connection con = connectionClass.CONN();        //Connection Object
                // A null connection leaves prolist empty, so onPostExecute shows an empty grid
                // along with the connection error message.
                if (con == null) {
                    msg = "Error in connection with SQL server";
                } else {
                    String query = "select * from tbl_distributors";

                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Map<String, String> listdataproduct = new HashMap<String, String>();
                        // Each column is read by name, so a column renamed in the table throws and
                        // lands in the catch below.
                        listdataproduct.put("A", rs.getString("Id"));
                        listdataproduct.put("B", rs.getString("distributors"));
                        listdataproduct.put("C", rs.getString("distributors_type"));
                        listdataproduct.put("D", rs.getString("distributors_address"));
                        listdataproduct.put("E", rs.getString("distributors_tel"));
                        listdataproduct.put("F", rs.getString("distributors_cor"));
                        listdataproduct.put("G", rs.getString("active"));
                        prolist.add(listdataproduct);
                    }
                    // Closing only after the loop means all rows are already copied into plain
                    // maps that outlive the connection.
                    con.close();

                    msg = "Success";
                }
            } catch (Exception ex) {
                // Catches any failure in connecting, preparing, querying or reading a column; rows
                // added before the failure stay in prolist and are still shown, next to the error
                // message.
                msg = "Error retrieving data from table";
            }
            return msg;
        }
    }

    /**
     * Type filter: selects rows whose trimmed distributors_type equals the fixed prosearch value,
     * and a click opens the map screen for that row.
     */
    public class cafe extends AsyncTask<String, String, String> {
        String msg = "";
        /**
         * Compared with the trimmed column value, so stored values with leading or trailing spaces
         * still match; the comparison is otherwise exact.
         */
        String prosearch = "المقهى";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(Certifiedoutlets.this, r, Toast.LENGTH_SHORT).show();

            String[] fromwhere = {"A", "B", "C", "D", "E", "F", "G"};
            int[] viewswhere = {R.id.lblId, R.id.lbldistributors, R.id.lbldistributors_type, R.id.lbldistributors_address, R.id.lbldistributors_tel, R.id.lbldistributors_cor,R.id.lblactive};
            final SimpleAdapter ADA = new SimpleAdapter(Certifiedoutlets.this, prolist, R.layout.activity_lsttemplateoutlet, fromwhere, viewswhere);
            lstpro.setAdapter(ADA);
            lstpro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> data = (HashMap<String, String>) ADA.getItem(position);
                    proid = data.get("A");
                    String prodesc = data.get("B");
                    String protype = data.get("C");
                    String procost = data.get("D");
                    String proprice = data.get("E");
                    String prostock = data.get("F");
                    String image = data.get("G");
                    edtprodesc.setText(prodesc);
                    edtproname.setText(proid);
                    edtprostock.setText(prostock);
                    edtproname = findViewById(R.id.edtcustomername1);
                    proid = "";
                    // edtprostock was set three lines earlier from column F, so MapsActivity
                    // receives that row's distributors_cor text under the "address" key.
                    Intent intent = new Intent(Certifiedoutlets.this, MapsActivity.class);
                    intent.putExtra("address", edtprostock.getText().toString());
                    startActivity(intent);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    msg = "Error in connection with SQL server";
                } else {
                    // The fixed value is placed directly into the SQL text, so only rows whose
                    // trimmed type equals it exactly are returned; no rows gives "Success" and an
                    // empty grid.
                    String query = "select * from tbl_distributors where Trim(distributors_type) = '" + prosearch + "' ";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Map<String, String> listdataproduct = new HashMap<String, String>();
                        listdataproduct.put("A", rs.getString("Id"));
                        listdataproduct.put("B", rs.getString("distributors"));
                        listdataproduct.put("C", rs.getString("distributors_type"));
                        listdataproduct.put("D", rs.getString("distributors_address"));
                        listdataproduct.put("E", rs.getString("distributors_tel"));
                        listdataproduct.put("F", rs.getString("distributors_cor"));
                        listdataproduct.put("G", rs.getString("active"));

                        prolist.add(listdataproduct);
                    }
                    con.close();
                    msg = "Success";
                }
            } catch (Exception ex) {
                msg = "Error retrieving data from table";
            }
            return msg;
        }
    }

    /**
     * Same flow as cafe with a different fixed type value; its click handler only fills the edit
     * fields and starts no other activity.
     */
    public class reseller extends AsyncTask<String, String, String> {
        String msg = "";
        /**
         * Compared with Trim(distributors_type) in the query below, so padding in the stored value
         * does not stop a match.
         */
        String prosearch = "وكيل";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            // Called on the UI thread after doInBackground returns, so touching the views here is
            // allowed.
            pbbar.setVisibility(View.GONE);
            Toast.makeText(Certifiedoutlets.this, r, Toast.LENGTH_SHORT).show();
            String[] fromwhere = {"A", "B", "C", "D", "E", "F", "G"};
            int[] viewswhere = {R.id.lblId, R.id.lbldistributors, R.id.lbldistributors_type, R.id.lbldistributors_address, R.id.lbldistributors_tel, R.id.lbldistributors_cor,R.id.lblactive};
            final SimpleAdapter ADA = new SimpleAdapter(Certifiedoutlets.this, prolist, R.layout.activity_lsttemplateoutlet, fromwhere, viewswhere);
            lstpro.setAdapter(ADA);
            lstpro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> data = (HashMap<String, String>) ADA.getItem(position);
                    proid = data.get("A");
                    String prodesc = data.get("B");
                    String protype = data.get("C");
                    String procost = data.get("D");
                    String proprice = data.get("E");
                    String prostock = data.get("F");
                    String image = data.get("G");
                    edtprodesc.setText(prodesc);
                    edtproname.setText(proid);
                    edtprostock.setText(prostock);
                    edtproname = findViewById(R.id.edtcustomername1);
                    proid = "";

                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN();        //Connection Object
                if (con == null) {
                    msg = "Error in connection with SQL server";
                } else {
                    // Same query shape as cafe; only the literal differs.
                    String query = "select * from tbl_distributors where Trim(distributors_type) = '" + prosearch + "' ";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Map<String, String> listdataproduct = new HashMap<String, String>();
                        listdataproduct.put("A", rs.getString("Id"));
                        listdataproduct.put("B", rs.getString("distributors"));
                        listdataproduct.put("C", rs.getString("distributors_type"));
                        listdataproduct.put("D", rs.getString("distributors_address"));
                        listdataproduct.put("E", rs.getString("distributors_tel"));
                        listdataproduct.put("F", rs.getString("distributors_cor"));
                        listdataproduct.put("G", rs.getString("active"));

                        prolist.add(listdataproduct);
                    }
                    con.close();

                    msg = "Success";
                }
            } catch (Exception ex) {
                msg = "Error retrieving data from table";
            }
            return msg;
        }
    }



    /**
     * Free-text search over outlet name and address; a click opens the map screen for the chosen
     * row.
     */
    public class FillListsearch extends AsyncTask<String, String, String> {
        String msg = "";
        /**
         * Evaluated when the task object is built, which happens on the UI thread inside the click
         * handler, so the search uses the text present at click time and later edits do not affect
         * a running search.
         */
        String prosearch = edtsearch.getText().toString();
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(Certifiedoutlets.this, r, Toast.LENGTH_SHORT).show();
            String[] fromwhere = {"A", "B", "C", "D", "E", "F", "G"};
            int[] viewswhere = {R.id.lblId, R.id.lbldistributors, R.id.lbldistributors_type, R.id.lbldistributors_address, R.id.lbldistributors_tel, R.id.lbldistributors_cor,R.id.lblactive};
            final SimpleAdapter ADA = new SimpleAdapter(Certifiedoutlets.this, prolist, R.layout.activity_lsttemplateoutlet, fromwhere, viewswhere);
            lstpro.setAdapter(ADA);
            lstpro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> data = (HashMap<String, String>) ADA.getItem(position);
                    proid = data.get("A");
                    String prodesc = data.get("B");
                    String protype = data.get("C");
                    String procost = data.get("D");
                    String proprice = data.get("E");
                    String prostock = data.get("F");
                    String image = data.get("G");
                    edtprodesc.setText(prodesc);
                    edtproname.setText(proid);
                    edtprostock.setText(prostock);
                    edtproname = findViewById(R.id.edtcustomername1);
                    proid = "";
                    // Passes the row's column F text, copied into edtprostock just above, to
                    // MapsActivity as the "address" extra.
                    Intent intent = new Intent(Certifiedoutlets.this, MapsActivity.class);
                    intent.putExtra("address", edtprostock.getText().toString());
                    startActivity(intent);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on the background thread; a null result skips the query and leaves the grid
                // empty.
                Connection con = connectionClass.CONN();        //Connection Object
                if (con == null) {
                    msg = "Error in connection with SQL server";
                } else {
                    // search text is bound as a parameter, matched against name or address
                    String query = "select * from tbl_distributors where Trim(distributors) Like ? or trim(distributors_address) Like ?";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    // Wrapping with % turns the bound value into a substring match: "abc" becomes
                    // "%abc%" and matches any trimmed name or address containing "abc"; an empty
                    // search becomes "%%" and matches every row whose name or address is not null.
                    preparedStatement.setString(1, "%" + prosearch + "%");
                    preparedStatement.setString(2, "%" + prosearch + "%");
                    ResultSet rs = preparedStatement.executeQuery();
                    // Rows matching on both name and address are returned once, since the two
                    // conditions are joined by or in a single select.
                    while (rs.next()) {
                        Map<String, String> listdataproduct = new HashMap<String, String>();
                        listdataproduct.put("A", rs.getString("Id"));
                        listdataproduct.put("B", rs.getString("distributors"));
                        listdataproduct.put("C", rs.getString("distributors_type"));
                        listdataproduct.put("D", rs.getString("distributors_address"));
                        listdataproduct.put("E", rs.getString("distributors_tel"));
                        listdataproduct.put("F", rs.getString("distributors_cor"));
                        listdataproduct.put("G", rs.getString("active"));

                        prolist.add(listdataproduct);
                    }
                    con.close();

                    msg = "Success";
                }
            } catch (Exception ex) {
                // Any exception, including one while binding the parameters, ends here; partial
                // rows already in prolist still reach the grid.
                msg = "Error retrieving data from table";
            }
            return msg;
        }
    }

}
