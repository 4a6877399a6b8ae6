/*
 * Keeps one BluetoothGatt per device address in gatts and turns framework callbacks into
 * IBleCallback events. connect opens a gatt whose GattCallback starts service discovery once the
 * link is up, so a connection is reported as STATE_CONNECTED only after discovery succeeds. Any
 * failure or drop closes the gatt, removes it from the map and reports STATE_DISCONNECTED. Callers
 * then use getServices, setCharacteristicNotification and writeCharacteristic with the same
 * address; these return an empty list or false when that address has no gatt.
 */
package com.galtarex.fobd.feature.ble.blebase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GATT client over android.bluetooth. Service discovery and the CCC descriptor write happen here;
 * every event reaches the registered IBleCallbacks on the main thread.
 */
public class AndroidBle {
    private static final String TAG = "AndroidBle";
    /**
     * Standard Client Characteristic Configuration descriptor; its value switches notifications of
     * a characteristic on or off.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets a callback unregister itself while an event loop iterates over the
     * list; registCallback skips duplicates so no listener hears an event twice.
     */
    private final CopyOnWriteArrayList<IBleCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Keyed by device address; only the gatt stored here counts as current for its GattCallback.
     */
    private final HashMap<String, BluetoothGatt> gatts = new HashMap<>();

    AndroidBle(Context context) {
        this.context = context;
    }

    public void registCallback(IBleCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregistCallback(IBleCallback callback) {
        callbacks.remove(callback);
    }

    public boolean connect(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With no adapter, or with Bluetooth off, false is returned and no callback follows.
        if (adapter == null || !adapter.isEnabled()) return false;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // autoConnect false makes a direct connection attempt; the GattCallback remembers the
        // address so that its events carry it.
        BluetoothGatt gatt = device.connectGatt(context, false, new GattCallback(address));
        if (gatt == null) return false;
        // A second connect to the same address replaces the stored gatt, so events of the earlier
        // gatt are dropped.
        gatts.put(address, gatt);
        return true;
    }

    public void disconnect(String address) {
        // Removing the entry first makes the framework's own disconnect callback for this gatt
        // fail isCurrent. The only event listeners get is therefore the report below, with
        // GATT_SUCCESS, even when no gatt was stored.
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        reportState(address, BluetoothProfile.STATE_DISCONNECTED, BluetoothGatt.GATT_SUCCESS);
    }

    public ArrayList<BleGattService> getServices(String address) {
        ArrayList<BleGattService> list = new ArrayList<>();
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            for (BluetoothGattService service : gatt.getServices()) {
                list.add(new BleGattService(service));
            }
        }
        return list;
    }

    /**
     * Turns notifications on or off; with writeDescriptor the CCC descriptor is written and
     * onCharacteristicNotification follows its write, otherwise it follows at once.
     */
    public boolean setCharacteristicNotification(String address, BleGattCharacteristic bleCharacteristic,
                                                 boolean enable, boolean writeDescriptor) {
        BluetoothGatt gatt = gatts.get(address);
        BluetoothGattCharacteristic characteristic = bleCharacteristic.getCharacteristic();
        // False when the address has no gatt or the framework refuses the local switch; in that
        // case no event follows.
        if (gatt == null || !gatt.setCharacteristicNotification(characteristic, enable)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A characteristic without a CCC descriptor falls through to the immediate report, even
        // when a descriptor write was asked for.
        if (writeDescriptor && descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // If the write cannot be queued, false is returned and no notification event follows.
            return gatt.writeDescriptor(descriptor);
        }
        reportNotification(address, characteristic, enable);
        return true;
    }

    public boolean writeCharacteristic(String address, BleGattCharacteristic bleCharacteristic) {
        BluetoothGatt gatt = gatts.get(address);
        // The value to send must already be set on the wrapper. The result only says whether the
        // write was queued; the outcome arrives through onCharacteristicWrite.
        return gatt != null && gatt.writeCharacteristic(bleCharacteristic.getCharacteristic());
    }

    private void reportState(final String address, final int newState, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IBleCallback callback : callbacks) {
                    callback.onConnectionStateChange(address, newState, status);
                }
            }
        });
    }

    private void reportNotification(final String address, final BluetoothGattCharacteristic c, final boolean enable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IBleCallback callback : callbacks) {
                    callback.onCharacteristicNotification(address, c.getService().getUuid(), c.getUuid(), enable);
                }
            }
        });
    }

    private class GattCallback extends BluetoothGattCallback {
        private final String address;

        GattCallback(String address) {
            this.address = address;
        }

        /** Events of a gatt that was disconnected or replaced are dropped. */
        private boolean isCurrent(BluetoothGatt gatt) {
            return gatts.get(address) == gatt;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (!isCurrent(gatt)) return;
            BLog.I(TAG, "onConnectionStateChange " + address + " status:" + status + " newState:" + newState);
            // A successful connect is not reported yet, because discovery runs first and
            // onServicesDiscovered reports it. If discovery cannot start, status becomes
            // GATT_FAILURE and the teardown below runs.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (gatt.discoverServices()) return;
                status = BluetoothGatt.GATT_FAILURE;
            }
            // Any state other than CONNECTING that reaches here ends the link. For example, status
            // 133 with newState 0 closes the gatt and reports DISCONNECTED with 133.
            if (newState != BluetoothProfile.STATE_CONNECTING) {
                gatts.remove(address);
                gatt.close();
                reportState(address, BluetoothProfile.STATE_DISCONNECTED, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!isCurrent(gatt)) return;
            // A failed discovery is reported as DISCONNECTED with its status.
            reportState(address, status == BluetoothGatt.GATT_SUCCESS
                    ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!isCurrent(gatt) || !CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) return;
            byte[] value = descriptor.getValue();
            // Enabled is read back from the written value: ENABLE_NOTIFICATION_VALUE starts with 1
            // and DISABLE_NOTIFICATION_VALUE with 0, and a failed write always reports false.
            reportNotification(address, descriptor.getCharacteristic(),
                    status == BluetoothGatt.GATT_SUCCESS && value != null && value.length > 0 && value[0] != 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic c, final int status) {
            if (!isCurrent(gatt)) return;
            // The value is copied now because the characteristic's value may change before the
            // posted runnable runs on the main thread.
            final byte[] value = c.getValue() == null ? null : c.getValue().clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IBleCallback callback : callbacks) {
                        callback.onCharacteristicWrite(address, c.getService().getUuid(), c.getUuid(), value, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic c) {
            if (!isCurrent(gatt)) return;
            // Copied for the same reason: the next notification can overwrite the characteristic
            // value before delivery.
            final byte[] value = c.getValue().clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IBleCallback callback : callbacks) {
                        callback.onCharacteristicChanged(address, c.getService().getUuid(), c.getUuid(), value);
                    }
                }
            });
        }
    }
}
