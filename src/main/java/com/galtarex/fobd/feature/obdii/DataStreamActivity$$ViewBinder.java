/*
 * Wires the button_top, button_save and button_graph views of DataStreamActivity to onViewClicked,
 * passing the clicked view so the activity can switch on its id. DebouncingOnClickListener drops
 * taps that arrive before the previous click has been handled. unbind has nothing to clear because
 * no view is kept in a field.
 */
package com.galtarex.fobd.feature.obdii;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class DataStreamActivity$$ViewBinder<T extends DataStreamActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_top, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button_save, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button_graph, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
