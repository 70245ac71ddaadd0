/*
 * Shows a grid of active standby vouchers for the logged-in partner, read from a SQL database, and
 * copies a tapped voucher's code to the clipboard. Each onResume clears the list and starts
 * SyncData, which queries the table in doInBackground, fills itemArrayList, and on success hands
 * that list to a new MyAppAdapter in onPostExecute. The back button starts Balance, whose
 * onPostExecute reads the account's balance row and writes text into subject, txtbalance and
 * tvlogin. Query parameters and role flags come from static fields on LoginActivity, which are
 * trimmed here and so must be non-null before this screen opens.
 */
package com.pelbetia.pygma.smartnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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

import com.pelbetia.pygma.smartnet.GridClasses.ClassResidVouchers;
import com.pelbetia.pygma.smartnet.helper.DatabaseHandler;
import com.pelbetia.pygma.smartnet.helper.SessionManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResiVouchers extends Activity {
    private GridView GridView1;
    TextView txtbalance, textView22, subject, tvlogin;
    ImageView imageView2;
    private ArrayList<ClassResidVouchers> itemArrayList;
    private MyAppAdapter myAppAdapter;
    private ProgressDialog pDialog;
    /**
     * Holds the full_code of the last tapped grid cell; being static, it is shared by all
     * instances and stays readable after this activity is gone.
     */
    static String vedionametouse;
    private DatabaseHandler db;
    /**
     * Filled from DatabaseHandler in onCreate; only the "name" entry is read, for the welcome text
     * built in Balance.
     */
    private HashMap<String, String> user = new HashMap<String, String>();
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resi_vouchers);
        db = new DatabaseHandler(getApplicationContext());
        user = db.getUserDetails();
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();
        GridView1 = findViewById(R.id.GridView1);
        textView22 = findViewById(R.id.textView22);
        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        imageView2 = findViewById(R.id.imageView2);
        txtbalance = findViewById(R.id.txtbalance);
        // connectionClass must be assigned here, before onResume starts SyncData, because both
        // tasks call CONN() on it.
        connectionClass = new ConnectionClass();
        // Created once and reused: onResume clears it, SyncData appends rows to it, and each
        // adapter holds a reference to this same instance.
        itemArrayList = new ArrayList<ClassResidVouchers>();
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResiVouchers.this, MainDisplay.class);
                // Closing all the Activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ResiVouchers.this.startActivity(intent);
                // Marks the session as logged in after starting the navigation back to
                // MainDisplay.
                session.setLogin(true);
            }
        });
        GridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is read from the tapped cell's own full_code TextView, which getView
                // filled with the trimmed value, not from itemArrayList.
                TextView textview = view.findViewById(R.id.full_code);
                ResiVouchers.vedionametouse = textview.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // "voucher" is only the clip's label; the copied text is the voucher code.
                ClipData clip = ClipData.newPlainText("voucher", ResiVouchers.vedionametouse);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Balance is started and the activity finished at once; the task's onPostExecute runs
        // later on the main thread and still writes into this activity's views.
        new Balance().execute("");
        finish();
    }

    /**
     * Result flag written by SyncData.doInBackground and read in its onPostExecute; every path
     * through doInBackground assigns it, so a failed run never reuses an earlier success.
     */
    private boolean success = false;

    /**
     * Does its real work in onPostExecute: doInBackground only sets isSuccess, so the query and
     * view updates below run on the main thread after the background step returns.
     */
    public class Balance extends AsyncTask<String, String, String> {

        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                // If CONN() returns null, st stays null, the query is skipped and rs stays null,
                // so the loop below does nothing.
                Connection con = connectionClass.CONN();        // Connect to database
                ResultSet rs = null;
                PreparedStatement st = null;
                try {
                    if (con != null) st = con.prepareStatement("select * from balances where Id = ? ");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if (st != null) {
                        // The account id from LoginActivity is bound to the single Id placeholder.
                        st.setString(1, LoginActivity.edtaccountid.trim());
                        rs = st.executeQuery();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    // Each matching row overwrites the same views, so with several rows the last
                    // one processed is what remains on screen.
                    while (rs != null && rs.next()) {
                        // Column 4 is read as the balance and column 7 as the limit, by position
                        // in select *, so the table's column order must stay as it is.
                        if (LoginActivity.proresller.trim().equals("1")) {
                            subject.setText(rs.getString(4));
                            // subject serves as a holder: the raw balance is written, read back,
                            // copied unformatted to txtbalance, then replaced by the message.
                            String s1 = subject.getText().toString();
                            String s2 = rs.getString(7);
                            // parseFloat throws on a null or non-numeric value; the outer catch
                            // then skips the remaining rows and con.close().
                            Float balance = Float.parseFloat(s1);
                            Float limit = Float.parseFloat(s2);
                            // With pattern "0.00" a raw balance of "12.5" formats as "12.50"; the
                            // limit s2 is shown as stored, without formatting.
                            NumberFormat formatter = new DecimalFormat("0.00");
                            ((DecimalFormat) formatter).setMaximumFractionDigits(2);
                            String yourFormattedString = formatter.format(balance);
                            txtbalance.setText(subject.getText().toString());
                            subject.setText("Your Balance is :" + yourFormattedString + " LYD Limit:" + s2 + " LYD");
                        }
                        // This check is independent of the reseller one, so if both flags are "1"
                        // this block runs second and its message without the limit is what
                        // remains.
                        if (LoginActivity.proenduser.trim().equals("1") || LoginActivity.prohotspotuser.trim().equals("1")) {
                            subject.setText(rs.getString(4));
                            String s1 = subject.getText().toString();
                            String s2 = rs.getString(7);
                            Float balance = Float.parseFloat(s1);
                            Float limit = Float.parseFloat(s2);
                            NumberFormat formatter = new DecimalFormat("0.00");
                            ((DecimalFormat) formatter).setMaximumFractionDigits(2);
                            String yourFormattedString = formatter.format(balance);
                            txtbalance.setText(subject.getText().toString());
                            subject.setText("Your Balance is :" + yourFormattedString + " LYD");
                        }
                    }
                    // If CONN() returned null, this call throws and lands in the catch below,
                    // after which the welcome text is still set.
                    con.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The welcome text is set only when prostopuser is "1"; the role checks mirror the
                // balance ones, and the later branch wins when both match.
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

        @Override
        protected String doInBackground(String... params) {
            // No background work happens; onPostExecute ignores the returned msg and relies on
            // isSuccess alone.
            isSuccess = true;
            msg = "Exceptions";
            return msg;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaching the adapter and emptying the shared list makes each resume rebuild the grid
        // from a fresh query instead of appending to earlier rows.
        GridView1.setAdapter(null);
        itemArrayList.clear();
        new SyncData().execute("");
    }

    private ConnectionClass connectionClass;

    private class SyncData extends AsyncTask<String, String, String> {
        String msg = "";
        ProgressDialog progress;
        /**
         * Evaluated when the task object is built in onResume, on the main thread, before
         * doInBackground runs.
         */
        String prosystem1id = LoginActivity.tvsystem1id.trim();

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog stays up until onPostExecute dismisses it, whether the sync
            // succeeded or not.
            progress = ProgressDialog.show(ResiVouchers.this, "Synchronising", "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection conn = connectionClass.CONN(); // Connect to database
                if (conn == null) {
                    success = false;
                } else {
                    // Selects only rows that are 'active', have standby = 1 and belong to the
                    // partner id, which is the only bound parameter.
                    String queryy = "SELECT  " +
                            "id," +
                            " system1id," +
                            " status," +
                            " customer_id," +
                            " full_code," +
                            " partnetid," +
                            " cardtype," +
                            " seriers" +
                            " FROM tbl_resid_vouchers" +
                            " where status = " + "'active'" +
                            " and partnetid = ?" +
                            " and  standby =1 ";
                    PreparedStatement stmt = conn.prepareStatement(queryy);
                    stmt.setString(1, prosystem1id);
                    ResultSet rs = stmt.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {
                            // Each row is converted inside its own try, so a row that fails is
                            // logged and skipped while the remaining rows still load.
                            try {
                                itemArrayList.add(new ClassResidVouchers(rs.getString("id"),
                                        rs.getString("system1id"),
                                        rs.getString("status"),
                                        rs.getString("customer_id"),
                                        rs.getString("full_code"),
                                        rs.getString("partnetid"),
                                        rs.getString("cardtype"),
                                        rs.getString("seriers")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        conn.close();
                        // success is set only after the loop and close; an exception from close
                        // goes to the outer catch and marks the run failed even though rows were
                        // added.
                        success = true;
                    }
                    else {
                        success = false;
                    }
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
            // On failure the grid keeps no adapter, because onResume already removed it, and no
            // message is shown.
            if (success == true) {
                try {
                    // A new adapter is built on each successful sync, wrapping the shared
                    // itemArrayList.
                    myAppAdapter = new MyAppAdapter(itemArrayList, ResiVouchers.this);
                    GridView1.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    GridView1.setAdapter(myAppAdapter);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Binds ClassResidVouchers entries to cells inflated from the voucher template, reusing
     * recycled cells through a ViewHolder kept in the view tag.
     */
    public class MyAppAdapter extends BaseAdapter {
        public List<ClassResidVouchers> items;
        public Context context;
        ArrayList<ClassResidVouchers> arraylist;

        private MyAppAdapter(ArrayList<ClassResidVouchers> apps, Context context) {
            // items is the caller's list itself, so getCount and getView follow later changes to
            // it, while arraylist is a snapshot copied at construction.
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassResidVouchers>();
            arraylist.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the voucher; the voucher at a position
            // is items.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A fresh cell is inflated and its eight TextViews looked up once; a recycled cell
            // reuses the holder from its tag and skips the lookups.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.activity_lsttemplateresivouchers, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.id = convertView.findViewById(R.id.id);
                viewHolder.system1id = convertView.findViewById(R.id.system1id);
                viewHolder.status = convertView.findViewById(R.id.status);
                viewHolder.customer_id = convertView.findViewById(R.id.customer_id);
                viewHolder.full_code = convertView.findViewById(R.id.full_code);
                viewHolder.partnetid = convertView.findViewById(R.id.partnetid);
                viewHolder.cardtype = convertView.findViewById(R.id.cardtype);
                viewHolder.seriers = convertView.findViewById(R.id.seriers);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each getter's result is trimmed, so a null field throws here; the "" prefix turns
            // each argument into a String before setText.
            viewHolder.id.setText("" + items.get(position).getId().trim());
            viewHolder.system1id.setText("" + items.get(position).getsystem1id().trim());
            viewHolder.status.setText("" + items.get(position).getstatus().trim());
            viewHolder.customer_id.setText("" + items.get(position).getcustomer_id().trim());
            viewHolder.full_code.setText("" + items.get(position).getfull_code().trim());
            viewHolder.partnetid.setText("" + items.get(position).getpartnetid().trim());
            viewHolder.cardtype.setText("" + items.get(position).getcardtype().trim());
            viewHolder.seriers.setText("" + items.get(position).getseriers().trim());
            return convertView;
        }

        public class ViewHolder {
            TextView id, system1id, status, customer_id, full_code, partnetid, cardtype, seriers;
        }
    }
}
