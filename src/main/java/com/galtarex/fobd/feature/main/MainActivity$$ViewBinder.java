/*
 * Connects MainActivity's layout to its fields and click handler. bind looks up each required view
 * by id, stores three of them in the activity's fields and sends clicks from five buttons to
 * onViewClicked. unbind clears those three fields again.
 */
package com.galtarex.fobd.feature.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;

public class MainActivity$$ViewBinder<T extends com.galtarex.fobd.feature.main.MainActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the quoted description if the id is missing from source, so
     * every id here must exist in the layout that MainActivity binds.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.cbtRst, "field 'cbtRst' and method 'onViewClicked'");
        target.cbtRst = finder.castView(view, R.id.cbtRst, "field 'cbtRst'");
        // ButterKnife's DebouncingOnClickListener ignores a click that comes before the previous
        // one has finished, across all views that use it, so a quick double tap opens only one
        // screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.txtWaitConn, "field 'txtWaitConn'");
        target.txtWaitConn = finder.castView(view, R.id.txtWaitConn, "field 'txtWaitConn'");
        view = finder.findRequiredView(source, R.id.btnSkip, "field 'btnSkip'");
        target.btnSkip = finder.castView(view, R.id.btnSkip, "field 'btnSkip'");
        // These four ids only need a click handler, so their views are looked up but not stored.
        view = finder.findRequiredView(source, R.id.cbtObd, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.cbtHud, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.cbtDtc, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.cbtSet, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * Only the stored fields are cleared; the listeners set in bind stay on their views.
     */
    @Override public void unbind(T target) {
        target.cbtRst = null;
        target.txtWaitConn = null;
        target.btnSkip = null;
    }
}
