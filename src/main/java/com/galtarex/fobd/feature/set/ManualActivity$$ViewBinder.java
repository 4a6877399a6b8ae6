/*
 * Binds ManualActivity's webView field to the view with id webView, failing at bind time if that
 * view is missing or is not a FitWidthWebView, and sets the field back to null on unbind.
 */
package com.galtarex.fobd.feature.set;

import android.view.View;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.uilib.FitWidthWebView;

public class ManualActivity$$ViewBinder<T extends ManualActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.<FitWidthWebView>castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
