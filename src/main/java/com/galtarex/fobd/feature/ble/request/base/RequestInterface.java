/*
 * Contract the dispatcher drives: it asks requests for commands, matches packets through
 * isMyMessage, and ends a request when onResponse returns true.
 */
package com.galtarex.fobd.feature.ble.request.base;

public interface RequestInterface {
    long getTimeOut();

    boolean hasResponse();

    boolean isMyMessage(Object object);

    Object getCommand(Object receivedCommand);

    void onStart();

    boolean onResponse(Object commandFromOBD);

    void onFail(int error, String msg);

    void onWrite(Object object);
}
