/*
 * Gives the name of a CommandDispatcher connection state for log output. A value that matches none
 * of the four constants yields "UNKNOWN(n)", carrying the number itself.
 */
package com.galtarex.fobd.feature.ble.blebase;

import com.galtarex.fobd.feature.ble.CommandDispatcher;

public class AndroidBleMsgToString {

    public static String ConnectStateToString(int state) {
        switch (state) {
            case CommandDispatcher.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case CommandDispatcher.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case CommandDispatcher.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case CommandDispatcher.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
