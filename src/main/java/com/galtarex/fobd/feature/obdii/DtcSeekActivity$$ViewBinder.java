/*
 * Binds a DtcSeekActivity's button_seek view to its onViewClicked handler through ButterKnife.
 * Clicks pass through a debouncing listener, so a repeat tap before the listener re-arms is
 * ignored. Unbind holds no state to release.
 */
package com.galtarex.fobd.feature.obdii;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class DtcSeekActivity$$ViewBinder<T extends DtcSeekActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_seek, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
