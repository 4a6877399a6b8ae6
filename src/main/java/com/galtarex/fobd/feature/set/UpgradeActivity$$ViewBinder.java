/*
 * Connects UpgradeActivity's two version rows, its upgrade button and its info text to the views
 * with the matching ids. A missing view makes the lookup fail. The upgrade button gets a debounced
 * click handler that calls onViewClicked. unbind clears the four fields, so the activity no longer
 * keeps the views after teardown.
 */
package com.galtarex.fobd.feature.set;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.uilib.TableRow2C;

public class UpgradeActivity$$ViewBinder<T extends UpgradeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.trCurrentVersion, "field 'trCurrentVersion'");
        target. trCurrentVersion = finder.castView(view, R.id.trCurrentVersion, "field 'trCurrentVersion'");

        view = finder.findRequiredView(source, R.id.trNewestVersion, "field 'trNewestVersion'");
        target. trNewestVersion = finder.castView(view, R.id.trNewestVersion, "field 'trNewestVersion'");

        // The button is looked up once, then used both for the field and as the view that gets the
        // click listener.
        view = finder.findRequiredView(source, R.id.btnUpgrade, "field 'btnUpgrade' and method 'onViewClicked'");
        target.btnUpgrade = finder.castView(view, R.id.btnUpgrade, "field 'btnUpgrade'");
        // Rapid repeat taps are dropped here; onViewClicked adds its own guard based on the
        // button's visibility.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.onViewClicked();
            }
        });

        view = finder.findRequiredView(source, R.id.tvUpgradeInfo, "field 'tvUpgradeInfo'");
        target.tvUpgradeInfo = finder.castView(view, R.id.tvUpgradeInfo, "field 'tvUpgradeInfo'");
    }

    @Override
    public void unbind(T target) {
        // Clears the fields set in bind so the views can be released.
        target. trCurrentVersion = null;
        target. trNewestVersion = null;
        target.btnUpgrade = null;
        target.tvUpgradeInfo = null;
    }
}
