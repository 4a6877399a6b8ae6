/*
 * Wires the eight OBD-II menu buttons of an OBDIIActivity to its single onViewClicked handler.
 * bind looks up each id in the source, then attaches a ButterKnife DebouncingOnClickListener that
 * forwards the clicked view to the target. Because all eight buttons share one handler, the target
 * tells them apart by view id. No fields are assigned, so there is nothing for unbind to release.
 */
package com.galtarex.fobd.feature.obdii;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class OBDIIActivity$$ViewBinder<T extends OBDIIActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text is used only in the error findRequiredView raises when the layout lacks this
    // id, so every id listed here must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.obd_read_dtc, "method 'onViewClicked'");
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start two
    // requests or two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.obd_erase_dtc, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.obd_read_ds, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.obd_read_ff, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.obd_im_test, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.obd_o2_test, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.obd_read_id, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.obd_monitor, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Left empty because bind sets listeners on the views but stores nothing on the target.
   */
  @Override public void unbind(T target) {
  }
}
