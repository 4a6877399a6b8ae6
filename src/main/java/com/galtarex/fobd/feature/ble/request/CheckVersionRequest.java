/*
 * Builds a fixed command with ID 4097 and turns the device's text reply into a Result holding an
 * integer version and a module type. Success is reported even if parsing throws, in which case the
 * affected fields keep their defaults.
 */
package com.galtarex.fobd.feature.ble.request;

import com.galtarex.fobd.feature.ble.BLECommand;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.ble.request.base.ParseException;
import com.galtarex.fobd.utils.MyStringUtils;

public class CheckVersionRequest extends BaseRequest<CheckVersionRequest.Result> {
    @Override
    protected BLECommand getCommandProtected(BLECommand receivedCommand) {
        BLECommand bleCommand = new BLECommand(4097);
        return bleCommand;
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        byte[] payload = command.getPayloadBytes();
        String strVer = new String(payload);
        Result result = new Result();
        try {
            // The reply text gets a .BIN suffix so the file-name version parser can read it.
            // substring(4, 8) takes characters 4 to 7, so a reply shorter than 8 characters throws
            // and moduleType stays null.
            result.iVersion = MyStringUtils.getIntVerFromFileName(strVer + ".BIN");
            result.moduleType = strVer.substring(4, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callCallbackSuccess(result);
        return true;
    }


    public static class Result extends BaseResult {
        public int iVersion;
        public String moduleType;
    }
}
