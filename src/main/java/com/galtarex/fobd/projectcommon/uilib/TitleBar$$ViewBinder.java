/*
 * Binds TitleBar's container, back icon, title text and Bluetooth icon from the inflated layout,
 * and sends clicks on the Bluetooth icon to ivBTClicked. unbind clears the four fields but does
 * not remove the click listener from the view.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class TitleBar$$ViewBinder<T extends TitleBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layoutTitleBar, "field 'layoutTitleBar'");
    // layoutTitleBar is declared as a plain View, so it is assigned without a cast.
    target.layoutTitleBar = view;
    view = finder.findRequiredView(source, R.id.ivBack, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.ivBack, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ivBT, "field 'ivBT' and method 'ivBTClicked'");
    target.ivBT = finder.castView(view, R.id.ivBT, "field 'ivBT'");
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a burst of
    // taps leads to a single ivBTClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.ivBTClicked(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.layoutTitleBar = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivBT = null;
  }
}
