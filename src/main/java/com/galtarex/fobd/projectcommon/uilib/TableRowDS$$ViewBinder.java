/*
 * Binds TableRowDS's three text columns and its selection icon to the ids rowtext1 to rowtext3 and
 * ivSelect in the row's inflated layout. unbind sets all four fields back to null.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class TableRowDS$$ViewBinder<T extends TableRowDS> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rowtext1, "field 'rowtext1'");
    target.rowtext1 = finder.castView(view, R.id.rowtext1, "field 'rowtext1'");
    view = finder.findRequiredView(source, R.id.rowtext2, "field 'rowtext2'");
    target.rowtext2 = finder.castView(view, R.id.rowtext2, "field 'rowtext2'");
    view = finder.findRequiredView(source, R.id.rowtext3, "field 'rowtext3'");
    target.rowtext3 = finder.castView(view, R.id.rowtext3, "field 'rowtext3'");
    // ivSelect must be an ImageView or castView throws. findRequiredView throws in the same way if
    // any of the four ids is absent.
    view = finder.findRequiredView(source, R.id.ivSelect, "field 'ivSelect'");
    target.ivSelect = finder.castView(view, R.id.ivSelect, "field 'ivSelect'");
  }

  /**
   * After this the row's setters would dereference null fields, so the row must not be updated
   * once unbound.
   */
  @Override public void unbind(T target) {
    target.rowtext1 = null;
    target.rowtext2 = null;
    target.rowtext3 = null;
    target.ivSelect = null;
  }
}
