/*
 * Wraps any command ID and optional payload as a request whose replies reach the callback raw, as
 * a command ID and payload bytes. The command is produced only for the first getCommand call, when
 * no reply has arrived yet. After that, the first matching reply ends the request. With
 * setHasMoreResponse(true), every further matching reply triggers onSuccess instead.
 */
package com.galtarex.fobd.feature.ble.request;

import android.support.annotation.Nullable;

import com.galtarex.fobd.feature.ble.BLECommand;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.ble.request.base.ParseException;

public class SendReceiveRequest extends BaseRequest<SendReceiveRequest.Result> {
    private int commandID;
    private byte[] payloadData;
    private int timeout_ms;
    private boolean hasMoreResponse = false;

    public SendReceiveRequest(int commandID, @Nullable byte[] payloadData, int timeout_s) {
        this.commandID = commandID;
        this.payloadData = payloadData;
        // The timeout is given in seconds and stored in milliseconds, so 3 becomes 3000. Zero or
        // negative values arm no timer, because the dispatcher schedules only positive durations.
        this.timeout_ms = timeout_s * 1000;
    }

    public void setHasMoreResponse(boolean hasMoreResponse) {
        this.hasMoreResponse = hasMoreResponse;
    }

    @Override
    public long getTimeOut() {
        return timeout_ms;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand receivedCommand) {
        // Returning null for later replies means no follow-up command is sent; the dispatcher
        // still restarts the timeout.
        if (receivedCommand == null) {
            return new BLECommand(commandID, payloadData);
        } else {
            return null;
        }
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        // Success is reported here without onEnd, unlike callCallbackSuccess, so that more replies
        // can follow.
        if (callBack != null) {
            Result result = new Result(command.getCommandID(), command.getPayloadBytes());
            callBack.onSuccess(this, result);
        }
        // Returning false keeps this request current in the dispatcher. It then ends only through
        // timeout or failure, and in that case onEnd comes from callCallbackFail.
        if (hasMoreResponse) {
            return false;
        }
        if (callBack != null) {
            callBack.onEnd();
        }
        return true;
    }

    public static class Result extends BaseResult {
        public int responseCommandID;
        public byte[] responsePayloadData;

        public Result(int responseCommandID, byte[] responsePayloadData) {
            this.responseCommandID = responseCommandID;
            this.responsePayloadData = responsePayloadData;
        }
    }
}
