/*
 * Displays one data-stream item as a row of name, value and unit with a selectable icon, and
 * refreshes the value column from EventBus while selected. The row registers for DsBean events
 * when attached to a window and unregisters when detached. An event is ignored unless the row is
 * selected and its dsID matches the item's id. Icon taps go to the selectClick callback, and the
 * caller sets selection through setSelect.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.R;
import com.galtarex.fobd.utils.ObdUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 数据流行控件：选中后接收并显示实时数值
 */

public class TableRowDS extends FrameLayout {

    @Bind(R.id.rowtext1)
    TextView rowtext1;
    @Bind(R.id.rowtext2)
    TextView rowtext2;
    @Bind(R.id.rowtext3)
    TextView rowtext3;
    @Bind(R.id.ivSelect)
    ImageView ivSelect;

    /**
     * Writing this field directly skips the icon change that setSelect makes; onMessageEvent
     * checks only this flag.
     */
    public boolean selected;
    public ObdUtil.DsItem mDsItem;

    /**
     * ds must not be null: its text, val and unit fill the columns right after init binds them, so
     * a null item throws here.
     */
    public TableRowDS(@NonNull Context context, ObdUtil.DsItem ds) {
        super(context);
        mDsItem = ds;
        init(null);
        selected = false;

        setRowText(mDsItem.text, mDsItem.val, mDsItem.unit);
    }

    private void init(@Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.uilib_tab_ds, null);
        addView(view);
        ButterKnife.bind(this, view);

        selected = false;
    }

    public void setSelect(boolean select) {
        selected = select;
        ivSelect.setImageResource(selected ? R.mipmap.clicked : R.mipmap.unclick);
    }

    public void setRowText(String rt1, String rt2, String rt3) {
        rowtext1.setText(rt1);
        rowtext2.setText(rt2);
        rowtext3.setText(rt3);
    }

    public void setDsValue(String value) {
        rowtext2.setText(value);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Example: a selected row whose item id is 5 shows the value string of a DsBean with dsID 5,
     * while a bean with dsID 6, or any bean reaching an unselected row, leaves the text unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ObdUtil.DsBean ds) {
        if (!this.selected)
            return;

        if (ds.dsID == mDsItem.id) {
            setDsValue(ds.getValueString());
        }
    }

    public interface selectClick {
        public void selectClicked(TableRowDS row);
    }

    /**
     * Each call replaces the icon's listener, so only the last callback is kept. A tap does not
     * change selected; the callback must call setSelect for the icon and the live updates to
     * follow.
     */
    public void setClickCallBack(final selectClick sc) {
        ivSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sc.selectClicked(TableRowDS.this);
            }
        });
    }

}
