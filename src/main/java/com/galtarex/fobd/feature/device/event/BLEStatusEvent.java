/*
 * Holds one public int status, zero unless set, for passing as an event.
 */
package com.galtarex.fobd.feature.device.event;

public class BLEStatusEvent {
    public int status = 0;

}
