/*
 * Exposes a framework characteristic to callers outside blebase by UUID, short name and value
 * setter. The raw object stays reachable only inside the package, for AndroidBle.
 */
package com.galtarex.fobd.feature.ble.blebase;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Wraps a framework GATT characteristic.
 */
public class BleGattCharacteristic {
    private final BluetoothGattCharacteristic characteristic;

    public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    /**
     * Package-private, so only blebase code such as AndroidBle hands the framework object to the
     * GATT calls.
     */
    BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }

    public String getName() {
        return shortName(characteristic.getUuid());
    }

    public void setValue(byte[] value) {
        characteristic.setValue(value);
    }

    /** "0000FFE1-0000-…" gives "FFE1". */
    static String shortName(UUID uuid) {
        return uuid.toString().substring(4, 8).toUpperCase();
    }
}
