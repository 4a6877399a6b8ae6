/*
 * Draws the app's title bar: a back icon, a title and a Bluetooth icon whose image follows the BLE
 * status held by DeviceManager. Construction inflates uilib_title_bar, binds the views and applies
 * colour, title, icon and visibility from any XML attributes. Once attached to a window the bar
 * registers for BLEStatusEvent and paints the current status at once; detaching unregisters it.
 * Tapping the Bluetooth icon asks for Bluetooth to be enabled or starts DeviceManager, depending
 * on the status.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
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
import butterknife.OnClick;

import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.feature.device.event.BLEStatusEvent;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.utils.BluetoothUtil;
import com.galtarex.fobd.utils.MyLogUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * FOBD通用TitleBar
 */

public class TitleBar extends FrameLayout {
    private final static String TAG = TitleBar.class.getName();

    @Bind(R.id.layoutTitleBar)
    View layoutTitleBar;
    @Bind(R.id.ivBack)
    ImageView ivBack;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.ivBT)
    ImageView ivBT;

    public TitleBar(@NonNull Context context) {
        super(context);
        init(null);
    }

    public TitleBar(@NonNull Context context,
                    @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitleBar(@NonNull Context context,
                    @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.uilib_title_bar, null);
        addView(view);
        ButterKnife.bind(this, view);

        if (null != attrs) {
            // The raw indexes 0 to 5 must match the entry order of R.styleable.TitleBar.
            // Reordering the declared attributes changes what each read returns.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
            int colorBg = typedArray.getColor(4, 131072);
            typedArray.getColor(0, 131072);
            String titleText = typedArray.getString(5);
            int btResourceId = typedArray.getResourceId(3, R.mipmap.bt_connect);
            boolean hideBack = typedArray.getBoolean(1, false);
            boolean hideBT = typedArray.getBoolean(2, false);
            typedArray.recycle();

            setColor(colorBg);
            ivBT.setBackgroundColor(colorBg);
            tvTitle.setText(titleText);
            ivBT.setImageResource(btResourceId);
            // INVISIBLE rather than GONE keeps the hidden icon's space in the layout.
            ivBack.setVisibility(hideBack ? INVISIBLE : VISIBLE);
            ivBT.setVisibility(hideBT ? INVISIBLE : VISIBLE);
        }

        // In the layout editor preview construction stops here, so no click listener is set and no
        // Activity is looked up.
        if (isInEditMode()) return;

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the host only when it is a FOBDBaseActivity; in any other context
                // the tap does nothing.
                if (getContext() instanceof FOBDBaseActivity) {
                    ((FOBDBaseActivity) getContext()).finish();
                }
            }
        });
    }

    /**
     * Paints the bar and the Bluetooth icon's background the same colour; the back icon's
     * background is left as it is.
     */
    public void setColor(int colorBg) {
        layoutTitleBar.setBackgroundColor(colorBg);
        ivBT.setBackgroundColor(colorBg);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;

        // After registering, the current status is read and passed to onMessageEvent. The icon is
        // therefore right from the moment of attaching, not only after the next BLEStatusEvent is
        // posted.
        EventBus.getDefault().register(this);
        BLEStatusEvent event = new BLEStatusEvent();
        event.status = DeviceManager.getInstance().getBleStatus();
        onMessageEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // In edit mode onAttachedToWindow never registered, so there is nothing to unregister.
        if (isInEditMode()) return;
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, which the ImageView update needs; onAttachedToWindow also calls it
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(BLEStatusEvent event) {

        // Other statuses leave the icon unchanged; every status is still logged.
        switch (event.status) {
            case DeviceManager.BLE_CONNECTED:
                ivBT.setImageResource(R.mipmap.bt_connect);
                break;
            case DeviceManager.BLE_DISCONNECTED:
                ivBT.setImageResource(R.mipmap.bt_disconnect);
                break;
            case DeviceManager.BLE_CONNECT_FAIL:
                ivBT.setImageResource(R.mipmap.bt_fault);
                break;
            case DeviceManager.BLE_INVALID:
                ivBT.setImageResource(R.mipmap.bt_unusable);
                break;
        }
        MyLogUtils.logV(TAG, "BLEStatusEvent:" + event.status);
    }


    /**
     * Example: with status BLE_DISCONNECTED a tap sets bt_disconnect and calls start. With
     * BLE_INVALID and Bluetooth already on, the tap changes nothing.
     */
    @OnClick(R.id.ivBT)
    public void ivBTClicked(View view) {
        // At BLE_INVALID the tap only asks for Bluetooth to be switched on, and only when it is off; the
        // context must be an Activity or the cast throws.
        int status = DeviceManager.getInstance().getBleStatus();
        if (status == DeviceManager.BLE_INVALID) {
            if (!BluetoothUtil.isBluetoothOpened()) {
                BluetoothUtil.enableBluetooth((Activity) getContext(), 999);
            }

        } else {
            // Any status except BLE_CONNECTED shows the disconnect icon and calls
            // DeviceManager.start(); when connected the tap does nothing.
            if (status != DeviceManager.BLE_CONNECTED) {
                ivBT.setImageResource(R.mipmap.bt_disconnect);
                DeviceManager.getInstance().start();

            }
        }
    }
}
