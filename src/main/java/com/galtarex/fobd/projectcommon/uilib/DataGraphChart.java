/*
 * Combines a line chart and three text views, for one data item's label, value and unit, inside a
 * frame layout. Every constructor inflates uilib_data_graph and binds the child views before
 * anything else. The setters write the text views directly, and addPoint forwards each sample to
 * the chart.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.R;
import com.galtarex.fobd.utils.ObdUtil;

public class DataGraphChart extends FrameLayout {

    @Bind(R.id.chart)
    FOBDLineChartView chart;

    @Bind(R.id.dsText)
    TextView dsText;

    @Bind(R.id.dsValue)
    TextView dsValue;

    @Bind(R.id.dsUnit)
    TextView dsUnit;

    /**
     * Set only by the DsItem constructor; the XML constructors leave it null.
     */
    public ObdUtil.DsItem dsItem;

    public DataGraphChart(@NonNull Context context, ObdUtil.DsItem dsItem) {
        // init must run before the setters, because the text views are null until ButterKnife
        // binds them.
        super(context);
        init(null);
        this.dsItem = dsItem;
        setDsText(dsItem.text);
        setDsUnit(dsItem.unit);
    }

    public DataGraphChart(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DataGraphChart(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Inflated without a parent and then added, so the child gets FrameLayout's default
        // params, which fill this view in both directions.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.uilib_data_graph, null);
        addView(v);
        ButterKnife.bind(this, v);
    }

    public void setDsText(String s) {
        dsText.setText(s);
    }

    public void setDsValue(String s) {
        dsValue.setText(s);
    }

    public void setDsUnit(String s) {
        dsUnit.setText(s);
    }

    public void addPoint(float point) {
        chart.addPoint(point);
    }
}
