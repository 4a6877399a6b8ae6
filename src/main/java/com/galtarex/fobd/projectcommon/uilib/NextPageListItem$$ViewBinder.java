/*
 * Connects NextPageListItem's icon, title and divider fields to the views in its inflated layout
 * through ButterKnife, and clears them again on unbind.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class NextPageListItem$$ViewBinder<T extends com.galtarex.fobd.projectcommon.uilib.NextPageListItem>
implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is absent from source.
        // castView then converts the found view to the field's declared type, ImageView here.
        target.ivHeader = finder.castView((View) finder.findRequiredView(source, R.id.ivHeader, "field 'ivHeader'"), R.id.ivHeader, "field 'ivHeader'");
        target.tvTitle = finder.castView((View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'"), R.id.tvTitle, "field 'tvTitle'");
        target.vLine = finder.findRequiredView(source, R.id.vLine, "field 'vLine'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields leaves the item holding no references to the layout's views.
        target.ivHeader = null;
        target.tvTitle = null;
        target.vLine = null;
    }
}
