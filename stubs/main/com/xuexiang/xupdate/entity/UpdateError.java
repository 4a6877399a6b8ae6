/*
 * Stand-in for XUpdate (not served by the registries here): an update error with its code.
 */
package com.xuexiang.xupdate.entity;

public class UpdateError extends Exception {
    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + getMessage() + "}";
    }
}
