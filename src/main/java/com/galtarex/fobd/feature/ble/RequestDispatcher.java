/*
 * Singleton request queue that sends BLECommand requests through CommandDispatcher. It checks
 * 0x7F00 acknowledgements against the last command sent and passes every other received command to
 * BaseRequestDispatcher.
 */
package com.galtarex.fobd.feature.ble;

import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.base.BaseRequestDispatcher;

public class RequestDispatcher extends BaseRequestDispatcher {
    private static RequestDispatcher requestDispatcher;

    public static RequestDispatcher getInstance() {
        if (requestDispatcher == null) {
            requestDispatcher = new RequestDispatcher();
        }
        return requestDispatcher;
    }

    private RequestDispatcher() {
        super();
    }

    @Override
    protected void send(Object commandToSend) {
        // Remembers the command so acknowledgements can be matched against it.
        currentCommand = (BLECommand) commandToSend;
        CommandDispatcher.getInstance().sendCommand(currentCommand);
    }

    @Override
    public void onCommandReceive(Object command) {
        BLECommand bleCommand = (BLECommand) command;
        int commandID = bleCommand.getCommandID();
        // 0x7F00: 应答命令
        if (currentRequest != null && commandID == 0x7F00) {
            byte[] payloadBytes = bleCommand.getPayloadBytes();
            int receiveCmdID = ByteUtil.intFrom2Bytes(payloadBytes);
            if (receiveCmdID != currentCommand.getCommandID()) {
                failCurrentRequest(0x70, "Command ID is not equal to send.");
                return;
            }
            // 8: 命令执行成功
            if (payloadBytes[2] == 8) {
                // The request is not finished here; success only calls resetTimeout.
                resetTimeout(currentRequest);
            } else {
                String errorTip = currentRequest.getClass().getSimpleName() + "返回错误:" + ByteUtil.byteToHexString(payloadBytes[2]);
                failCurrentRequest(payloadBytes[2], errorTip);
            }
        } else {
            // Acknowledgements that arrive while no request is current also go this way.
            super.onCommandReceive(command);
        }
    }
    private BLECommand currentCommand;
}
