/*
 * Singleton that talks to the device about data-stream items. It learns which items are supported
 * by querying successive ranges, reads single items, and runs a read loop over a table's selected
 * rows. readSupportDs starts the range walk, nextSupportDs continues it while a flag bit in the
 * collected bytes asks for more, and the caller's callback receives the outcome. startCycleRead
 * and stopCycleRead drive cycleReadDs, which posts each computed value as a DsBean on EventBus.
 * supportDsCmd and commBytes are shared by the whole walk, so each readSupportDs call resets them.
 */
package com.galtarex.fobd.feature.obdii;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.ble.request.base.RequestFail;
import com.galtarex.fobd.projectcommon.uilib.TableRowDS;
import com.galtarex.fobd.utils.ObdUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DataStreamManager {
    /**
     * Request buffer reused by the range walk. Its second byte selects the range and takes the
     * values 0x00, 0x20 and 0x40.
     */
    byte[] supportDsCmd = new byte[]{0x01, 0x00};

    /**
     * Bytes collected from each range reply, in request order, and later handed to
     * checkSupportDsItem.
     */
    private ArrayList<Byte> commBytes;
    private static DataStreamManager dsManager;
    /**
     * Static and null until a walk finishes; getSupportDsItems returns whatever the last walk
     * produced.
     */
    public static ArrayList<ObdUtil.DsItem> supportDsItems;
    private SupportDsCallBack onSupportDsGiven;
    private boolean continueRead;
    private ArrayList<TableRowDS> mTabDsList;
    private int cycleCnt;

    private DataStreamManager() {
    }

    public interface SupportDsCallBack {
        void afterGiven();

        void faultGiven();
    }

    public void readSupportDs(@Nullable SupportDsCallBack callBack) {
        if (callBack == null) {
            onSupportDsGiven = new SupportDsCallBack() {
                @Override
                public void afterGiven() {

                }

                @Override
                public void faultGiven() {

                }
            };
        } else {
            onSupportDsGiven = callBack;
        }

        commBytes = new ArrayList<>();

        SendReceiveUtil.SendReceiveCallback firstRangeCallBack = new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                byte[] payload = request.getLastReceivedCommand().getDataValidBytes(1);
                // A reply shorter than six bytes, or one starting with 0x7f, is routed to onFail
                // with code 0.
                if(payload.length < 6 || payload[0] == 0x7f){
                    onFail(request, 0 , null, result);
                    return;
                }
                commBytes.addAll(ByteUtil.BytesToArrayList(
                        ByteUtil.subBytes(payload, 2, 4)));

                // The lowest bit of the last collected byte decides whether to ask for another
                // range. For example, a last byte of 0x19 gives 1 and the walk moves on to 0x20; a
                // last byte of 0x18 gives 0 and the list is built now.
                int bitVal = 0x01 & commBytes.get(commBytes.size() - 1);

                if (bitVal > 0) {
                    supportDsCmd[1] += 0x20;
                    nextSupportDs();
                } else {
                    supportDsItems = ObdUtil.checkSupportDsItem(commBytes, 196608,
                            0);
                    onSupportDsGiven.afterGiven();
                }
            }

            @Override
            public void onFail(BaseRequest request, int errCode, String errMsg, @Nullable BaseResult result) {
                super.onFail(request, errCode, errMsg, result);
                onSupportDsGiven.faultGiven();
            }
        };
        supportDsCmd[1] = 0x00;
        SendReceiveUtil.sendReceiveCommand(32775,
                supportDsCmd, 5,
                firstRangeCallBack);
    }

    private void nextSupportDs() {
        SendReceiveUtil.SendReceiveCallback callBack = new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                byte[] payload = request.getLastReceivedCommand().getDataValidBytes(1);
                if(payload.length < 6 || payload[0] == 0x7f){
                    onFail(request, 0 , null, result);
                    return;
                }
                commBytes.addAll(ByteUtil.BytesToArrayList(
                        ByteUtil.subBytes(payload, 2, 4)));
            }

            @Override
            public void onFail(BaseRequest request, int errCode, String errMsg, @Nullable BaseResult result) {
                super.onFail(request, errCode, errMsg, result);
                onSupportDsGiven.faultGiven();
                // Clearing that bit makes the test in onEnd end the walk rather than request
                // another range.
                byte bitVal = (byte) (commBytes.get(commBytes.size() - 1) & 0xfe);
                commBytes.set(commBytes.size() - 1, bitVal);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                int bitVal = 0x01 & commBytes.get(commBytes.size() - 1);
                // The bound limits the walk to three requests. At 0x20 with the bit set, the
                // buffer moves to 0x40; at 0x40 the bound fails and the list is built.
                if (bitVal > 0 && (supportDsCmd[1] & 0xff) < 0x40) {
                    supportDsCmd[1] += 0x20;
                    nextSupportDs();
                } else {
                    supportDsItems = ObdUtil.checkSupportDsItem(commBytes, 196608,
                            0);
                    onSupportDsGiven.afterGiven();
                }
            }
        };
        SendReceiveUtil.sendReceiveCommand(32775,
                supportDsCmd, 5,
                callBack);
    }

    public void readOneDs(ObdUtil.DsItem item, @NonNull SendReceiveUtil.SendReceiveCallback callBack) {
        byte[] payload = new byte[]{0x01, 0x00};
        // Only the high byte of the id is sent. For example, id 0x0C05 gives {0x01, 0x0C}, so ids
        // that share a high byte produce the same request.
        payload[1] = (byte) ((item.id >> 8) & 0xff);
        SendReceiveUtil.sendReceiveCommand(32775,
                payload, 5,
                callBack);
    }

    public void readOneFf(ObdUtil.DsItem item, @NonNull SendReceiveUtil.SendReceiveCallback callBack) {
        byte[] payload = new byte[]{0x02, 0x00, 0x00};
        payload[1] = (byte) ((item.id >> 8) & 0xff);
        SendReceiveUtil.sendReceiveCommand(32775,
                payload, 5,
                callBack);
    }

    /**
     * A reply cached within one pass, keyed by the id's high byte and holding the four data bytes
     * taken from it.
     */
    private static class Communication {
        public int command;
        public byte[] payload;
    }

    /**
     * Cleared whenever cycleCnt is 0, so each pass reads every command once.
     */
    private ArrayList<Communication> preSuccessCommData;

    /**
     * Handles the row at cycleCnt. Unselected rows and rows whose command is already cached
     * recurse synchronously; an uncached read continues from its callback. The loop therefore runs
     * until stopCycleRead is called, all rows are cleared, or the link drops.
     */
    private void cycleReadDs() {
        if (!continueRead)
            return;
        // With no row selected, or no row at all, there is nothing to read.
        boolean anySelected = false;
        for (TableRowDS row : mTabDsList) anySelected |= row.selected;
        if (!anySelected) return;
        // Using >= also wraps cleanly if the list became shorter than the index.
        if (cycleCnt >= mTabDsList.size()) {
            cycleCnt = 0;
        }
        if (cycleCnt == 0) {
            preSuccessCommData = new ArrayList<>();
        }

        final TableRowDS tab = mTabDsList.get(cycleCnt++);
        if (!tab.selected) {
            cycleReadDs();
            return;
        }

        // Rows whose ids share a high byte share one request. For example, 0x0C01 and 0x0C02 both
        // map to 0x0C00, and the second row reuses the first row's cached bytes.
        final int cmd = tab.mDsItem.id & 0xff00;

        byte[] bs = null;
        for (Communication c : preSuccessCommData) {
            if (c.command == cmd) {
                bs = c.payload;
            }
        }

        if (bs == null) {
            SendReceiveUtil.SendReceiveCallback callBack = new SendReceiveUtil.SendReceiveCallback() {
                @Override
                public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                    super.onSuccess(request, result);

                    ArrayList<Byte> bytes = (ArrayList<Byte>) request.getLastReceivedCommand().getPayloadArray().clone();
                    // Ten zero bytes are appended so subList(6, 10) cannot overrun a short
                    // payload; the missing bytes read as zero.
                    bytes.addAll(ByteUtil.BytesToArrayList(new byte[10]));

                    // Takes payload indices 6 to 9. For example, an eight-byte payload p0..p7
                    // gives {p6, p7, 0, 0}.
                    List<Byte> data = bytes.subList(6, 10);
                    byte[] bs = ByteUtil.arrayListToBytes(data);

                    Communication c = new Communication();
                    c.command = cmd;
                    c.payload = bs;
                    preSuccessCommData.add(c);

                    ObdUtil.DsBean dsBean = ObdUtil.calcDsValue(tab.mDsItem.calc, bs);
                    // Listeners match on the full item id, not on the shared command.
                    dsBean.dsID = tab.mDsItem.id;
                    EventBus.getDefault().post(dsBean);
                    // The value above is posted regardless; the next step runs only if
                    // stopCycleRead has not been called in the meantime.
                    if (continueRead)
                        cycleReadDs();
                }

                @Override
                public void onFail(BaseRequest request, int errorCode, String error, @Nullable BaseResult result) {
                    super.onFail(request, errorCode, error, result);
                    // A failed or timed-out row is skipped and the walk goes on. A lost link fails
                    // every request at once, so reading stops there.
                    if (continueRead && errorCode != RequestFail.BLE_DISCONNECTED)
                        cycleReadDs();
                }
            };
            readOneDs(tab.mDsItem, callBack);
        } else {
            ObdUtil.DsBean dsBean = ObdUtil.calcDsValue(tab.mDsItem.calc, bs);
            dsBean.dsID = tab.mDsItem.id;
            EventBus.getDefault().post(dsBean);
            cycleReadDs();
        }

    }

    public void startCycleRead(ArrayList<TableRowDS> dsList) {
        continueRead = true;
        cycleCnt = 0;
        // The list is kept by reference, so selection changes take effect at the next step.
        mTabDsList = dsList;
        cycleReadDs();
    }

    public void stopCycleRead() {
        // Only clears the flag. A request already sent still posts its value, but no step follows
        // it.
        continueRead = false;
    }

    public ArrayList<ObdUtil.DsItem> getSupportDsItems() {
        return supportDsItems;
    }

    /**
     * Created on the first call and shared by every caller afterwards.
     */
    public static DataStreamManager getInstance() {
        if (dsManager == null)
            dsManager = new DataStreamManager();
        return dsManager;
    }

}
