/*
 * Builds a list row from a fixed layout that holds an icon, a title and a divider line, filled in
 * from XML attributes when the view comes from a layout file. Each constructor funnels into init,
 * which inflates the child layout, binds the fields and applies the attributes. While a touch is
 * down, the inner next_page_layout view is painted in pushColor. It goes back to backColor on
 * release or cancel.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.R;

/**
 * 列表项：含一个图标和一个标题行，按下时改变背景色。
 */
public class NextPageListItem extends FrameLayout {
    private static final String TAG = NextPageListItem.class.getName();

    @Bind(R.id. ivHeader) ImageView ivHeader;
    @Bind(R.id. tvTitle) TextView tvTitle;
    @Bind(R.id. vLine) View vLine;
    /**
     * Opaque ARGB colors: backColor is the resting background and pushColor the pressed one.
     */
    int backColor = 0xfff5f5f5;
    int pushColor = 0xffc4c4c4;

    public NextPageListItem(@NonNull Context context) {
        super(context);
        // No attributes come from code, so the title and icon stay as the layout defines them.
        init(null);
    }

    public NextPageListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NextPageListItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // The layout is inflated without a parent and added as the only child, so bind searches
        // inside root. The layout must hold ivHeader, tvTitle and vLine, or binding fails.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.uilib_next_page_list_item, null);
        addView(root);
        ButterKnife.bind(this, root);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NextPageListItem);
            // 样式属性：索引2为标题，索引0为图标
            String title = a.getString(2);
            // Falls back to read_dtc when the icon attribute is not set.
            int nIconID = a.getResourceId(0, R.mipmap.read_dtc);
            // The TypedArray is released here, so every value is read before this call.
            a.recycle();

            // The resting color is applied only on this attribute path.
            this.setBackgroundColor(backColor);
            tvTitle.setText(title);
            ivHeader.setImageResource(nIconID);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The pressed color goes on the inner layout view, which is found by id on each
                // event.
                findViewById(R.id.next_page_layout).setBackgroundColor(pushColor);
                this.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                findViewById(R.id.next_page_layout).setBackgroundColor(backColor);
                this.postInvalidate();
                break;
        }
        super.onTouchEvent(event);
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so the UP or CANCEL that restores backColor arrives here. super
        // still runs, so normal click handling happens.
        return true;
    }
}
