/*
 * Runs a time-limited Bluetooth LE scan and relays its life cycle to a BLEScanCallback:
 * onScanBeforeStart and onScanStart when a scan begins, onScanResult for each hit, and onScanStop
 * when it ends. A Handler posts runStopScanLe after scanPeriod milliseconds to end the scan, while
 * stopScanLeDevice ends it at once and cancels that post. mScanning and startTime are shared by
 * all paths and reset together on stop or failure, and getState turns startTime into a progress
 * value. Scanner calls are made only when BLUETOOTH_SCAN or ACCESS_FINE_LOCATION is granted.
 */
package com.hj.commonlib.HJ;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

/***
 * Pro skenování je nutné mít udělené oprávnění
 * android.permission.BLUETOOTH_SCAN nebo android.permission.ACCESS_FINE_LOCATION
 */

public class BLEScan {

    private final Context context;
    private final BluetoothLeScanner bluetoothLeScanner;
    private final BLEScanCallback bleScanCallback;
    private final ScanSettings settings;
    /**
     * Bound to the looper of the thread that constructs BLEScan, which is where runStopScanLe
     * runs.
     */
    private final Handler handler = new Handler();
    private boolean mScanning;
    /**
     * Scan length in milliseconds, 10 seconds by default. The timeout is posted with the value
     * read when a scan starts, so changing it does not move a running scan's stop.
     */
    private long scanPeriod = 10000;
    /**
     * Scan start in seconds from FC.currentTimeSeconds, or 0 when idle.
     */
    private long startTime = 0;

    private final ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Results are forwarded unfiltered, because the scan is started with no
                    // ScanFilter and with CALLBACK_TYPE_ALL_MATCHES.
                    bleScanCallback.onScanResult(callbackType, result);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // A failed scan reports a stop to the listener and clears mScanning.
                    mScanning = false;
                    bleScanCallback.onScanStop();
                    startTime = 0;
                }
            };


    // Metoda pro zastavení skenování Bluetooth
    private final Runnable runStopScanLe = new Runnable() {

        @Override
        public void run() {
            // Timed stop: it clears the flag before stopping the scanner and reports onScanStop
            // even when the permission check fails or stopScan throws.
            mScanning = false;
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                        ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    bluetoothLeScanner.stopScan(leScanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bleScanCallback.onScanStop();
            startTime = 0;
        }
    };


    public BLEScan(Context context, BLEScanCallback bleScanCallback) {
        this.context = context;
        bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        this.bleScanCallback = bleScanCallback;
        // Low-latency mode with every match reported gives the fastest discovery at the cost of
        // higher power use.
        this.settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();

    }

    // Metoda pro skenování Bluetooth
    private void scanLeDevice() {
        // Acts as a toggle: when idle it starts a scan, and when already scanning it stops it.
        // Called through startScanLe, it always sees mScanning false and starts.
        if (!mScanning) {

            try {
                bleScanCallback.onScanBeforeStart();

                // The timeout is posted before the permission check, so even when the scan cannot
                // start, runStopScanLe still fires later and reports onScanStop.
                handler.postDelayed(runStopScanLe, scanPeriod);
                mScanning = true;
                bleScanCallback.onScanStart();
                startTime = FC.currentTimeSeconds();
                // Without either permission, the callbacks have already announced a start, but
                // mScanning and startTime are reset so isScanning and getState report idle.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                        ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    bluetoothLeScanner.startScan(null, settings, leScanCallback);
                } else {
                    mScanning = false;
                    startTime = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mScanning = false;
                startTime = 0;
            }
        } else {
            mScanning = false;
            bleScanCallback.onScanStop();
            startTime = 0;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    bluetoothLeScanner.stopScan(leScanCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Spust Scan LE zařízení, při spuštění zruší starý scan
     */
    public void startScanLe() {
        // A hard stop is always issued first, so scanLeDevice then starts a fresh scan.
        stopScanLeDevice();
        scanLeDevice();
    }

    /**
     * Hard stop pro scan
     */
    public void stopScanLeDevice() {

        mScanning = false;
        bleScanCallback.onScanStop();
        startTime = 0;
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                bluetoothLeScanner.stopScan(leScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the pending timeout keeps an earlier scan's timer from stopping a scan that is
        // started right after.
        handler.removeCallbacks(runStopScanLe);
    }

    public boolean isScanning() {
        return mScanning;
    }

    public interface BLEScanCallback {
        void onScanBeforeStart();

        void onScanStart();

        void onScanStop();

        void onScanResult(int callbackType, ScanResult result);
    }

    public int getState() {
        int retu = 0;
        try {
            // Progress of the current scan is the elapsed seconds divided by scanPeriod in
            // seconds, scaled by Numeric.STO and rounded down. With the default 10000 ms and 4 s
            // elapsed, the ratio before scaling is 0.4. Any exception leaves retu at 0.
            retu = new Numeric(FC.currentTimeSeconds() + "").minus(new Numeric(startTime + "")).delit(new Numeric(scanPeriod + "").delit(new Numeric("1000"))).nasobit(Numeric.STO).roundDolu(0).intValue();
        } catch (Exception ignored) {
        }

        // Values outside 1 to 100 are reported as 0.
        return retu > 0 && retu <= 100 ? retu : 0;
    }

    public static void refreshDevice(Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                // Classic discovery is restarted, cancelling a running pass first, so a new
                // discovery pass always begins.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                    mBluetoothAdapter.startDiscovery();
                } else {
                    mBluetoothAdapter.startDiscovery();
                }
            }
        } catch (Exception ignored) {
        }

    }

    public long getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }
}
