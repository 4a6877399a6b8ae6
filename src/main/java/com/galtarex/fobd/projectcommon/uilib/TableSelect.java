/*
 * Shows a label beside an icon that flips its own selected state on each tap. init inflates
 * uilib_tab_select and binds the two views. It then installs the toggle listener and, when XML
 * attributes are present, takes the label text from them.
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

public class TableSelect extends FrameLayout {
    @Bind(R.id.ivSelect)
    ImageView ivSelect;
    @Bind(R.id.rowtext1)
    TextView tvText;

    private boolean selected;

    public TableSelect(@NonNull Context context) {
        super(context);
        init(null);
    }

    public TableSelect(@NonNull Context context,
                       @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TableSelect(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.uilib_tab_select, null);
        addView(view);
        ButterKnife.bind(this, view);

        // Every instance starts unselected, and the icon keeps the layout's image until the first
        // tap swaps in selected or unselect.
        selected = false;
        ivSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = !selected;
                ((ImageView)v).setImageResource(selected ? R.mipmap.selected : R.mipmap.unselect);
            }
        });

        // Views built in code pass null attrs and get no label. Index 0 is the first entry of
        // R.styleable.TableSelect, and recycle comes only after the string has been read.
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TableSelect);
            String title = typedArray.getString(0);
            typedArray.recycle();

            tvText.setText(title);
        }
    }
}
