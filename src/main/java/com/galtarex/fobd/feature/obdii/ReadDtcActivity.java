/*
 * Reads stored trouble codes over BLE and lists them in a table with a status filter. onCreate
 * shows a popup and starts a chain of three 32779 requests with payloads 3, 7 and 10. Each reply
 * is parsed into DtcItems tagged current, history or forever respectively and appended to
 * dtcItems. The onEnd of each request sends the next one, and the last closes the popup and draws
 * every item. Tapping the status icon reveals a selection panel, and picking an option redraws the
 * table filtered to that status.
 */
package com.galtarex.fobd.feature.obdii;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.PromptActivity;
import com.galtarex.fobd.projectcommon.uilib.TableRow3C;
import com.galtarex.fobd.utils.ObdUtil;

import java.util.ArrayList;

public class ReadDtcActivity extends FOBDBaseActivity {

    @Bind(R.id.frameSelect)
    LinearLayout selectView;
    @Bind(R.id.tablayout)
    LinearLayout tabLayout;
    /**
     * sendReadCommand1 replaces it at the start of each full read.
     */
    private ArrayList<ObdUtil.DtcItem> dtcItems;

    private SendReceiveUtil.SendReceiveCallback recvReadCommand1 = new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
            // Skips the payload's first byte (the range starts at index 1) before the rest is
            // parsed into codes.
            byte[] recBytes = request.getLastReceivedCommand().getPayloadBytes();
            recBytes = ByteUtil.subBytes(recBytes, new ByteUtil.Range(1, recBytes.length - 1));
            // Each of the three requests gives its own status, the one that showDtcItems filters
            // on.
            ArrayList<ObdUtil.DtcItem> curItems = ObdUtil.bytes2DtcItems(recBytes, ObdUtil.DTC_STATUS_CURRENT);
            dtcItems.addAll(curItems);
        }

        @Override
        public void onEnd() {
            super.onEnd();
            // Chaining through onEnd keeps the order fixed at request 1, then 2, then 3, with only
            // one request outstanding at a time.
            sendReadCommand2();
        }
    };

    private SendReceiveUtil.SendReceiveCallback recvReadCommand2 = new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
            byte[] recBytes = request.getLastReceivedCommand().getPayloadBytes();
            recBytes = ByteUtil.subBytes(recBytes, new ByteUtil.Range(1, recBytes.length - 1));
            ArrayList<ObdUtil.DtcItem> curItems = ObdUtil.bytes2DtcItems(recBytes, ObdUtil.DTC_STATUS_HISTORY);
            dtcItems.addAll(curItems);
        }

        @Override
        public void onEnd() {
            super.onEnd();
            sendReadCommand3();
        }
    };

    private SendReceiveUtil.SendReceiveCallback recvReadCommand3 = new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
            byte[] recBytes = request.getLastReceivedCommand().getPayloadBytes();
            recBytes = ByteUtil.subBytes(recBytes, new ByteUtil.Range(1, recBytes.length - 1));
            ArrayList<ObdUtil.DtcItem> curItems = ObdUtil.bytes2DtcItems(recBytes, ObdUtil.DTC_STATUS_FOREVER);
            dtcItems.addAll(curItems);
        }

        @Override
        public void onEnd() {
            super.onEnd();
            closePopWindow();
            // The list is complete only after the third reply, so the table is first drawn here,
            // unfiltered.
            showDtcItems(R.id.select_all);
        }
    };

    private void sendReadCommand1() {
        // A fresh list each time keeps a repeated read from appending to the previous result.
        dtcItems = new ArrayList<>();
        SendReceiveUtil.sendReceiveCommand(32779, new byte[] {3}, 5, recvReadCommand1);

    }
    private void sendReadCommand2() {
        SendReceiveUtil.sendReceiveCommand(32779, new byte[] {7}, 5, recvReadCommand2);
    }
    private void sendReadCommand3() {
        SendReceiveUtil.sendReceiveCommand(32779, new byte[] {10}, 5, recvReadCommand3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_dtc_activity);
        ButterKnife.bind(this);
        popWindow(getString(R.string.msg_on_communication), "", "");
        sendReadCommand1();
    }

    @OnClick({R.id.ivDtcStatus, R.id.button_return, R.id.button_erase,
            R.id.select_all, R.id.select_current, R.id.select_forever, R.id.select_history})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_return:
                finish();
                break;
            // This repeats the menu screen's erase flow. Here finish() is called right after the
            // request is sent rather than after it completes, so the callbacks run after this
            // activity has begun finishing, and they still start PromptActivity from it.
            case R.id.button_erase: {
                final Intent intent = new Intent(getActivity(), PromptActivity.class);
                intent.putExtra("title", getString(R.string.mnu_obd_erase_dtc));
                popWindow(getString(R.string.msg_on_communication), "", "");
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
                    public void onFail(BaseRequest request, int timeout, String errorInfo, @Nullable BaseResult result) {
                        super.onFail(request, timeout, errorInfo, result);
                        intent.putExtra("imageID", R.mipmap.erase_failed);
                        intent.putExtra("message", getString(R.string.erase_failed));
                        intent.putExtra("title", getString(R.string.mnu_obd_erase_dtc));
                        closePopWindow();
                        startActivity(intent);
                    }

                });
                finish();
            }
            break;
            case R.id.ivDtcStatus:
                selectView.setVisibility(View.VISIBLE);
                // bringToFront lifts the panel above its siblings, so it draws over the table
                // instead of behind it.
                selectView.bringToFront();
                break;
            case R.id.select_all:
            case R.id.select_current:
            case R.id.select_forever:
            case R.id.select_history:
                // The table is redrawn with the chosen filter before the panel is hidden again.
                showDtcItems(view.getId());
                selectView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void showDtcItems(int selId) {
        // Clears the old rows, so each call shows only the current filter's result.
        tabLayout.removeAllViews();

        // Any other id leaves the filter at DTC_STATUS_ALL, which shows all.
        int status = ObdUtil.DTC_STATUS_ALL;
        if (selId == R.id.select_history) {
            status = ObdUtil.DTC_STATUS_HISTORY;
        } else if (selId == R.id.select_current) {
            status = ObdUtil.DTC_STATUS_CURRENT;
        } else if (selId == R.id.select_forever) {
            status = ObdUtil.DTC_STATUS_FOREVER;
        }
        ArrayList<ObdUtil.DtcItem> tmpList = new ArrayList<>();
        for (ObdUtil.DtcItem item : dtcItems) {
            // DTC_STATUS_ALL lets every item through, and any other status keeps only items whose
            // status matches exactly.
            if (status == ObdUtil.DTC_STATUS_ALL || item.getDtcStatus() == status)
                tmpList.add(item);
        }
        // An empty result still shows one row, with the no-DTC message and the selected status
        // label. DTC_STATUS_ALL indexes "all".
        if (tmpList.isEmpty()) {
            TableRow3C tr = new TableRow3C(this);
            int tStatus = ObdUtil.DTC_STATUS_ALL;
            if (status != ObdUtil.DTC_STATUS_ALL)
                tStatus = status;
            // DTC_STATUS_ID is indexed by the status value, so every status used here must be a
            // valid index into it.
            tr.setRowText("", getString(R.string.msg_no_dtc), getString(ObdUtil.DTC_STATUS_ID[tStatus]));
            tabLayout.addView(tr);
            return;
        }
        for (ObdUtil.DtcItem item : tmpList) {
            TableRow3C tr = new TableRow3C(this);
            String exBrand = item.getExBrand();
            String text = item.getDtcText();
            // A non-empty brand is prefixed in parentheses: brand X with text T shows as "(X) T".
            // exBrand must not be null, because equals is called on it.
            if (!exBrand.equals(""))
                text = "(" + exBrand + ") " + text;
            // Each row shows the code, the text and the label of that item's own status, so the
            // label still varies between rows when the filter is "all".
            tr.setRowText(item.getDtcCode(), text, getString(ObdUtil.DTC_STATUS_ID[item.getDtcStatus()]));
            tabLayout.addView(tr);
        }
    }
}
