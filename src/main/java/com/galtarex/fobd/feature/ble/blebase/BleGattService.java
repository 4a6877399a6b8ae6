/*
 * Wraps a discovered service and hands out its characteristics as BleGattCharacteristic wrappers;
 * the short name uses the same four hex digits as characteristics do.
 */
package com.galtarex.fobd.feature.ble.blebase;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Wraps a framework GATT service.
 */
public class BleGattService {
    private final BluetoothGattService service;

    public BleGattService(BluetoothGattService service) {
        this.service = service;
    }

    public UUID getUuid() {
        return service.getUuid();
    }

    public String getName() {
        return BleGattCharacteristic.shortName(service.getUuid());
    }

    public ArrayList<BleGattCharacteristic> getCharacteristics() {
        // Builds new wrappers on each call, in the framework's order.
        ArrayList<BleGattCharacteristic> list = new ArrayList<>();
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            list.add(new BleGattCharacteristic(c));
        }
        return list;
    }

    public BleGattCharacteristic getCharacteristic(UUID uuid) {
        // Null when the service has no characteristic with that UUID; otherwise a fresh wrapper.
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
        return c == null ? null : new BleGattCharacteristic(c);
    }
}
