/*
 * Binds TableSelect's icon to ivSelect and its label field tvText to rowtext1 in the inflated
 * layout, and clears both fields on unbind.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class TableSelect$$ViewBinder<T extends TableSelect> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivSelect, "field 'ivSelect'");
    target.ivSelect = finder.castView(view, R.id.ivSelect, "field 'ivSelect'");
    // The field is named tvText but its view id is rowtext1; the quoted field name only appears in
    // error messages.
    view = finder.findRequiredView(source, R.id.rowtext1, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.rowtext1, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.ivSelect = null;
    target.tvText = null;
  }
}
