/*
 * Binds InputActivity's message field and its input field, the latter from edtInput, by id. It
 * attaches a click listener on btnConfim that calls button1_clicked. All three lookups are
 * required, so a missing id fails binding. Unbind nulls the two fields but leaves the click
 * listener on the button.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class InputActivity$$ViewBinder<T extends com.galtarex.fobd.projectcommon.uilib.InputActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.message, "field 'message'");
        target.message = finder.castView(view, R.id.message, "field 'message'");
        view = finder.findRequiredView(source, R.id.edtInput, "field 'input'");
        target.input = finder.castView(view, R.id.edtInput, "field 'input'");
        view = finder.findRequiredView(source, R.id.btnConfim, "method 'button1_clicked'");
        // The debouncing listener ignores further clicks until the reset it posts to the view has
        // run, so a fast double tap calls button1_clicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View clicked
            ) {
                target.button1_clicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.message = null;
        target.input = null;
    }
}
