/*
 * Lets the user pick an already paired Bluetooth device as the printer and returns its address. On
 * Android 12 and later it asks for the connect permission before listing devices. A refusal closes
 * the screen without calling setResult, so the caller receives the default cancelled result.
 */
package ue.ykx.print;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ToastUtils;

/**
 * 选择蓝牙打印机：列出已配对的设备，选中后以 EXTRA_DEVICE_ADDRESS 返回其地址（RESULT_OK）.
 */
public class BluetoothListActivity extends BaseActivity {

    /**
     * Result extra key; EditPreReceiptActivity reads the chosen address from it.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Request code that links the permission request to onRequestPermissionsResult.
     */
    private static final int REQUEST_BLUETOOTH_CONNECT = 0x19;

    /**
     * Filled in the same order as the adapter rows, so a tapped row's position indexes the
     * matching device.
     */
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        setTitle(R.string.a19_select_printer);
        showBackKey();

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_paired_devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Android 12 起读取已配对设备需要 BLUETOOTH_CONNECT 权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_CONNECT);
        } else {
            loadPairedDevices();
        }
    }

    private void loadPairedDevices() {
        // Both lists are cleared together to keep their positions aligned.
        devices.clear();
        adapter.clear();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        // With no Bluetooth manager or adapter, the list stays empty and the "no paired devices"
        // text appears.
        if (bluetoothAdapter != null && bluetoothAdapter.getBondedDevices() != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(device);
                // Each row shows the device name and its address on two lines.
                adapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.txt_no_paired_devices).setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the base class unchanged.
        if (requestCode != REQUEST_BLUETOOTH_CONNECT) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only a first result of granted loads the list; an empty or denied result shows a toast
        // and finishes.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPairedDevices();
        } else {
            ToastUtils.showShort(R.string.a19_bluetooth_permission_denied);
            finish();
        }
    }
}
