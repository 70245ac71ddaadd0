/*
 * Lists the unused vouchers for the logged-in partner account in the category chosen on the
 * previous screen, and passes a tapped voucher on to RedeemCustomervoucher. Each onResume starts
 * two AsyncTasks. Balance fills the header with balance and limit and may swap the user id for a
 * reseller greeting. SyncDatacategory refills the shared itemArrayList off the main thread, and
 * its onPostExecute builds the adapter when the shared success flag is true. The tapped voucher's
 * id and value are left in static fields just before the next activity starts.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.pygma.smartnet.GridClasses.ClassRedeemProductSales;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;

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

public class RedeemProductsales extends Activity {
    /**
     * Written by SyncDatacategory.doInBackground and read by its onPostExecute; true only when a
     * connection was obtained and the query ran without throwing.
     */
    private boolean success = false;
    private ProgressDialog pDialog;
    TextView tvlogin,subject;
    private DatabaseHandler db;
    private HashMap<String, String> user = new HashMap<String, String>();
    private ConnectionClass connectionClass;
    private MyAppAdaptercategory myAppAdapter;
    ListView lstproducts;
    private ArrayList<ClassRedeemProductSales> itemArrayList;
    /**
     * voucherid and vouchervalue are static, so they outlive this activity instance and always
     * hold the most recently tapped row.
     */
    ImageView imageView2;static String voucherid,vouchervalue;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_product_sales);
        db = new DatabaseHandler(getApplicationContext());

        // The "name" entry of this locally stored map feeds the reseller greeting that Balance
        // writes into tvlogin.
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());

        lstproducts = findViewById(R.id.lstproducts);

        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList();
        subject = findViewById(R.id.subject);
        imageView2 = findViewById(R.id.imageView2);
        session.isLoggedIn();

        tvlogin = findViewById(R.id.tvlogin);
        // Shows the user id at first; Balance may later replace it with "Welcome Reseller: ..."
        // for stop users who are resellers.
        tvlogin.setText(LoginActivity.edtuserid.trim());
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(RedeemProductsales.this,  MainDisplay.class);
                // CLEAR_TOP makes an existing MainDisplay in the back stack come forward,
                // finishing the activities above it (this one included), instead of stacking a
                // second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                session.setLogin(true);

            }
        });
        lstproducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Values are read back from the tapped row's TextViews, so they are exactly the
                // strings getView wrote, with the voucher value already trimmed.
                voucherid = ((TextView) view.findViewById(R.id.id)).getText().toString();
                vouchervalue = ((TextView) view.findViewById(R.id.voucher_value)).getText().toString();
                Intent i = new Intent(RedeemProductsales.this, RedeemCustomervoucher.class);

                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {

        finish();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Balance and the list reload run independently; neither waits for the other.
        new Balance().execute("");


        // The adapter is detached and the list cleared because doInBackground only appends;
        // without this, each return to the screen would duplicate the previous rows.
        lstproducts.setAdapter(null);
        itemArrayList.clear();

        new SyncDatacategory().execute("");

    }

    private class SyncDatacategory extends AsyncTask<String, String, String> {
        /**
         * Returned as-is on success; replaced by the full stack trace text when the query throws.
         */
        String msg = "Welcome To Smart Net App";
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            // Indeterminate, non-cancelable-by-default progress dialog that stays up until
            // onPostExecute dismisses it.
            progress = ProgressDialog.show(RedeemProductsales.this, "Synchronising",
                    "Loading! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {


                    // Only vouchers with used = 0 that belong to the current account id and to the
                    // category held in RedeemCategory.redeemcatmessage are returned; both values
                    // are bound as parameters.
                    String query = "SELECT Id, vouchervalue FROM vouchers where used = 0 and partnerid = ? " +
                            "and vouchercategoryid = ? ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, LoginActivity.edtaccountid.trim());
                    stmt.setString(2, String.valueOf(RedeemCategory.redeemcatmessage));
                    ResultSet rs = stmt.executeQuery();

                    if (rs != null) // if resultset not null, I add items to itemArraylist using class created
                    {
                        while (rs.next()) {
                            // The per-row try lets one bad row be skipped while the loop goes on
                            // with the rest.
                            try {

                                itemArrayList.add(new ClassRedeemProductSales(
                                        rs.getString("Id"),
                                        rs.getString("vouchervalue")));

                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }


                        // Set even when no rows matched, so an empty result still gives an empty
                        // but attached list.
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
                msg = errors.toString();

                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // Dismissed first, so the dialog closes whether or not the load succeeded.
            progress.dismiss();
            try {
                // On failure the list stays empty, since onResume already detached the old
                // adapter.
                if (success) {

                    myAppAdapter = new MyAppAdaptercategory(itemArrayList, RedeemProductsales.this);
                    lstproducts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    lstproducts.setAdapter(myAppAdapter);

                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Binds each ClassRedeemProductSales to a row showing its id and trimmed voucher value.
     */
    public class MyAppAdaptercategory extends BaseAdapter {
        public List<ClassRedeemProductSales> items;

        public Context context;
        ArrayList<ClassRedeemProductSales> classMainDisplayCategoryArrayList;

        private MyAppAdaptercategory(List<ClassRedeemProductSales> apps, Context context) {
            this.items = apps;
            this.context = context;
            // The adapter keeps the caller's list as items but points the activity's itemArrayList
            // at a fresh copy, so the next onResume clear does not empty the list this adapter is
            // still showing.
            itemArrayList = new ArrayList<ClassRedeemProductSales>();
            itemArrayList.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the voucher; the click handler reads the row views
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its two TextViews are
            // cached in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(
                        R.layout.activity_lsttemplateredeemproductsales, parent, false);
                holder = new ViewHolder();


                holder.id = convertView
                        .findViewById(R.id.id);
                holder.voucher_value = convertView
                        .findViewById(R.id.voucher_value);



                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.id.setText(""
                    + items.get(position).getId());
            holder.voucher_value.setText(""
                    + items.get(position).getvouchervalue().trim());

            return convertView;
        }

        public class ViewHolder {

            TextView id;
            TextView voucher_value;

        }
    }
    /**
     * doInBackground only sets isSuccess to true, so the balance query and all header updates
     * happen in onPostExecute on the main thread.
     */
    public class Balance extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;


        @Override
        protected void onPostExecute(String r) {

            if (isSuccess) {



                Connection connection = connectionClass.CONN();

                PreparedStatement statement = null;
                try {
                    if (connection != null) {
                        // One balances row is looked up by the same account id that filters the
                        // vouchers.
                        statement = connection.prepareStatement("select * from balances where Id = ? ");
                        statement.setString(1, LoginActivity.edtaccountid.trim());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                ResultSet resultset = null;
                try {
                    if (statement != null) resultset = statement.executeQuery();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    while (resultset != null && resultset.next()) {
                        // Only resellers (proresller "1") get the balance text; column 4 is the
                        // balance and column 7 the limit.
                        if (LoginActivity.proresller.trim().equals("1")) {

                            subject.setText(resultset.getString(4));
                            String balance = subject.getText().toString();
                            String limit = resultset.getString(7);
                            float floatlimit = Float.parseFloat(limit);
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);

                            // Balance "120.5" and limit "500" give "Your Balance is :120.5 LYD
                            // Limit:500 LYD".
                            subject.setText("Your Balance is :" + balance + " LYD Limit:" + limit+" LYD");

                        }

                    }
                    if (resultset != null) connection.close();


                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // The greeting replaces the user id only when both prostopuser and proresller are
                // "1".
                if (LoginActivity.prostopuser.trim().equals("1")) {
                    if (LoginActivity.proresller.trim().equals("1")) {
                        tvlogin.setText("Welcome Reseller: " + user.get("name"));

                    }


                }






            }
        }

        @Override
        protected String doInBackground(String... strings) {

            isSuccess = true;
            msg = "Exceptions";

            return msg;
        }
    }

}
