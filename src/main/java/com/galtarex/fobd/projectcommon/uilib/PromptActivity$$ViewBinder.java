/*
 * Binds PromptActivity's public image, prompt text and title fields to their views, and nulls them
 * on unbind.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;

public class PromptActivity$$ViewBinder<T extends com.galtarex.fobd.projectcommon.uilib.PromptActivity>
implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Field names differ from the view ids here: iv maps to ivPrompt and tv to tvPrompt. The
        // quoted field name appears in the failure message.
        target.iv = finder.castView((View) finder.findRequiredView(source, R.id.ivPrompt, "field 'iv'"), R.id.ivPrompt, "field 'iv'");
        target.tv = finder.castView((View) finder.findRequiredView(source, R.id.tvPrompt, "field 'tv'"), R.id.tvPrompt, "field 'tv'");
        target.title = finder.castView((View) finder.findRequiredView(source, R.id.tvTitle, "field 'title'"), R.id.tvTitle, "field 'title'");
    }

    @Override
    public void unbind(T target) {
        target.iv = null;
        target.tv = null;
        target.title = null;
    }
}
