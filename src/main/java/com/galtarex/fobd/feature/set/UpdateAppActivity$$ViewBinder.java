/*
 * Connects the update screen's views to the fields of UpdateAppActivity. Each view is looked up by
 * id, and the lookup fails if the view is missing from the layout. The upgrade button also gets a
 * debounced click handler that calls btnUpgradeClicked. unbind clears the same five fields, so the
 * activity no longer holds the views, and bind must run before any of these fields are read.
 */
package com.galtarex.fobd.feature.set;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class UpdateAppActivity$$ViewBinder<T extends UpdateAppActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.info_msg, "field 'info_msg'");
        target.info_msg = finder.castView(view, R.id.info_msg, "field 'info_msg'");
        view = finder.findRequiredView(source, R.id.btnIgnore, "field 'btnIgnore'");
        target.btnIgnore = finder.castView(view, R.id.btnIgnore, "field 'btnIgnore'");

        view = finder.findRequiredView(source, R.id.btnUpgrade, "field 'btnUpgrade' and method 'btnUpgradeClicked'");
        target.btnUpgrade = finder.castView(view, R.id.btnUpgrade, "field 'btnUpgrade'");
        // The debouncing listener ignores extra taps that arrive in quick succession, so a fast
        // double tap calls btnUpgradeClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.btnUpgradeClicked();
            }
        });

        view = finder.findRequiredView(source, R.id.btnCancel, "field 'btnCancel'");
        target.btnCancel = finder.castView(view, R.id.btnCancel, "field 'btnCancel'");
        // The view id is progress, but the field it fills is named dnld_pgs.
        view = finder.findRequiredView(source, R.id.progress, "field 'dnld_pgs'");
        target.dnld_pgs = finder.castView(view, R.id.progress, "field 'dnld_pgs'");
    }

    @Override
    public void unbind(T target) {
        // The fields are cleared in the same order they were bound.
        target.info_msg = null;
        target.btnIgnore = null;
        target.btnUpgrade = null;
        target.btnCancel = null;
        target.dnld_pgs = null;
    }
}
