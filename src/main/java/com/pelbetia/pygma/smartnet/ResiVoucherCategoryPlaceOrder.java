/*
 * Shows a grid of voucher categories read from an SQL table and records a voucher order row when
 * the submit button is pressed. Each time the screen resumes, it detaches the adapter, empties the
 * shared list and starts SyncDatacategory. That task fills the list on a background thread, then
 * wraps it in MyAppAdaptercategory and attaches it to the grid. Submit starts AddPro, which
 * inserts a row using values that LoginActivity holds in static fields and shows the outcome as a
 * toast. The success flag and the list field pass state from the background work to the UI
 * callbacks.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.GridClasses.ClassResiVoucherCategoryplaceorder;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ResiVoucherCategoryPlaceOrder extends Activity  {

    ImageView  imageView2;
    TextView subject;
    TextView tvlogin;
    Button btnsubmit;

    private ArrayList<ClassResiVoucherCategoryplaceorder> itemArrayListredeemcategory;
    private MyAppAdaptercategory MyAppAdaptercategory;
    private ConnectionClass connectionClass;


    private GridView listView;
    static String residcatcardvaluemessage ;
    static String residcatmessage ;
    static String imgfromredcat;
    static String residcatvouchername;
    private ProgressDialog pDialog;

    /**
     * Written by SyncDatacategory.doInBackground and read in its onPostExecute to decide whether
     * to attach an adapter.
     */
    private boolean success = false;

    private SessionManager session;
    private DatabaseHandler db;

    private HashMap<String, String> user = new HashMap<String, String>();

    public void onBackPressed() {

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resi_voucher_category_place_order);

        db = new DatabaseHandler(getApplicationContext());
        user = db.getUserDetails();

        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();
        listView = findViewById(R.id.listView);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        imageView2 = findViewById(R.id.imageView2);
        btnsubmit = findViewById(R.id.btnsubmit);

        // Reads a static field of LoginActivity, so that screen must have set it before this one
        // is created; a null value throws on trim().
        tvlogin.setText(LoginActivity.edtuserid.trim());
        connectionClass = new ConnectionClass();
        itemArrayListredeemcategory = new ArrayList<ClassResiVoucherCategoryplaceorder>();

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(ResiVoucherCategoryPlaceOrder.this, MainDisplay.class);
                // CLEAR_TOP finishes any activities above an existing MainDisplay instance, this
                // one included, instead of stacking a second copy.
                objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(objIntent);
                session.setLogin(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks the label up inside the tapped cell view, not in the activity layout, so
                // it reads that row's own category text.
                TextView voucher_category = view.findViewById(R.id.voucher_category);

                Toast.makeText(getApplicationContext(), voucher_category.getText(), Toast.LENGTH_SHORT).show();

            }
        });

        final EditText edtcount = findViewById(R.id.count);
        final TextView tvvouchercategory = findViewById(R.id.voucher_category);

        edtcount.addTextChangedListener(new TextWatcher() {

            // Evaluated once, when the watcher is constructed; later edits to either field do not
            // change this string.
            String orderdetails1 =  tvvouchercategory.getText().toString()  + edtcount.getText().toString() ;


            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });




        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on every tap because an AsyncTask instance can be executed
                // only once.
                new ResiVoucherCategoryPlaceOrder.AddPro().execute("");
            }
        });
    }

    /**
     * Field initialisers run on the UI thread when the task is constructed, taking a snapshot of
     * LoginActivity's static values at tap time.
     */
    public class AddPro extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;

        String procustomerid = LoginActivity.edtaccountid.trim();
        /**
         * This literal is what gets written to the vouchersorder column.
         */
        String orderdetails =   "none";
        String cmbusername = LoginActivity.profullname.trim();
        String system1id = LoginActivity.tvsystem1id.trim();

        @Override
        protected void onPostExecute(String r) {

            // r is whichever message doInBackground chose: the validation text, the connection
            // error, "Added Successfully" or "Exceptions".
            Toast.makeText(ResiVoucherCategoryPlaceOrder.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // A blank account id returns early, without opening a connection.
            if (procustomerid.trim().equals("")) {

                msg = "Please enter User Id and Password";
            } else {
                try {
                    Connection con = connectionClass.CONN();

                    if (con == null) {
                        msg = "Error in connection with SQL server";
                    } else {
                        // Formats today as two-digit month, two-digit day and four-digit year
                        // separated by slashes; the English locale keeps the digits ASCII whatever
                        // the device language.
                        String currentDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                        String query = "INSERT INTO tbl_resi_vouchers_order (partnarid, partnername, date, vouchersorder) VALUES"
                                + "(?, ?, ?, ?)";
                        // Parameters 1 to 4 bind in the same order as the column list: partner id,
                        // partner name, date, order text.
                        PreparedStatement preparedStatement = con.prepareStatement(query);
                        preparedStatement.setString(1, system1id);
                        preparedStatement.setString(2, cmbusername);
                        preparedStatement.setString(3, currentDate);
                        preparedStatement.setString(4, orderdetails);
                        preparedStatement.executeUpdate();
                        con.close();

                        msg = "Added Successfully";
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
     * Holds the list it was given in items and renders one cell per entry.
     */
    public class MyAppAdaptercategory extends BaseAdapter {
        public List<ClassResiVoucherCategoryplaceorder> items;
        public Context context;
        ArrayList<ClassResiVoucherCategoryplaceorder> classMainDisplayCategoryArrayList;
        String orderdetails = "none";
        private MyAppAdaptercategory(List<ClassResiVoucherCategoryplaceorder> apps, Context context1) {
            items = apps;
            context = context1;
            // Replaces the activity's list field with a new list holding the same elements, so
            // onResume's later clear() empties this copy and leaves items untouched.
            itemArrayListredeemcategory = new ArrayList<ClassResiVoucherCategoryplaceorder>();

            itemArrayListredeemcategory.addAll(items);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the row object, so getItem(3) yields the
            // Integer 3.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder view;
            LayoutInflater inflator = getLayoutInflater();

            // Views are inflated and looked up only for a new cell; a recycled convertView reuses
            // the holder stored in its tag.
            if (convertView == null) {
                view = new ViewHolder();
                convertView = inflator.inflate(R.layout.activity_lsttemplateresidcategoryplaceorder, parent, false);
                view.id = convertView.findViewById(R.id.id);
                view.voucher_category = convertView.findViewById(R.id.voucher_category);
                view.imageurl = convertView.findViewById(R.id.imageurl);
                view.cardvalue = convertView.findViewById(R.id.cardvalue);
                convertView.setTag(view);
            } else {
                view = (ViewHolder) convertView.getTag();
            }

            view.id.setText(""+ items.get(position).getId());
            // A null voucher_name or cardvalue throws on trim(), so both columns must be non-null
            // for every row.
            view.voucher_category.setText(""+items.get(position).getvoucher_name().trim());
            // fit() waits until the ImageView has been measured and scales the image to its
            // bounds; the placeholder shows until loading finishes.
            Picasso.get().load(items.get(position).getimageurl())
                    .fit()
                    .placeholder(R.drawable.placeholder)
                    .noFade()

                    .into(view.imageurl);

            view.cardvalue.setText(""+items.get(position).getcardvalue().trim());


            return convertView;
        }
        /**
         * Caches a cell's child views so that getView skips repeated findViewById calls on
         * recycled cells.
         */
        public class ViewHolder {

            TextView id;
            TextView voucher_category;
            EditText count;

            ImageView imageurl;
            TextView cardvalue;
        }
    }

    private class SyncDatacategory extends AsyncTask<String, String, String> {
        /**
         * Returned unchanged on success and replaced by a stack trace on failure; onPostExecute
         * does not display it.
         */
        String msg = "Welcome To Acme Connect App";
        ProgressDialog progress;
        String useriaccount = LoginActivity.tvsystem1id.trim();

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog is shown on the UI thread before the query starts and is
            // dismissed in onPostExecute.
            progress = ProgressDialog.show(ResiVoucherCategoryPlaceOrder.this, "Synchronising", "Loading! Please Wait...", true);
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection conn = connectionClass.CONN();
                if (conn == null) {
                    success = false;
                } else {
                    // Selects a constant 0 as count, so every item starts with the count string
                    // "0".
                    String query = "SELECT Id, voucher_name, imageurl, 0 AS count, cardvalue FROM tbl_resid_voucher_cat ";


                    Statement stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery(query);

                    if (rs != null) {
                        while (rs.next()) {
                            try {
                                  // The constructor takes the five columns in this order: Id,
                                  // voucher_name, imageurl, count, cardvalue.
                                  itemArrayListredeemcategory.add(new ClassResiVoucherCategoryplaceorder(rs.getString("Id"),rs.getString("voucher_name"),rs.getString("imageurl"),rs.getString("count"),rs.getString("cardvalue")));


                            } catch (Exception ex) {
                                // A row that fails to convert is logged and skipped while the
                                // remaining rows still load.
                                ex.printStackTrace();
                            }
                        }
                        conn.close();
                        success = true;
                    } else {
                        success = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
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

            // On failure no adapter is attached, so the grid stays empty after onResume cleared
            // it.
            if (success == false) {
            } else {
                try {
                    MyAppAdaptercategory = new MyAppAdaptercategory(itemArrayListredeemcategory,ResiVoucherCategoryPlaceOrder.this);
                    // Lets the grid hold several checked cells at once.
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    listView.setAdapter(MyAppAdaptercategory);
                } catch (Exception ex) {

                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Detaching first keeps the grid from reading the list while the background task refills
        // it, and the clear() stops rows from piling up on repeated resumes.
        listView.setAdapter(null);
        itemArrayListredeemcategory.clear();
        new ResiVoucherCategoryPlaceOrder.SyncDatacategory().execute("");

    }

}
