/*
 * Static helpers that look up a Bluetooth device by hardware address and query, create or remove
 * its pairing. Each public helper resolves the address with getRemoteDevice, which throws for a
 * malformed address; the exception is printed and the helper returns null or false. Bond removal
 * goes through reflection on removeBond.
 */
package com.hj.commonlib.HJ;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothZarizeni {


    public static BluetoothDevice getDevice(BluetoothAdapter bluetoothAdapter, String adress) {
        BluetoothDevice bluetoothDevice;

        try {
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(adress);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bluetoothDevice;

    }

    public static boolean isParovano(BluetoothAdapter bluetoothAdapter, String adress) {

        boolean vraceno = false;
        BluetoothDevice bluetoothDevice;


        try {

            bluetoothDevice = bluetoothAdapter.getRemoteDevice(adress);

            if (bluetoothDevice != null) {
                // Only a completed bond counts, so a device still in BOND_BONDING returns false.
                vraceno = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vraceno;
    }
    public static boolean parovat(BluetoothAdapter bluetoothAdapter, String adress) {


        BluetoothDevice bluetoothDevice;
        boolean vraceno = false;

        try {

            bluetoothDevice = bluetoothAdapter.getRemoteDevice(adress);

            if (bluetoothDevice != null) {
                // Already bonded returns true. While bonding is in progress it returns false
                // without starting another attempt. Otherwise, createBond's result only says
                // whether pairing was started, not whether it succeeded.
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    vraceno = true;
                } else if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDING) {
                    vraceno= bluetoothDevice.createBond();
                }
            }




        } catch (Exception e) {
            e.printStackTrace();
        }

        return vraceno;
    }

    /**
     * Zkusí zrušit párování
     */
    public static boolean zrusitparovani(BluetoothAdapter bluetoothAdapter, String adress) {
        boolean vraceno = false;
        try {
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(adress);

            if (bluetoothDevice != null) {
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                   // Only bonded devices are unpaired; in any other state the result stays false.
                   vraceno = unpairDevice(bluetoothDevice);
                }
            }





        } catch (Exception e) {
            e.printStackTrace();
        }


        return vraceno;
    }
    private static boolean createBond( BluetoothDevice device) throws Exception {
        // Invokes createBond through reflection and lets any lookup or invocation error propagate
        // to the caller.
        return (boolean) Class.forName("android.bluetooth.BluetoothDevice")
                .getMethod("createBond")
                .invoke(device);
    }


    private static boolean unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not part of the public API, so it is looked up by name at run time.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            return (boolean) m.invoke(device, (Object[]) null);
        } catch (Exception e) { e.printStackTrace(); }
        // Returns false when the reflective call threw or is unavailable.
        return false;
    }
}
