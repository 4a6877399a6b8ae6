/*
 * Lists the connected device's supported data-stream items as selectable rows, reads values for
 * the selected rows in a loop, can record those values to a file, and opens a chart screen.
 * onCreate asks DataStreamManager for the supported items, and its callback builds one TableRowDS
 * per item. Selecting the first row starts the manager's cycle read over mTableList, and clearing
 * the last row stops it. Values arrive as DsBean events on EventBus, which this activity registers
 * for while its window is attached, and are written to saveStream while recording is on.
 */
package com.galtarex.fobd.feature.obdii;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.main.MainActivity;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.TableRowDS;
import com.galtarex.fobd.utils.ObdUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataStreamActivity extends FOBDBaseActivity {
    /**
     * Holds every row in build order. The same list object is passed to startCycleRead, so the
     * manager reads these rows' live selection flags.
     */
    private ArrayList<TableRowDS> mTableList;
    /**
     * Number of selected rows, kept in step by clickCB and reset to 0 only when the rows are
     * rebuilt.
     */
    private int selectCNT;
    private Iterator<ObdUtil.DsItem> dsItemIterator;
    private ArrayList<ObdUtil.DsItem> supportedDS;
    /**
     * Becomes true only after saveStream has opened; while it is true, row selection is locked.
     */
    private boolean saveData = false;
    ObjectOutputStream saveStream;

    private TableRowDS.selectClick clickCB = new TableRowDS.selectClick() {
        @Override
        public void selectClicked(TableRowDS sender) {
            // Taps are ignored while recording, so the set of items read stays fixed for the whole
            // file.
            if (saveData) {
                return;
            }
            if (sender.selected) {
                sender.setSelect(false);
                sender.setDsValue("");
                selectCNT--;
                // Reading starts on the 0-to-1 transition and stops on the 1-to-0 one. For
                // example, selecting two rows starts one loop, and that loop stops only after both
                // rows are cleared.
                if (selectCNT == 0) {
                    DataStreamManager.getInstance().stopCycleRead();
                }
            } else {
                sender.setSelect(true);
                selectCNT++;
                if (selectCNT == 1) {
                    DataStreamManager.getInstance().startCycleRead(mTableList);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_stream_activity);
        ButterKnife.bind(this);

        popWindow(getString(R.string.msg_on_communication), "", "");

        DataStreamManager.SupportDsCallBack callBack = new DataStreamManager.SupportDsCallBack() {
            @Override
            public void afterGiven() {
                createDsItems();
            }

            @Override
            public void faultGiven() {
                // On failure, the progress popup is replaced by a no-support message and every
                // activity except MainActivity is finished, including this one.
                closePopWindow();
                popWindow(getString(R.string.msg_no_support_ds), getString(R.string.button_confirm), "");
                ActivityUtils.finishOtherActivities(MainActivity.class);
            }
        };

        DataStreamManager.getInstance().readSupportDs(callBack);
    }

    @Override
    public void finish() {
        // Stops the manager's loop before closing, so that no further reads start after this
        // screen is gone.
        DataStreamManager.getInstance().stopCycleRead();
        super.finish();
    }

    /**
     * Reads the item's current value before building its row. The onEnd callback, not onSuccess,
     * advances the shared iterator, so items are read one at a time and the popup closes after the
     * last. An empty reply adds no row.
     */
    private void createDsItem(final ObdUtil.DsItem ds) {
        DataStreamManager.getInstance().readOneDs(ds, new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onFail(BaseRequest request, int errCode, String errMsg, @Nullable BaseResult result) {
                super.onFail(request, errCode, errMsg, result);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (dsItemIterator.hasNext()) {
                    createDsItem(dsItemIterator.next());
                } else {
                    FOBDBaseActivity.closePopWindow();
                }
            }

            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                ArrayList<Byte> list = ByteUtil.BytesToArrayList(
                        request.getLastReceivedCommand().getDataValidBytes(1));
                if (list.isEmpty()) return;

                //补齐4位长字节
                ArrayList<Byte> all = (ArrayList<Byte>) list.clone();
                // Padding with four zero bytes keeps subList(2, 6) in range. For example, a
                // three-byte reply {a, b, c} yields {c, 0, 0, 0}.
                all.addAll(ByteUtil.BytesToArrayList(new byte[4]));

                List<Byte> dsData = all.subList(2, 6);
                byte[] bs = ByteUtil.arrayListToBytes(dsData);
                ObdUtil.DsBean dsBean = ObdUtil.calcDsValue(ds.calc, bs);
                // The computed value string is stored in ds.val before the row is built from ds.
                ds.val = dsBean.getValueString();

                LinearLayout layout = (LinearLayout) findViewById(R.id.tablayout);
                TableRowDS trds = new TableRowDS(MyApplication.getInstance(), ds);

                trds.setClickCallBack(clickCB);
                mTableList.add(trds);

                layout.addView(trds);
            }
        });

    }

    /**
     * Builds a row for each item with an empty value and no device read. It recurses on the
     * iterator's next item, so all rows are added synchronously inside createDsItems and the popup
     * closes after the last row.
     */
    private void createDsItem_NoComm(final ObdUtil.DsItem ds) {

        ds.val = "";

        LinearLayout layout = (LinearLayout) findViewById(R.id.tablayout);
        TableRowDS trds = new TableRowDS(MyApplication.getInstance(), ds);

        trds.setClickCallBack(clickCB);
        mTableList.add(trds);

        layout.addView(trds);

        if (dsItemIterator.hasNext()) {
            createDsItem_NoComm(dsItemIterator.next());
        } else {
            closePopWindow();
        }
    }

    private void createDsItems() {
        supportedDS = DataStreamManager.getInstance().getSupportDsItems();
        if (supportedDS.isEmpty()) {
            popWindow(getString(R.string.msg_not_support), getString(R.string.button_confirm), "");
            // When no items are supported, the user is told so and only MainActivity is kept.
            ActivityUtils.finishOtherActivities(MainActivity.class);
            return;
        }
        selectCNT = 0;
        mTableList = new ArrayList<>();
        dsItemIterator = supportedDS.iterator();

        // The list is non-empty at this point, so next() is valid.
        createDsItem_NoComm(dsItemIterator.next());
    }

    @OnClick({R.id.button_top, R.id.button_save, R.id.button_graph})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Reorders only the on-screen rows: selected rows first, then the rest, each group in
            // mTableList order. For example, rows A, B*, C, D* become B*, D*, A, C. mTableList
            // itself is unchanged, so the read order stays the same.
            case R.id.button_top:
                LinearLayout layout = (LinearLayout) findViewById(R.id.tablayout);
                layout.removeAllViews();
                for (TableRowDS row : mTableList) {
                    if (row.selected) {
                        layout.addView(row);
                    }
                }
                for (TableRowDS row : mTableList) {
                    if (!row.selected) {
                        layout.addView(row);
                    }
                }
                break;
            case R.id.button_save:
                if (saveData) {
                    saveData = false;
                    try {
                        saveStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Recording needs at least one selected row, because only selected rows are
                    // read.
                    if (selectCNT == 0) return;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The file name is the current time in yyyy-MM-dd HH:mm:ss form plus
                        // ".ds", in app-private storage. MODE_PRIVATE replaces an existing file,
                        // so two starts within the same second write to one file.
                        String fileName = sdf.format(new Date(System.currentTimeMillis()));
                        FileOutputStream fos = openFileOutput(fileName + ".ds", Context.MODE_PRIVATE);
                        saveStream = new ObjectOutputStream(fos);
                        // Set only after the stream has opened, so a failed open leaves recording
                        // off and the button in its normal colour.
                        saveData = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                TextView button = (TextView) findViewById(R.id.button_save);
                if (saveData) {
                    button.setBackgroundColor(getResources().getColor(R.color.cl_press));
                } else {
                    button.setBackgroundColor(getResources().getColor(R.color.cl_button));

                }
                break;
            case R.id.button_graph:
                if (selectCNT == 0) {
                    popWindow(getString(R.string.msg_non_selected), getString(R.string.button_confirm), "");
                    return;
                }

                Intent intent = new Intent(getActivity(), ChartsActivity.class);

                // Only the selected items are passed, in mTableList order, as the serializable
                // "DSs" extra. No "titleColor" extra is set, so ChartsActivity falls back to its
                // default colour.
                ArrayList<ObdUtil.DsItem> list = new ArrayList<ObdUtil.DsItem>();
                for (TableRowDS row : mTableList)
                    if (row.selected)
                        list.add(row.mDsItem);

                intent.putExtra("DSs", list);

                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The EventBus registration is tied to the window rather than to onCreate, and it ends in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // A recording still open when the window goes away is closed here.
        if (saveData) {
            saveData = false;
            try {
                saveStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ObdUtil.DsBean event) {
        // Each value is written as a serialized object and flushed at once, so the file holds the
        // values received while recording, in arrival order.
        if (saveData) {
            try {
                saveStream.writeObject(event);
                saveStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
