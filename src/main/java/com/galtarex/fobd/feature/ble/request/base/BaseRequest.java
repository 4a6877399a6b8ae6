/*
 * Gives requests a shared lifecycle. getCommand records each outgoing command so replies can be
 * matched by command ID. onResponse stores the reply and passes it to the subclass parser. The
 * callback helpers turn start, success and failure into RequestCallback calls, and onEnd follows
 * each success or failure. A ParseException from the parser is reported as BLE_PARSE_ERROR and
 * ends the request.
 */
package com.galtarex.fobd.feature.ble.request.base;

import android.support.annotation.Nullable;
import android.util.Log;

import com.galtarex.fobd.feature.ble.BLECommand;

public abstract class BaseRequest<T extends BaseResult> implements RequestInterface {
    public static final int DEFAULT_TIME_OUT = 5000;
    public static final int NO_TIME_OUT = -1;
    private static final String TAG = "BaseRequest";
    protected RequestCallback<T> callBack;
    protected BLECommand lastSendCommand;
    protected BLECommand lastReceivedCommand;

    @Override
    public long getTimeOut() {
        // Requests that expect a reply get 5000 ms. Others get -1, which arms no timer because the
        // dispatcher schedules only positive durations.
        if (hasResponse()) {
            return DEFAULT_TIME_OUT;
        }
        return NO_TIME_OUT;
    }

    @Override
    public boolean hasResponse() {
        return true;
    }

    @Override
    public void onWrite(Object object) {
    }

    @Override
    public boolean isMyMessage(Object object) {
        // Before anything is sent, no packet can belong to this request. After that, a packet
        // matches when its command ID equals the last sent one.
        if (lastSendCommand == null) {
            return false;
        }
        return lastSendCommand.isSameCommandID((BLECommand) object);
    }

    public Object getCommand(Object receivedCommand) {
        BLECommand command = getCommandProtected((BLECommand) receivedCommand);
        // A null result keeps the previous lastSendCommand, so later replies are still matched
        // against it.
        if (command != null) {
            lastSendCommand = command;
        }
        return command;
    }

    protected abstract BLECommand getCommandProtected(BLECommand receivedCommand);

    public BLECommand getLastReceivedCommand() {
        return lastReceivedCommand;
    }

    public BLECommand getLastRequestMessage() {
        return lastSendCommand;
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart " + getClass().getSimpleName());
        callCallbackStart();
    }

    @Override
    public boolean onResponse(Object object) {
        // The return value tells the dispatcher whether the request is finished. true removes it,
        // and false keeps it current.
        boolean bRet = false;
        lastReceivedCommand = (BLECommand) (object);
        try {
            bRet = onResponseCatchException(lastReceivedCommand);
        } catch (ParseException e) {
            e.printStackTrace();
            onFail(RequestFail.BLE_PARSE_ERROR, e.getMessage());
            // A parse failure is reported through onFail and counts as finished, so the dispatcher
            // moves on.
            bRet = true;
        }
        return bRet;
    }

    @Override
    public void onFail(int error, String msg) {
        Log.v(TAG, "Request Fail   error:" + error + " msg:" + msg);
        callCallbackFail(this, error, msg, null);
    }

    public abstract boolean onResponseCatchException(BLECommand command) throws ParseException;


    protected void callCallbackStart() {
        if (callBack != null) {
            callBack.onStart(this);
            // A request that expects no reply gets onEnd right after onStart.
            if (!hasResponse()) {
                callBack.onEnd();
            }
        }
    }

    protected void callCallbackSuccess(T result) {
        if (callBack != null) {
            callBack.onSuccess(this, result);
            callBack.onEnd();
        }
        Log.v(TAG, "onSuccess " + getClass().getSimpleName());
    }

    protected void callCallbackFail(BaseRequest request, int error, String msg, @Nullable BaseResult result) {
        if (callBack != null) {
            callBack.onFail(request, error, msg, result);
            callBack.onEnd();
        }
        Log.v(TAG, "onSendFail " + getClass().getSimpleName());
    }

    public void setCallBack(RequestCallback<T> callBack) {
        this.callBack = callBack;
    }

    /**
     * Callback with empty methods, so callers override only the hooks they need.
     */
    public static class SimpleRequestCallBack<T extends BaseResult> implements BaseRequest.RequestCallback<T> {
        @Override
        public void onStart(BaseRequest request) {

        }

        @Override
        public void onSuccess(BaseRequest request, T successResult) {

        }

        @Override
        public void onFail(BaseRequest request, int error, String message, @Nullable BaseResult result) {

        }

        @Override
        public void onEnd() {

        }

    }


    /**
     * onEnd is called once after onSuccess or onFail from the base helpers, or directly after
     * onStart when no reply is expected.
     */
    public interface RequestCallback<T extends BaseResult> {
        void onStart(BaseRequest request);

        void onSuccess(BaseRequest request, T result);

        void onFail(BaseRequest request, int error, String message, @Nullable BaseResult result);

        void onEnd();
    }
}
