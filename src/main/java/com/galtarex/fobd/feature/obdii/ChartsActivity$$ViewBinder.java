/*
 * Binds ChartsActivity's ll and tb fields to the views with ids layout and titleBar, and nulls
 * both in unbind. findRequiredView is used, so a layout lacking either id fails during bind
 * instead of leaving a null field.
 */
package com.galtarex.fobd.feature.obdii;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.uilib.TitleBar;

public class ChartsActivity$$ViewBinder<T extends ChartsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout, "field 'll'");
    target.ll = (LinearLayout) finder.castView(view, R.id.layout, "field 'll'");
    view = finder.findRequiredView(source, R.id.titleBar, "field 'tb'");
    target.tb = (TitleBar) finder.castView(view, R.id.titleBar, "field 'tb'");
  }

  @Override public void unbind(T target) {
    target.ll = null;
    target.tb = null;
  }
}
