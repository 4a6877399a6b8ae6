/*
 * Binds DataGraphChart's chart and its three label views by looking each one up by id in the
 * source and casting it to the field's type. Unbind sets all four fields back to null. Each lookup
 * is required, so a layout missing one of these ids fails binding, with the quoted field
 * description in the error.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class DataGraphChart$$ViewBinder<T extends com.galtarex.fobd.projectcommon.uilib.DataGraphChart> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
        target.chart = finder.castView(view, R.id.chart, "field 'chart'");
        view = finder.findRequiredView(source, R.id.dsText, "field 'dsText'");
        target.dsText = finder.castView(view, R.id.dsText, "field 'dsText'");
        view = finder.findRequiredView(source, R.id.dsValue, "field 'dsValue'");
        target.dsValue = finder.castView(view, R.id.dsValue, "field 'dsValue'");
        view = finder.findRequiredView(source, R.id.dsUnit, "field 'dsUnit'");
        target.dsUnit = finder.castView(view, R.id.dsUnit, "field 'dsUnit'");
    }

    @Override
    public void unbind(T target) {
        target.chart = null;
        target.dsText = null;
        target.dsValue = null;
        target.dsUnit = null;
    }
}
