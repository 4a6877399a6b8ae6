/*
 * Runs the OBD-II menu screen, which opens sub-screens and itself performs two actions over the
 * BLE send/receive channel. Creating the screen sends command 32776 with payload 1, and finish
 * sends command 32774 before closing. Erase DTC sends 32775 with payload 4 and shows a
 * PromptActivity whether it succeeds or fails. Read freeze frame sends 32775 with payload 2,0,0
 * and takes a support bitmap from the reply. readFrazeFrame then reads each supported item in turn
 * through DataStreamManager, chaining the reads through the callback's onEnd and the shared curDs
 * field, and finally lists names and values in MessageActivity.
 */
package com.galtarex.fobd.feature.obdii;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.MessageActivity;
import com.galtarex.fobd.projectcommon.uilib.PromptActivity;
import com.galtarex.fobd.utils.ObdUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OBDIIActivity extends FOBDBaseActivity {

    /**
     * Holds the freeze-frame item currently being read. It is set before each readOneFf call and
     * read by the callback's onSuccess, so the reply is always formatted against whatever this
     * field holds when that reply arrives.
     */
    ObdUtil.DsItem curDs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obd_ii_activity);
        ButterKnife.bind(this);
        // Sent on entry without a loading popup. Success does nothing beyond the base callback,
        // while failure closes any open popup and may report a fault.
        SendReceiveUtil.sendReceiveCommand(32776, new byte[] {1}, new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onFail(BaseRequest request, int errorCode, String errorInfo, @Nullable BaseResult result) {
            super.onFail(request, errorCode, errorInfo, result);
            closePopWindow();
            // only report the fault while the BLE link is still up
            if (DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED) {
                popWindow(getString(R.string.msg_communication_fault), getString(R.string.msg_button_ok), "");
            }
        }
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
        }
    });
}

    @Override
    public void finish() {
        // Sent with no payload and no callback, so nothing reacts to its reply. It is sent before
        // super.finish so that it goes out whichever path closes the screen.
        SendReceiveUtil.sendReceiveCommand(32774, null, 1, null);
        super.finish();
    }

    @OnClick({R.id.obd_read_dtc, R.id.obd_erase_dtc, R.id.obd_read_ds,
              R.id.obd_read_ff, R.id.obd_im_test, R.id.obd_o2_test, R.id.obd_read_id,
              R.id.obd_monitor})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.obd_read_dtc: {
                startActivity(new Intent(getActivity(), ReadDtcActivity.class));
            }
            break;
            case R.id.obd_erase_dtc: {
                // This popup has no buttons, so it stays up until one of the callbacks below
                // closes it.
                popWindow(getString(R.string.msg_on_communication), "", "");
                final Intent intent = new Intent(getActivity(), PromptActivity.class);
                intent.putExtra("title", getString(R.string.mnu_obd_erase_dtc));
                // Both outcomes open the same PromptActivity and differ only in the image and
                // message extras. The title extra is set before the request is sent.
                SendReceiveUtil.sendReceiveCommand(32775, new byte[]{4}, 5, new SendReceiveUtil.SendReceiveCallback() {
                    @Override
                    public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                        super.onSuccess(request, result);
                        intent.putExtra("imageID", R.mipmap.erase_sucess);
                        intent.putExtra("message", getString(R.string.erase_success));
                        closePopWindow();
                        startActivity(intent);
                    }
                    @Override
                    public void onFail(BaseRequest request, int errorCode, String errorInfo, @Nullable BaseResult result) {
                        super.onFail(request, errorCode, errorInfo, result);
                        intent.putExtra("imageID", R.mipmap.erase_failed);
                        intent.putExtra("message", getString(R.string.erase_failed));
                        intent.putExtra("title", getString(R.string.mnu_obd_erase_dtc));
                        closePopWindow();
                        startActivity(intent);
                    }

                });
            }
            break;
            case R.id.obd_read_ds: {
                startActivity(new Intent(getActivity(), DataStreamActivity.class));
            }
            break;
            case R.id.obd_read_ff: {
                popWindow(getString(R.string.msg_on_communication), "", "");
                SendReceiveUtil.SendReceiveCallback readOneFfCallback = new SendReceiveUtil.SendReceiveCallback() {
                    @Override
                    public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                        super.onSuccess(request, result);
                        // A reply of fewer than 7 valid bytes carries no usable support data.
                        // Otherwise bytes 3 to 6 become the bitmap; for example, a 9-byte reply
                        // supplies indices 3, 4, 5 and 6.
                        ArrayList<Byte> subSupBytes = ByteUtil.BytesToArrayList(
                                request.getLastReceivedCommand().getDataValidBytes(1));
                        if (subSupBytes.size() < 7) {
                            closePopWindow();
                            popWindow(getString(R.string.msg_not_support), getString(R.string.button_confirm), "");
                            return;
                        }
                        ArrayList<Byte> frazeBytes = new ArrayList<>();
                        // subList(3, 7) excludes its end index, so exactly four bytes are copied
                        // into a new list that readFrazeFrame can keep.
                        frazeBytes.addAll(subSupBytes.subList(3, 7));
                        readFrazeFrame(frazeBytes);
                    }
                    @Override
                    public void onFail(BaseRequest request, int errorCode, String errorInfo, @Nullable BaseResult result) {
                        super.onFail(request, errorCode, errorInfo, result);
                        closePopWindow();
                        popWindow(getString(R.string.msg_communication_fault), getString(R.string.button_confirm), "");
                    }
                };
                // The same callback handles this single request. On success it either shows the
                // not-supported message or hands off to readFrazeFrame, which then owns the popup.
                SendReceiveUtil.sendReceiveCommand(32775, new byte[]{0x02, 0,0}, 5, readOneFfCallback);
            }
            break;
            case R.id.obd_im_test: {
                startActivity(new Intent(getActivity(), RequestActivity.class));
            }
            break;
            case R.id.obd_o2_test: {
                startActivity(new Intent(getActivity(), O2SActivity.class));
            }
            break;
            case R.id.obd_read_id: {
                startActivity(new Intent(getActivity(), EcuInfoActivity.class));
            }
            break;
            case R.id.obd_monitor: {
                // Only protocol codes 6 through 9 inclusive open the monitor screen. Any other
                // value, such as 5 or 0x0A, gets the not-supported popup instead.
                if (MyConstants.obdProtocol >= 0x06 && MyConstants.obdProtocol <= 0x09)
                    startActivity(new Intent(getActivity(), MonitorActivity.class));
                else
                    popWindow(getString(R.string.msg_not_support), getString(R.string.button_confirm), "");
            }
            break;
        }
    }

    /**
     * Expands the four-byte bitmap into the supported items of two groups and reads them one at a
     * time. Each read is started only from the previous read's onEnd, so at most one request is in
     * flight.
     */
    private void readFrazeFrame(ArrayList<Byte> frazeBytes) {
        ArrayList<ObdUtil.DsItem> firstGroupItems = ObdUtil.checkSupportDsItem(frazeBytes, 0x20000, 0);
        // A null first group is replaced with an empty list, so that the second group can still be
        // appended to it.
        firstGroupItems = firstGroupItems != null?firstGroupItems:new ArrayList<ObdUtil.DsItem>();
        ArrayList<ObdUtil.DsItem> secondGroupItems = ObdUtil.checkSupportDsItem(frazeBytes, 0x30000, 0);
        firstGroupItems.addAll(secondGroupItems);
        // With no supported item, the communication popup is swapped for a not-supported message,
        // and no read is started.
        if (firstGroupItems.isEmpty()) {
            closePopWindow();
            popWindow(getString(R.string.msg_not_support), getString(R.string.button_confirm), "");
            return;
        }
        final Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("titleColor", getResources().getColor(R.color.cl_obd));
        intent.putExtra("titleText", getString(R.string.mnu_obd_freeze_frame));
        final ArrayList<String> nameList = new ArrayList<>();
        final ArrayList<String> valueList = new ArrayList<>();
        final Iterator<ObdUtil.DsItem> dsItemIterator = firstGroupItems.iterator();
        // The emptiness check above guarantees at least one item, so this first next() cannot
        // throw.
        curDs = dsItemIterator.next();
        SendReceiveUtil.SendReceiveCallback callback = new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                ArrayList<Byte> valueArr = ByteUtil.BytesToArrayList(
                        request.getLastReceivedCommand().getDataValidBytes(1));
                // The list is cloned before padding, so the four zero bytes go into a separate
                // list. The padding keeps subList(3, 7) in range for short replies: a 5-byte reply
                // grows to 9 bytes, and its missing bytes 5 and 6 read as zero.
                valueArr = (ArrayList<Byte>) valueArr.clone();
                valueArr.addAll(ByteUtil.BytesToArrayList(new byte[4]));
                List<Byte> valueBytes = valueArr.subList(3, 7);
                ObdUtil.DsBean dsBean = ObdUtil.calcDsValue(curDs.calc, ByteUtil.arrayListToBytes(valueBytes));
                // Names and values are appended in pairs, so the same index in nameList and
                // valueList describes one item.
                nameList.add(curDs.text);
                valueList.add(dsBean.getValueString() + " " + curDs.unit);
            }
            @Override
            public void onEnd() {
                super.onEnd();
                if (dsItemIterator.hasNext()) {
                    curDs = dsItemIterator.next();
                    // Passing this reuses the same callback for every item, so the iterator, both
                    // lists and the intent carry across the whole chain.
                    DataStreamManager.getInstance().readOneFf(curDs, this);
                } else {
                    // all freeze frame items have been read
                    intent.putStringArrayListExtra("nameList", nameList);
                    intent.putStringArrayListExtra("valueList", valueList);
                    closePopWindow();
                    startActivity(intent);
                }
            }
        };
        // Starts the chain with the first item. Each later read is issued from onEnd.
        DataStreamManager.getInstance().readOneFf(curDs, callback);
    }
}
