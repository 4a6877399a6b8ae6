/*
 * Binds TabSingleSelect's selection icon and text fields to ivSelect and rowtext1, and nulls both
 * on unbind.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class TabSingleSelect$$ViewBinder<T extends com.galtarex.fobd.projectcommon.uilib.TabSingleSelect>
implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.ivSelect = finder.castView((View) finder.findRequiredView(source, R.id.ivSelect, "field 'ivSelect'"), R.id.ivSelect, "field 'ivSelect'");
        // The text field is named tvText, but its layout id is rowtext1, the same id TableRow2C
        // uses for its first column.
        target.tvText = finder.castView((View) finder.findRequiredView(source, R.id.rowtext1, "field 'tvText'"), R.id.rowtext1, "field 'tvText'");
    }

    @Override
    public void unbind(T target) {
        target.ivSelect = null;
        target.tvText = null;
    }
}
