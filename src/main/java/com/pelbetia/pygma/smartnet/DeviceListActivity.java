/*
 * Lists the device's paired Bluetooth devices by name and address. When one is tapped, it finishes
 * with RESULT_OK and that device's address under EXTRA_DEVICE_ADDRESS, for a caller that used
 * startActivityForResult. The addresses list is filled in the same loop and order as the adapter
 * rows, so a tapped position indexes both.
 */
package com.pelbetia.pygma.smartnet;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

// Picks the receipt printer among the paired Bluetooth devices and returns its MAC address
public class DeviceListActivity extends Activity {

    /**
     * This is the extra key under which the caller reads the chosen MAC address from the result
     * Intent.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final int REQUEST_CODE = 101;

    private final ArrayList<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Setting the result to cancelled up front means leaving by Back, or stopping at the
        // permission request, reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED);

        // From Android 12 (S), reading bonded devices needs the runtime BLUETOOTH_CONNECT
        // permission. Without it, the screen asks for it and the rest of the setup is skipped this
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_CODE);
            return;
        }

        ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter gives null on hardware without Bluetooth. Then no rows are added and
        // the none-paired notice is shown.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Each row shows the name and address on two lines, while addresses keeps only the
                // address that goes back to the caller.
                devices.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        if (addresses.isEmpty()) {
            findViewById(R.id.none_paired).setVisibility(View.VISIBLE);
        }
        ListView pairedDevices = findViewById(R.id.paired_devices);
        pairedDevices.setAdapter(devices);
        pairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // The position is also the index into addresses, because both were filled in the
                // same order.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
