/*
 * A tab row with a selection icon and a text label, inflated from a fixed layout; the label comes
 * from the TableSelect XML attribute. setSelect keeps the selected flag and the icon in step.
 * setClickCallBack reports taps on the icon and passes the tab itself, so one handler can tell
 * which tab was tapped.
 */
package com.galtarex.fobd.projectcommon.uilib;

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

import com.galtarex.fobd.R;

public class TabSingleSelect extends FrameLayout {

    @Bind(R.id.ivSelect) ImageView ivSelect;
    @Bind(R.id.rowtext1) TextView tvText;
    /**
     * init sets this to false, but the icon changes only when setSelect is called, so the first
     * image is whatever the layout defines.
     */
    private boolean selected;

    /**
     * Receiver for icon taps; its argument is the tapped tab.
     */
    public interface selectClick {
        void selectClicked(TabSingleSelect tabSingleSelect);
    }

    /**
     * Only taps on the icon are reported, not taps on the text. This works any time after
     * construction, since init has already bound ivSelect, and a second call replaces the
     * listener.
     */
    public void setClickCallBack(final selectClick callback){
        ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.selectClicked(TabSingleSelect.this);
            }
        });
    }

    public TabSingleSelect(@NonNull Context context) {
        super(context);
        init(null);
    }

    public TabSingleSelect(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TabSingleSelect(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.uilib_tab_select, null);
        addView(root);
        ButterKnife.bind(this, root);

        selected = false;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TableSelect);
            // 样式属性：索引0为显示文字
            String text = a.getString(0);
            a.recycle();

            // A missing text attribute yields null, which is shown as empty text.
            tvText.setText(text);
        }
    }

    public void setSelect(boolean select) {
        selected = select;
        // true shows the selected image and false the unselect image.
        ivSelect.setImageResource(selected ? R.mipmap.selected : R.mipmap.unselect);
    }
}
