/*
 * Assigns UnitsActivity's spinners mSelFCC, mSelTemp and mSelSpeed from the views with ids selFCC,
 * selTemp and selSpeed, failing at bind time if any view is missing or not a Spinner. unbind sets
 * all three back to null so the activity holds no view references afterwards.
 */
package com.galtarex.fobd.feature.set;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class UnitsActivity$$ViewBinder<T extends UnitsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selFCC, "field 'mSelFCC'");
    target.mSelFCC = finder.<Spinner>castView(view, R.id.selFCC, "field 'mSelFCC'");
    view = finder.findRequiredView(source, R.id.selTemp, "field 'mSelTemp'");
    target.mSelTemp = finder.<Spinner>castView(view, R.id.selTemp, "field 'mSelTemp'");
    view = finder.findRequiredView(source, R.id.selSpeed, "field 'mSelSpeed'");
    target.mSelSpeed = finder.<Spinner>castView(view, R.id.selSpeed, "field 'mSelSpeed'");
  }

  @Override public void unbind(T target) {
    target.mSelFCC = null;
    target.mSelTemp = null;
    target.mSelSpeed = null;
  }
}
