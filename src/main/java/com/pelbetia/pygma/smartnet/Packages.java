/*
 * Shows three grids of service packages, one per category, read from a database through
 * ConnectionClass. onCreate binds the views and makes the item lists. It also sets each grid's
 * click handler to open Apply with the tapped package name, starts the header image loads with
 * Picasso, and then starts Getpackes and the three SyncData tasks. Getpackes sets the three
 * section titles from rows 1 to 3 of tbl_packages_cat. Each SyncData task queries tbl_packages for
 * one fixed category, appends the rows to its own list, pads some odd counts with a dummy item,
 * and on success binds that list to its grid through its own adapter. The three adapters share one
 * cell layout and leave dummy cells, whose id is "0", unfilled.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.pygma.smartnet.GridClasses.ClassPackages;
import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Packages extends Activity {
    private GridView listView1,listView2,listView3;
    TextView tvtitle1,tvtitle2,tvtitle3;
    ImageView img1,img2,img3;
    static TextView subject;
    static TextView tvlogin;
    private MyAppAdapter1 myAppAdapter1;
    /**
     * Row lists filled by the SyncData tasks during their background step. Each adapter wraps its
     * list by reference as its items, so later changes to a list show in its grid after the next
     * redraw.
     */
    private ArrayList<ClassPackages> itemArrayList1;
    private MyAppAdapter2 myAppAdapter2;
    private ArrayList<ClassPackages> itemArrayList2;
    private MyAppAdapter3 myAppAdapter3;
    private ArrayList<ClassPackages> itemArrayList3;
    /**
     * One flag shared by all three SyncData tasks. Each task writes it in doInBackground and reads
     * it in onPostExecute to decide whether to bind its grid. It starts false and holds whatever
     * the last finished background step wrote.
     */
    private boolean success = false;
    /**
     * Gives out JDBC connections. Each task asks for its own connection through CONN() and treats
     * null as no database.
     */
    private ConnectionClass connectionClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_packages);

        listView1 = findViewById(R.id.listView1);
        listView2 = findViewById(R.id.listView2);
        listView3 = findViewById(R.id.listView3);

        tvtitle1 = findViewById(R.id.tvtitle1);
        tvtitle2 = findViewById(R.id.tvtitle2);
        tvtitle3 = findViewById(R.id.tvtitle3);

        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);

        subject = findViewById(R.id.subject);
        tvlogin = findViewById(R.id.tvlogin);
        connectionClass = new ConnectionClass();

        // The lists must exist before the tasks at the end of onCreate start, because each
        // SyncData task appends to its list in doInBackground.
        itemArrayList1 = new ArrayList<ClassPackages>();
        itemArrayList2= new ArrayList<ClassPackages>();
        itemArrayList3= new ArrayList<ClassPackages>();

        // The handler reads the text shown in the tapped cell's Package_name view rather than the
        // list item, and passes it to Apply under the extra key "packagrname". Extras are looked
        // up by exact key, so a reader must use this spelling.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Packages.this, Apply.class);
                intent.putExtra("packagrname", ((TextView) view.findViewById(R.id.Package_name)).getText().toString());
                startActivity(intent);
            }
        });

        // The second grid forwards the tapped cell's displayed package name to Apply the same way.
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Packages.this, Apply.class);
                intent.putExtra("packagrname", ((TextView) view.findViewById(R.id.Package_name)).getText().toString());
                startActivity(intent);
            }
        });

        // The third grid uses the same handler, so all three grids open Apply with only the
        // package name as input.
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Packages.this, Apply.class);
                intent.putExtra("packagrname", ((TextView) view.findViewById(R.id.Package_name)).getText().toString());
                startActivity(intent);
            }
        });

        //Loading image from url
        Picasso.get().load("https://images.example/app_images/openvalidpackagesheader.png").placeholder(R.drawable.placeholder).fit().noFade().into(img1);
        // Each header loads asynchronously. The placeholder drawable shows until the download
        // ends, fit() scales the image to the ImageView's measured size, and noFade() shows it
        // without a fade-in.
        Picasso.get().load("https://images.example/app_images/infinitypackageheader.png").placeholder(R.drawable.placeholder).fit().noFade().into(img2);
        Picasso.get().load("https://images.example/app_images/monthlypackageheader.png").placeholder(R.drawable.placeholder).fit().noFade().into(img3);

        // Getpackes does all of its database work in onPostExecute, so the section titles are
        // queried on the main thread once its background step returns.
        new Getpackes().execute("");

        // All three tasks are started here. execute() runs each onPreExecute at once, so their
        // progress dialogs appear together. The background steps run one after another on
        // AsyncTask's default serial executor, so SyncData1 queries first.
        new Packages.SyncData1().execute("");
        new Packages.SyncData2().execute("");
        new Packages.SyncData3().execute("");
    }

    /**
     * Sets the three section titles. Its background step only marks success and returns the empty
     * message. The queries, and the connection that carries them, run in onPostExecute.
     */
    public class Getpackes extends AsyncTask<String, String, String> {
        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected String doInBackground(String... params) {
            isSuccess = true;
            return msg;
        }

        @Override
        protected void onPostExecute(String r) {

            // r is the empty msg returned by doInBackground, so this toast has no text.
            Toast.makeText(Packages.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // A null connection means no database, and the titles keep the text they have in
                // the layout.
                Connection con = connectionClass.CONN(); Statement stmt = null;
                if (con == null) return;
                java.sql.ResultSet rs=null;
                //Modules Titles
                try {
                    stmt = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }
                try {

                    // Column 2 of the matching category row is the title. If several rows match,
                    // the loop leaves the last row's text. A failed query returns here, before the
                    // later titles are loaded.
                    rs=stmt.executeQuery("select * from tbl_packages_cat where [Id]=1 ");

                } catch (SQLException e) {
                    e.printStackTrace();
                    rs = null;
                    return;
                }

                try {
                    while (rs.next()) {
                        tvtitle1.setText(rs.getString(2).trim());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {

                    // Running a new query on the same Statement closes the previous ResultSet, so
                    // the earlier rows must be read first, as the loop above does.
                    rs=stmt.executeQuery("select * from tbl_packages_cat where [Id]=2 ");

                } catch (SQLException e) {
                    e.printStackTrace();
                    rs = null;
                    return;
                }

                try {
                    while (rs.next()) {
                        tvtitle2.setText(rs.getString(2).trim());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {

                    // Third title. The connection is closed only after this result is read.
                    rs=stmt.executeQuery("select * from tbl_packages_cat where [Id]=3");

                } catch (SQLException e) {
                    e.printStackTrace();
                    rs = null;
                    return;
                }

                try {
                    while (rs.next()) {
                        tvtitle3.setText(rs.getString(2).trim());
                    }
                    con.close();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the packages of category "OPEN VALID PACKAGE" into itemArrayList1 and binds them to
     * listView1. onPreExecute and onPostExecute run on the main thread around the background
     * query. The dialog created in onPreExecute is the one dismissed in onPostExecute.
     */
    private class SyncData1 extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        String msg = "";
        /**
         * Compared with the trimmed Package_cat column, so stored values with extra spaces still
         * match. The constant is placed in the SQL text as a quoted literal.
         */
        String cat = "OPEN VALID PACKAGE";

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(Packages.this, "Synchronising",
                    "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                // ii counts only the rows actually added. A row whose read throws is skipped and
                // not counted.
                int ii=0;
                // connect to database
                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {
                    // Get data from SQL
                    String query = "SELECT  Id, Package_cat, Package_name, Package_desc, image_url FROM [tbl_packages]";
                    // Appending the filter gives one statement: the five columns from tbl_packages
                    // where Trim(Package_cat) = 'OPEN VALID PACKAGE'.
                    String query1 = " where Trim(Package_cat) = '"+cat+"'";
                    query +=query1;

                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);

                    if (rs != null)
                    {
                        // if resultset not null, I add items to itemArrayList1 using class ClassPackages
                        while (rs.next())
                        {
                            // This inner catch keeps one bad row from ending the loop. Failures of
                            // the connection or the query itself go to the outer catch.
                            try
                            {

                                itemArrayList1.add(new ClassPackages(rs.getString("Id"), rs.getString("Package_cat"),rs.getString("Package_name"),
                                        rs.getString("Package_desc"),rs.getString("image_url")));
                                ii+=1;

                            }
                            catch (Exception ex){ex.printStackTrace();}
                        }
                        // pad odd counts with a placeholder item
                        if (ii==1){
                            // Only counts 1, 3, 5, 7 and 9 get a dummy item. For example, 3 rows
                            // become 4 items, 4 rows stay 4, and 11 rows get no dummy. The dummy's
                            // id is "0", which getView treats as a blank cell.
                            itemArrayList1.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==3){
                            itemArrayList1.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==5){
                            itemArrayList1.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==7){
                            itemArrayList1.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==9){
                            itemArrayList1.add(new ClassPackages("0", "0","0","0","0"));}
                        // Set true whenever the query ran, even with zero rows, so an empty list
                        // is still bound to the grid.
                        success = true;
                    }
                    else
                    {
                        success = false;
                    }
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // Any exception here, including one from CONN(), createStatement or executeQuery,
                // sets success to false, so onPostExecute leaves this grid without an adapter.
                success = false;
            }
            // msg stays empty, so onPostExecute gets no data through its argument. The rows reach
            // it through itemArrayList1 and the success field.
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // The dialog is dismissed before the success check, so it closes whether or not the
            // grid gets bound.
            progress.dismiss();
            if (success == false) {
            } else {
                try {
                    // if successful, I launch the list into your listview1 =)
                    myAppAdapter1 = new MyAppAdapter1(itemArrayList1, Packages.this);
                    // The new adapter wraps itemArrayList1 directly, so the grid shows exactly the
                    // rows and the dummy added in the background step. Multiple choice mode lets
                    // several cells be checked at once.
                    listView1.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    listView1.setAdapter(myAppAdapter1);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Same flow as SyncData1 for category "INFINITY PACKAGE". It fills itemArrayList2 and binds it
     * to listView2.
     */
    private class SyncData2 extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        String msg = "";
        String cat = "INFINITY PACKAGE";

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(Packages.this, "Synchronising",
                    "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                // ii counts only successfully added rows and decides below whether a dummy item is
                // appended.
                int ii=0;
                // connect to database
                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {
                    // Get data from SQL
                    String query = "SELECT  Id, Package_cat, Package_name, Package_desc, image_url FROM [tbl_packages]";
                    // Builds the same five-column query as SyncData1, filtered on 'INFINITY
                    // PACKAGE' after trimming the stored category.
                    String query1 = " where Trim(Package_cat) = '"+cat+"'";
                    query +=query1;

                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);

                    if (rs != null)
                    {
                        // if resultset not null, I add items to itemArrayList2 using class ClassPackages
                        while (rs.next())
                        {
                            try
                            {

                                itemArrayList2.add(new ClassPackages(rs.getString("Id"), rs.getString("Package_cat"),rs.getString("Package_name"),
                                        rs.getString("Package_desc"),rs.getString("image_url")));
                                ii+=1;

                            }
                            catch (Exception ex){ex.printStackTrace();}
                        }
                        // pad odd counts with a placeholder item
                        if (ii==1){
                            // Same padding rule: 1 row becomes 2 items and 9 rows become 10. Even
                            // counts and counts above 9 are left unchanged.
                            itemArrayList2.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==3){
                            itemArrayList2.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==5){
                            itemArrayList2.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==7){
                            itemArrayList2.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==9){
                            itemArrayList2.add(new ClassPackages("0", "0","0","0","0"));}
                        // Reached even with zero rows, so the grid is then bound to an empty list.
                        success = true;
                    }
                    else
                    {
                        success = false;
                    }
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // A failed connection or query leaves success false, so listView2 keeps no
                // adapter.
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // Closing the dialog first means a failed load still removes it.
            progress.dismiss();
            if (success == false) {
            } else {
                try {
                    // if successful, I launch the list into your listview2 =)
                    myAppAdapter2 = new MyAppAdapter2(itemArrayList2, Packages.this);
                    // itemArrayList2 is wrapped, not copied, and multiple choice mode lets several
                    // cells be checked.
                    listView2.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    listView2.setAdapter(myAppAdapter2);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Same flow as SyncData1 for category "MONTHLY PACKAGE". It fills itemArrayList3 and binds it
     * to listView3.
     */
    private class SyncData3 extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        String msg = "";
        String cat = "MONTHLY PACKAGE";

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(Packages.this, "Synchronising",
                    "! Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                // Only rows read without error raise ii, the count the padding rule checks.
                int ii=0;
                // connect to database
                Connection con = connectionClass.CONN();
                if (con == null) {
                    success = false;
                } else {
                    // Get data from SQL
                    String query = "SELECT  Id, Package_cat, Package_name, Package_desc, image_url FROM [tbl_packages]";
                    // Filters tbl_packages on the trimmed category 'MONTHLY PACKAGE'. The constant
                    // is inserted into the SQL text as a literal.
                    String query1 = " where Trim(Package_cat) = '"+cat+"'";
                    query +=query1;

                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);

                    if (rs != null)
                    {
                        // if resultset not null, I add items to itemArrayList3 using class ClassPackages
                        while (rs.next())
                        {
                            try
                            {

                                itemArrayList3.add(new ClassPackages(rs.getString("Id"), rs.getString("Package_cat"),rs.getString("Package_name"),
                                        rs.getString("Package_desc"),rs.getString("image_url")));
                                ii+=1;

                            }
                            catch (Exception ex){ex.printStackTrace();}
                        }
                        // pad odd counts with a placeholder item
                        if (ii==1){
                            // A dummy with id "0" is added only for 1, 3, 5, 7 or 9 rows. For
                            // example, 5 rows become 6 items, so getView leaves the sixth cell
                            // blank.
                            itemArrayList3.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==3){
                            itemArrayList3.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==5){
                            itemArrayList3.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==7){
                            itemArrayList3.add(new ClassPackages("0", "0","0","0","0"));}
                        if (ii==9){
                            itemArrayList3.add(new ClassPackages("0", "0","0","0","0"));}
                        // An empty result still counts as success, and the grid is bound to an
                        // empty list.
                        success = true;
                    }
                    else
                    {
                        success = false;
                    }
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // Any failure here leaves success false, and onPostExecute then skips binding
                // listView3.
                success = false;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // The dialog closes before the flag is checked, on success and on failure alike.
            progress.dismiss();
            if (success == false) {
            } else {
                try {
                    // if successful, I launch the list into your listview3 =)
                    myAppAdapter3 = new MyAppAdapter3(itemArrayList3, Packages.this);
                    // The adapter shares itemArrayList3 with this task. Multiple choice mode
                    // allows several checked cells.
                    listView3.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    listView3.setAdapter(myAppAdapter3);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Grid adapter over a list of ClassPackages. items refers to the same list that was
     * passed in, while arraylist holds the items present at construction.
     */
    public class MyAppAdapter1 extends BaseAdapter{
        public List<ClassPackages> items;

        public Context context;
        ArrayList<ClassPackages> arraylist;

        /**
         * Created by SyncData1's onPostExecute. The private constructor is reachable there because
         * both classes are nested in Packages.
         */
        private MyAppAdapter1(ArrayList<ClassPackages> apps, Context context) {
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassPackages>();
            arraylist.addAll(items);
        }

        @Override
        public int getCount() {
            // The count comes from items, so padding items are included and take up grid
            // cells.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ClassPackages, so a caller of getItem
            // receives an Integer index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so a cell's id is its place in the grid, not the
            // database Id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is a cell the grid hands back for reuse. Only when it is null is a new
            // cell inflated and its child views looked up once and stored in its tag.
            View rowView = convertView;

            // reuse views
            if (rowView == null) {

                LayoutInflater inflater = getLayoutInflater();
                // Passing parent with false takes layout parameters from the grid without
                // attaching the view, because the grid attaches the returned view itself.
                rowView = inflater.inflate(R.layout.activity_lsttemplatepackages, parent, false);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.id = rowView.findViewById(R.id.id);
                viewHolder.Package_cat = rowView.findViewById(R.id.Package_cat);
                viewHolder.Package_name = rowView.findViewById(R.id.Package_name);
                viewHolder.Package_desc = rowView.findViewById(R.id.Package_desc);
                viewHolder.image_url = rowView.findViewById(R.id.image_url);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();

            // Dummy items have a trimmed id of "0". Their texts and image are not set, so the
            // cell's views keep whatever they already hold.
            if (!items.get(position).getId().trim().equals("0")) {

                // Each value is trimmed, so spaces stored around it in the database do not show in
                // the cell.
                holder.id.setText( "" + items.get(position).getId().trim());

                holder.Package_cat.setText( "" + items.get(position).getPackage_cat().trim());

                holder.Package_name.setText("" + items.get(position).getPackage_name().trim());
                holder.Package_desc.setText( "" + items.get(position).getPackage_desc().trim());

                // The image_url column holds the address Picasso loads. The placeholder shows
                // meanwhile, and a new request into a reused ImageView replaces any pending one
                // for it.
                Picasso.get().load(items.get(position).getimage_url()).placeholder(R.drawable.placeholder).fit().noFade().into(holder.image_url);
            }
            return rowView;
        }

        /**
         * Holds the five child views of one cell, so reused cells skip findViewById.
         */
        public class ViewHolder {
            TextView id;
            TextView Package_cat, Package_name,Package_desc;
            ImageView image_url;
        }
    }

    /**
     * Works the same way as MyAppAdapter1 with the same cell layout. It is bound to listView2 by
     * SyncData2 and reads itemArrayList2 by reference.
     */
    public class MyAppAdapter2 extends BaseAdapter{
        public List<ClassPackages> items;

        public Context context;
        ArrayList<ClassPackages> arraylist;

        /**
         * items is the caller's list itself, while arraylist gets a copy of the items present at
         * this moment.
         */
        private MyAppAdapter2(ArrayList<ClassPackages> apps, Context context) {
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassPackages>();
            arraylist.addAll(items);
        }

        @Override
        public int getCount() {
            // Counts the dummy item too, so an odd number of rows from 1 to 9 fills an even number
            // of cells.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Hands back the index, not the ClassPackages at that index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled cell already carries its ViewHolder in its tag, so only new cells are
            // inflated and looked up.
            View rowView = convertView;

            // reuse views
            if (rowView == null) {

                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.activity_lsttemplatepackages, parent, false);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.id = rowView.findViewById(R.id.id);
                viewHolder.Package_cat = rowView.findViewById(R.id.Package_cat);
                viewHolder.Package_name = rowView.findViewById(R.id.Package_name);
                viewHolder.Package_desc = rowView.findViewById(R.id.Package_desc);
                viewHolder.image_url = rowView.findViewById(R.id.image_url);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();

            // A trimmed id of "0" marks the dummy cell, which is left unfilled.
            if (!items.get(position).getId().trim().equals("0")) {

                holder.id.setText( "" + items.get(position).getId().trim());

                holder.Package_cat.setText( "" + items.get(position).getPackage_cat().trim());

                holder.Package_name.setText("" + items.get(position).getPackage_name().trim());
                holder.Package_desc.setText( "" + items.get(position).getPackage_desc().trim());

                // The image loads asynchronously into the holder's ImageView, with the placeholder
                // shown until it arrives.
                Picasso.get().load(items.get(position).getimage_url()).placeholder(R.drawable.placeholder).fit().noFade().into(holder.image_url);
            }
            return rowView;
        }

        /**
         * Caches one cell's child views for reuse.
         */
        public class ViewHolder {
            TextView id;
            TextView Package_cat, Package_name,Package_desc;
            ImageView image_url;
        }
    }

    /**
     * Works the same way as MyAppAdapter1 for listView3. It is created by SyncData3 and reads
     * itemArrayList3 by reference.
     */
    public class MyAppAdapter3 extends BaseAdapter{
        public List<ClassPackages> items;

        public Context context;
        ArrayList<ClassPackages> arraylist;

        /**
         * The copy in arraylist is taken when the adapter is built. items keeps following the list
         * passed in.
         */
        private MyAppAdapter3(ArrayList<ClassPackages> apps, Context context) {
            this.items = apps;
            this.context = context;
            arraylist = new ArrayList<ClassPackages>();
            arraylist.addAll(items);
        }

        @Override
        public int getCount() {
            // Includes any dummy item added by SyncData3, so the blank cell takes up a grid
            // position.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // reuse views
            if (rowView == null) {

                LayoutInflater inflater = getLayoutInflater();
                // New cells come from the same template as the other two grids, so every view id
                // looked up below must exist in that layout.
                rowView = inflater.inflate(R.layout.activity_lsttemplatepackages, parent, false);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.id = rowView.findViewById(R.id.id);
                viewHolder.Package_cat = rowView.findViewById(R.id.Package_cat);
                viewHolder.Package_name = rowView.findViewById(R.id.Package_name);
                viewHolder.Package_desc = rowView.findViewById(R.id.Package_desc);
                viewHolder.image_url = rowView.findViewById(R.id.image_url);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();

            // The cell is filled only for real rows. The "0" dummy keeps its current contents.
            if (!items.get(position).getId().trim().equals("0")) {

                holder.id.setText( "" + items.get(position).getId().trim());

                holder.Package_cat.setText( "" + items.get(position).getPackage_cat().trim());

                holder.Package_name.setText("" + items.get(position).getPackage_name().trim());
                holder.Package_desc.setText( "" + items.get(position).getPackage_desc().trim());

                // Picasso downloads from the row's image_url, and fit() scales the image to the
                // cell's ImageView.
                Picasso.get().load(items.get(position).getimage_url()).placeholder(R.drawable.placeholder).fit().noFade().into(holder.image_url);
            }
            return rowView;
        }

        /**
         * Caches the cell's child views in its tag, so getView does not look them up again for a
         * reused cell.
         */
        public class ViewHolder {
            TextView id;
            TextView Package_cat, Package_name,Package_desc;
            ImageView image_url;
        }
    }
}
