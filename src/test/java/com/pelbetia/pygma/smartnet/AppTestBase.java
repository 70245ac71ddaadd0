/*
 * Base class for Robolectric screen tests. Before each test it starts the servers from stubs/,
 * resets their database, registers Picasso's provider once per JVM and grants permissions. Its
 * helpers seed rows and query the same database through the app's own ConnectionClass, and run
 * steps while the app's database login is refused. Others log in through the real LoginActivity
 * and open started intents as activities. waitFor polls while idling the main looper, so AsyncTask
 * results and toasts arrive.
 */
package com.pelbetia.pygma.smartnet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import stubs.StubServers;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;

// Drives the app's screens under Robolectric against the stand-in servers of stubs/
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The flag is static so it outlives each test instance, and the provider is registered only on
     * the first test in the JVM.
     */
    static boolean picasso;

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        StubServers.resetDatabase(false);
        if (!picasso) {
            Robolectric.setupContentProvider(PicassoProvider.class);
            picasso = true;
        }
        Application app = RuntimeEnvironment.getApplication();
        // These are the permissions the screens check at runtime, granted before each test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    // Runs SQL against the stand-in database: test rows and checks
    static void sql(String query, Object... params) throws Exception {
        try (Connection con = connect(); PreparedStatement stmt = con.prepareStatement(query)) {
            // JDBC parameters are 1-based, so params[0] binds to the first "?".
            for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
            stmt.execute();
        }
    }

    static String value(String query, Object... params) throws Exception {
        try (Connection con = connect(); PreparedStatement stmt = con.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
            ResultSet rs = stmt.executeQuery();
            // This returns the first column of the first row, or null when the query finds no
            // rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // The database's open sessions: what the app's tasks and these checks hold
    static int sessions() throws Exception {
        // The count includes the connection that value() opens for this query itself, so it is at
        // least 1.
        return Integer.parseInt(value("select count(*) from INFORMATION_SCHEMA.SESSIONS"));
    }

    static Connection connect() {
        return new ConnectionClass().CONN();
    }

    interface Steps {
        void run() throws Exception;
    }

    // Runs the steps while the database refuses the app's login (ConnectionClass.CONN() gives null)
    static void withoutDatabase(Steps steps) throws Exception {
        try (Connection admin = connect()) {
            // The admin connection is already logged in and is used to set the password back. New
            // CONN() calls in the meantime fail and return null.
            admin.createStatement().execute("ALTER USER sa SET PASSWORD 'refused'");
            try {
                steps.run();
            } finally {
                // The password is restored in finally, so later steps and tests can connect even
                // when the steps throw.
                admin.createStatement().execute("ALTER USER sa SET PASSWORD 'sa'");
            }
        }
    }

    // An account of tbl_users: enduser, reseller, hotspot user flags
    static void account(String id, String email, String password, String enduser, String reseller, String hotspot) throws Exception {
        // For example, id "10" gives username user10, firstname Name10, system1id P10, and
        // stopuser is always '0'.
        sql("insert into tbl_users (Id, username, password, emailaddress, enduser, reseller, hotspotuser, stopuser, firstname, system1id) values (?,?,?,?,?,?,?,'0',?,?)",
                id, "user" + id, password, email, enduser, reseller, hotspot, "Name" + id, "P" + id);
    }

    // Logs in on the launcher screen as a user does and returns the screen it opens
    static Activity login(String email, String password, String language) {
        // Resetting first means toast() later sees only toasts raised by this login.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The static field refers to this new activity's view, because its onCreate just
        // reassigned it.
        LoginActivity.inputEmail.setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        // The label starts at English, so one click switches it to Arabic.
        if (language.equals("Arabic")) LoginActivity.edtlanguage.performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // This waits up to about 5 s for a started intent. If none comes, the login screen itself
        // is returned so the test can read its toast.
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        return next == null ? login : open(next);
    }

    static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling runs the work that the new activity posted to the main thread.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    // Waits for the AsyncTasks: until the value is there (not null, not false) or 5 s pass
    static <T> T waitFor(Callable<T> value) {
        T result = null;
        // 500 tries with 10 ms sleeps is about 5 s, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            idle();
            try {
                result = value.call();
            } catch (Exception e) {
                // A value that throws, for example a view not yet filled in, counts as not ready
                // yet.
                result = null;
            }
            // Boolean false also counts as not ready, so a condition lambda waits until it turns
            // true. On timeout, the last value, possibly null or false, is returned without
            // failing.
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // When interrupted, the loop stops and gives back the last value seen.
                return result;
            }
        }
        return result;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started intent or null.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    static String toast() {
        // This is the text of the latest toast, or null if none is shown, which keeps waitFor
        // polling.
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // Taps the grid or list cell at the position
    static void tap(AdapterView<?> list, int position) {
        // Measuring and laying out give the list a size before a cell is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The cell is built fresh from the adapter, with no recycled view, to pass to the click
        // listener.
        View cell = list.getAdapter().getView(position, null, list);
        list.performItemClick(cell, position, list.getAdapter().getItemId(position));
        idle();
    }

    static MimeMessage mail(String to) {
        return waitFor(() -> {
            // Only the first recipient of each message is compared, and the first matching message
            // is returned.
            for (MimeMessage m : StubServers.mail().getReceivedMessages())
                if (m.getAllRecipients()[0].toString().equals(to)) return m;
            return null;
        });
    }
}
