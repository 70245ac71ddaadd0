package com.pelbetia.pygma.smartnet;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

// Opens the connection to the server's database named in res/values/settings.xml
public class ConnectionClass {

    public Connection CONN() {
        // the screens call this on the main thread too
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        Context context = MyApplication.getInstance();
        try {
            Class.forName(context.getString(R.string.db_driver));
            return DriverManager.getConnection(context.getString(R.string.db_url),
                    context.getString(R.string.db_user), context.getString(R.string.db_password));
        } catch (Exception e) {
            Log.e("ConnectionClass", "Error: " + e.getMessage());
            return null;
        }
    }
}
