/*
 * Registers or unregisters a subscriber with the default EventBus only when its current state
 * differs, so repeated calls leave the registration unchanged.
 */
package com.galtarex.fobd.utils;

import de.greenrobot.event.EventBus;

public class EventBusUtils {

    public static void SafeRegisterEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void SafeUnregisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
