/*
 * Binds a HUDActivity from a view source: the required hudView is found and cast into its field,
 * and clicks on tvProjection and ivBack both go to onViewClicked through debouncing listeners, so
 * rapid repeat taps are dropped.
 */
package com.galtarex.fobd.feature.hud;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class HUDActivity$$ViewBinder<T extends HUDActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.hudView, "field 'hudView'");
        target.hudView = finder.castView(view, R.id.hudView, "field 'hudView'");
        view = finder.findRequiredView(source, R.id.tvProjection, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Only the field is cleared here; the click listeners set in bind stay attached to their
     * views.
     */
    @Override public void unbind(T target) {
        target.hudView = null;
    }
}
