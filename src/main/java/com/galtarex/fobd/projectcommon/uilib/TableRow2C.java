/*
 * A two-column table row whose layout comes from getLayoutId, so a subclass can supply another
 * layout with the same ids. init inflates and binds that layout during construction. setRowText
 * and the getters write and read the two columns, setBackColor colors the item container, and
 * setClickCallBack reports taps on that container.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class TableRow2C extends FrameLayout {

    @Bind(R.id.rowtext1) TextView rowtext1;
    @Bind(R.id.rowtext2) TextView rowtext2;
    @Bind(R.id.layoutItem) LinearLayout layoutItem;
    /**
     * Receiver for taps on the row; its argument is the tapped row.
     */
    public interface selectClick {
        void selectClicked(TableRow2C selector);
    }

    public TableRow2C(@NonNull Context context) {
        super(context);
        init(null);
    }

    public TableRow2C(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TableRow2C(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // getLayoutId runs from the constructor, before a subclass's own field initializers, so an
        // override must not depend on subclass fields.
        View root = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        addView(root);
        ButterKnife.bind(this, root);
    }

    public void setRowText(String rt1, String rt2){
        rowtext1.setText(rt1);
        rowtext2.setText(rt2);
    }

    public String getRowText1(){
        // Returns the current text as a String, which is empty when nothing has been set.
        return rowtext1.getText().toString();
    }
    public String getRowText2(){
        return rowtext2.getText().toString();
    }

    public void setBackColor(int color){
        // Looks up the same layoutItem view the field is bound to; color is an ARGB value, not a
        // resource id.
        LinearLayout lItem = (LinearLayout) findViewById(R.id.layoutItem);
        lItem.setBackgroundColor(color);
    }

    public void setClickCallBack(final selectClick callBack){
        // A later call replaces this listener.
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.selectClicked(TableRow2C.this);
            }
        });
    }

    /**
     * Override this to use another layout; it must hold rowtext1, rowtext2 and a LinearLayout
     * named layoutItem.
     */
    protected int getLayoutId() {
        return R.layout.uilib_tab_2c;
    }
}
