/*
 * Binds PopWindowActivity's message text, two divider lines, two buttons and button row to views
 * in its content. It also routes taps on the two buttons to button1_clicked and button2_clicked,
 * and unbind drops the six view references.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class PopWindowActivity$$ViewBinder<T extends com.galtarex.fobd.projectcommon.uilib.PopWindowActivity>
implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // view is reused for each lookup, so the same found view both fills the field and receives
        // the listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.message, "field 'message'");
        target.message = finder.castView(view, R.id.message, "field 'message'");
        target.hLine = finder.findRequiredView(source, R.id.hLine, "field 'hLine'");
        target.vLine = finder.findRequiredView(source, R.id.vLine, "field 'vLine'");
        view = (View) finder.findRequiredView(source, R.id.button1, "field 'button1' and method 'button1_clicked'");
        target.button1 = finder.castView(view, R.id.button1, "field 'button1'");
        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a
        // double tap calls button1_clicked once rather than finishing the window twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view){
            target.button1_clicked();
        }
        });
        // The second button gets the same wiring as the first, reporting to button2_clicked.
        view = (View) finder.findRequiredView(source, R.id.button2, "field 'button2' and method 'button2_clicked'");
        target.button2 = finder.castView(view, R.id.button2, "field 'button2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view){
            target.button2_clicked();
        }
        });
        target.buttonLayout = finder.castView((View) finder.findRequiredView(source, R.id.buttonLayout, "field 'buttonLayout'"), R.id.buttonLayout, "field 'buttonLayout'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared here.
        target.message = null;
        target.hLine = null;
        target.vLine = null;
        target.button1 = null;
        target.button2 = null;
        target.buttonLayout = null;
    }
}
