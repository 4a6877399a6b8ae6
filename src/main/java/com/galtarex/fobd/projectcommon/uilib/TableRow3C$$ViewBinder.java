/*
 * Wires TableRow3C's three text fields to the views with ids rowtext1, rowtext2 and rowtext3
 * inside source, which is the row's inflated layout. unbind sets the same three fields back to
 * null.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class TableRow3C$$ViewBinder<T extends TableRow3C> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if an id is missing from source, and castView throws if the view is
    // not a TextView. A layout without all three ids therefore fails at bind time, not at the
    // first setText.
    view = finder.findRequiredView(source, R.id.rowtext1, "field 'rowtext1'");
    target.rowtext1 = finder.castView(view, R.id.rowtext1, "field 'rowtext1'");
    view = finder.findRequiredView(source, R.id.rowtext2, "field 'rowtext2'");
    target.rowtext2 = finder.castView(view, R.id.rowtext2, "field 'rowtext2'");
    view = finder.findRequiredView(source, R.id.rowtext3, "field 'rowtext3'");
    target.rowtext3 = finder.castView(view, R.id.rowtext3, "field 'rowtext3'");
  }

  @Override public void unbind(T target) {
    target.rowtext1 = null;
    target.rowtext2 = null;
    target.rowtext3 = null;
  }
}
