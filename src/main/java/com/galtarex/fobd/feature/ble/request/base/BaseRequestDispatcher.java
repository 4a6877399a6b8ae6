/*
 * Runs queued requests one at a time over a link reached through the subclass's send method. The
 * head of the queue becomes currentRequest: it is started, its first command is sent, and a
 * timeout is armed on a main-looper Handler. It stays current until a reply finishes it, it fails,
 * it times out, or, for no-reply requests, a delayed send-next message fires. Incoming packets and
 * write confirmations reach currentRequest only when its isMyMessage accepts them.
 */
package com.galtarex.fobd.feature.ble.request.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class BaseRequestDispatcher implements Handler.Callback {
    private static final String TAG = "BaseRequestDispatcher";
    private static final int QUEUE_SIZE = 500;
    protected RequestInterface currentRequest;
    protected Handler handler;
    private Queue<RequestInterface> requestQueue;
    private boolean isConnected = false;

    public BaseRequestDispatcher() {
        requestQueue = new ArrayBlockingQueue<>(QUEUE_SIZE);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public synchronized void addRequest(RequestInterface request) {
        if (requestQueue.size() == QUEUE_SIZE) {
            throw new IllegalArgumentException();
        }
        // New requests are dropped without any callback once more than 450 are queued. For
        // example, with 451 queued the next one is discarded.
        if (requestQueue.size() > QUEUE_SIZE - 50) {
            //直接丢弃
            return;
        }
        // A running request stays in the queue and is removed only in
        // removeCurrentRequestAndSendNext.
        requestQueue.add(request);
        sendNext();
    }

    public void clearQueue() {
        requestQueue.clear();
    }

    protected void sendNext() {
        RequestInterface request = requestQueue.peek();
        if (request == null) {
            return;
        }
        // Only one request is in flight; the others wait until currentRequest is cleared.
        if (currentRequest != null) {
            return;
        }
        currentRequest = request;
        // Failing here removes the request and calls sendNext again. While disconnected, every
        // queued request is therefore failed in turn with BLE_DISCONNECTED.
        if (!isConnected) {
            removeTimeout();
            failCurrentRequest(RequestFail.BLE_DISCONNECTED, "当前未连接");
            return;
        }
        currentRequest.onStart();
        // getCommand(null) asks the request for its first command.
        send(currentRequest.getCommand(null));
        resetTimeout(request);
    }

    /**
     * Marking the link connected first lets sendNext start the queue head. Any current request is
     * dropped without a failure callback.
     */
    public void onConnected() {
        isConnected = true;
        //尽快尝试发送当前应有的消息
        removeCurrentRequestAndSendNext();
    }

    public void onDisconnected() {
        isConnected = false;
        failCurrentRequest(RequestFail.BLE_DISCONNECTED, "当前未连接");
    }

    public void onCommandSent(Object object) {
        if (currentRequest == null) {
            return;
        }
        if (!currentRequest.isMyMessage(object)) {
            return;
        }
        currentRequest.onWrite(object);
        // A request with no reply is cleared one second after its write is confirmed, through
        // MSG_ID_SEND_NEXT. Otherwise the timeout restarts from the write.
        if (!currentRequest.hasResponse()) {
            removeTimeout();
            handler.sendEmptyMessageDelayed(MsgId.MSG_ID_SEND_NEXT.ordinal(), 1000);
        } else {
            resetTimeout(currentRequest);
        }
    }

    public void onPacketSent(byte[] packet) {

    }

    public void onSendFail() {
        failCurrentRequest(RequestFail.BLE_SEND_FAIL, "命令发送失败");
    }

    protected void failCurrentRequest(int resultCode, String resultMsg) {
        if (currentRequest != null) {
            currentRequest.onFail(resultCode, resultMsg);
        }
        removeCurrentRequestAndSendNext();
    }

    public void onCommandReceive(Object packet) {
        // Packets no request claims go to unProcessReceive, which returns false, so sendNext runs
        // to start any waiting request.
        if (currentRequest == null) {
            unProcessReceive(packet);
            sendNext();
            return;
        }
        if (!currentRequest.isMyMessage(packet)) {
            boolean isProcessed = unProcessReceive(packet);
            if (isProcessed) {
                return;
            }
            sendNext();
            return;
        }

        boolean bFinish = currentRequest.onResponse(packet);
        // When the request is not finished, any follow-up command it produces is sent, and the
        // timeout restarts either way.
        if (!bFinish) {
            Object next = currentRequest.getCommand(packet);
            if (next != null) {
                send(next);
            }
            resetTimeout(currentRequest);
        } else {
            removeCurrentRequestAndSendNext();
        }
    }

    /**
     * A matching packet only restarts the timer here; it does not touch the request's state.
     */
    public void onReceivePacket(Object packet) {
        if (currentRequest == null) {
            return;
        }
        if (!currentRequest.isMyMessage(packet)) {
            return;
        }
        resetTimeout(currentRequest);
    }


    public int getQueueSize() {
        return requestQueue.size();
    }

    public boolean isConnected() {
        return isConnected;
    }

    protected void resetTimeout(RequestInterface request) {
        removeTimeout();
        if (request==null)
        {
            return;
        }
        long timeOutDur = request.getTimeOut();
        // Zero or negative durations, such as NO_TIME_OUT (-1), arm no timer.
        if (timeOutDur > 0)
            handler.sendEmptyMessageDelayed(MsgId.MSG_ID_TIMEOUT.ordinal(), timeOutDur);
    }

    private void removeTimeout() {
        handler.removeMessages(MsgId.MSG_ID_TIMEOUT.ordinal());
    }

    protected void removeCurrentRequestAndSendNext() {
        if (currentRequest != null) {
            requestQueue.remove(currentRequest);
            currentRequest = null;
        }
        removeTimeout();
        // Clearing a pending send-next message stops a stale one from removing the next request
        // early.
        handler.removeMessages(MsgId.MSG_ID_SEND_NEXT.ordinal());
        sendNext();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what holds the MsgId ordinal used when the message was posted.
        MsgId msgId = MsgId.values()[msg.what];
        switch (msgId) {
            case MSG_ID_TIMEOUT:
                Log.e(TAG, "请求超时 request:" + currentRequest.toString());
                failCurrentRequest(RequestFail.BLE_TIME_OUT, currentRequest.getClass().getSimpleName() + " 请求超时");
                break;
            case MSG_ID_SEND_NEXT:
                removeCurrentRequestAndSendNext();
                break;
        }
        return false;
    }


    //处理不属于当前请求的消息
    private boolean unProcessReceive(Object packet) {
        return false;
    }

    protected abstract void send(Object command);

    enum MsgId {
        MSG_ID_TIMEOUT, MSG_ID_SEND_NEXT
    }
}
