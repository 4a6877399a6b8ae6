/*
 * Shows one live chart per data-stream item passed in the "DSs" intent extra and feeds the charts
 * from DsBean events posted on EventBus. onCreate builds the charts and keeps them in
 * dataViewList. onMessageEvent routes each event to the chart whose item id equals the event's
 * dsID. finish unregisters from the bus.
 */
package com.galtarex.fobd.feature.obdii;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.DataGraphChart;
import com.galtarex.fobd.projectcommon.uilib.TitleBar;
import com.galtarex.fobd.utils.ObdUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class ChartsActivity extends FOBDBaseActivity {
    private ArrayList<DataGraphChart> dataViewList;

    @Bind(R.id.layout)
    LinearLayout ll;
    @Bind(R.id.titleBar)
    TitleBar tb;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charts_activity);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The caller must supply a "DSs" ArrayList; the loop below iterates it without a null
        // check.
        ArrayList<ObdUtil.DsItem> list = (ArrayList<ObdUtil.DsItem>) intent.getSerializableExtra("DSs");
        dataViewList = new ArrayList<>();
        for (ObdUtil.DsItem item : list) {
            DataGraphChart dv = new DataGraphChart(MyApplication.getInstance(), item);
            ll.addView(dv);
            dataViewList.add(dv);
        }

        // The extra carries a color resource id, resolved by getColor; without it cl_obd is used.
        int resId = intent.getIntExtra("titleColor", R.color.cl_obd);
        tb.setColor(getColor(resId));

        EventBus.getDefault().register(this);
        // MyBaseActivity then unregisters at onDestroy, even without finish.
        enableEventBus = true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ObdUtil.DsBean event) {
        for (DataGraphChart dgc : dataViewList) {
            // Because of the break, only the first chart with a matching id gets the value and the
            // plotted point.
            if (dgc.dsItem.id == event.dsID) {
                dgc.setDsValue(event.getValueString());
                dgc.addPoint(event.dsData);
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().unregister(this);
    }

}
