/*
 * Only a timeout counts as a normal end; isErrorState is true for the other two reasons.
 */
package com.galtarex.fobd.feature.ble.blescan;

/**
 * Why a scan stopped.
 */
public enum MyBleScanState {
    SCAN_TIMEOUT,
    BLUETOOTH_OFF,
    SCAN_FAILED;

    public static boolean isErrorState(MyBleScanState state) {
        return state != SCAN_TIMEOUT;
    }
}
