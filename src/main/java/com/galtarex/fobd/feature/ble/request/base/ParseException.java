/*
 * Checked exception thrown by reply parsers; it always carries a message because the no-argument
 * constructor is private.
 */
package com.galtarex.fobd.feature.ble.request.base;

public class ParseException extends Exception {
    private ParseException() {
    }

    public ParseException(String detailMessage) {
        super(detailMessage);
    }

}
