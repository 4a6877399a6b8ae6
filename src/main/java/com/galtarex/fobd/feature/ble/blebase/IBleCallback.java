/*
 * Receives AndroidBle's connection, notification-state, write and incoming-value events, each
 * keyed by device address and UUIDs. As newState, AndroidBle delivers only STATE_CONNECTED after
 * discovery, or STATE_DISCONNECTED.
 */
package com.galtarex.fobd.feature.ble.blebase;

import java.util.UUID;

/**
 * Events of AndroidBle, delivered on the main thread.
 */
public interface IBleCallback {

    void onConnectionStateChange(String address, int newState, int status);

    void onCharacteristicNotification(String address, UUID serviceUuid, UUID uuid, boolean enable);

    void onCharacteristicRead(String address, UUID serviceUuid, UUID uuid, byte[] value, int status);

    void onCharacteristicChanged(String address, UUID serviceUuid, UUID uuid, byte[] value);

    void onCharacteristicWrite(String address, UUID serviceUuid, UUID uuid, byte[] value, int status);
}
