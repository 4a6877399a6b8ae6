/*
 * Binds TableRow2C's two column texts and its item container to rowtext1, rowtext2 and layoutItem
 * in the row's inflated layout, and nulls them on unbind.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class TableRow2C$$ViewBinder<T extends com.galtarex.fobd.projectcommon.uilib.TableRow2C>
implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.rowtext1 = finder.castView((View) finder.findRequiredView(source, R.id.rowtext1, "field 'rowtext1'"), R.id.rowtext1, "field 'rowtext1'");
        target.rowtext2 = finder.castView((View) finder.findRequiredView(source, R.id.rowtext2, "field 'rowtext2'"), R.id.rowtext2, "field 'rowtext2'");
        // layoutItem is cast to LinearLayout, so any layout used for the row must put a
        // LinearLayout under this id.
        target.layoutItem = finder.castView((View) finder.findRequiredView(source, R.id.layoutItem, "field 'layoutItem'"), R.id.layoutItem, "field 'layoutItem'");
    }

    @Override
    public void unbind(T target) {
        target.rowtext1 = null;
        target.rowtext2 = null;
        target.layoutItem = null;
    }
}
