/*
 * An ImageView that colours its drawable with a colour filter taken from a ColorStateList, read
 * from the tintColor attribute or passed to setTint. The filter uses the colour for the current
 * drawable state. That colour is reapplied when the state changes, but only for stateful lists.
 */
package com.fentanex.black.wallpapers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Color Tintable Image View
 *
 */

public class TintableImageView extends ImageView {
	private ColorStateList tintList;
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadTint(context, attrs, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadTint(context, attrs, defStyle);
	}

	private void applyTint() {
		if(tintList != null)
			setColorFilter(tintList.getColorForState(getDrawableState(), Color.TRANSPARENT), tintMode);
	}

	private void loadTint(Context context, AttributeSet attrs, int defStyle) {
		try {
			if(context == null)
				return;

			TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);
			int tintResource = a.getResourceId(R.styleable.TintableImageView_tintColor, 0);
			// A colour resource id is resolved through AppCompatResources; otherwise the attribute
			// is read as an inline colour.
			if(tintResource != 0 )
				tintList = AppCompatResources.getColorStateList(context, tintResource);
			else
				tintList = a.getColorStateList(R.styleable.TintableImageView_tintColor);

			a.recycle();
			applyTint();
		}
		catch (Resources.NotFoundException ignored) { }
	}

	public final void setTint(ColorStateList tint, PorterDuff.Mode mode) {
		tintList = tint;
		tintMode = mode;
		if(tintList != null) {
			super.setColorFilter(tintList.getColorForState(getDrawableState(), Color.TRANSPARENT), mode);
			invalidate();
		}
		else {
			super.clearColorFilter();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A non-stateful list gives one colour for every state, so there is nothing to reapply.
		if (tintList != null && tintList.isStateful())
			applyTint();
	}
}
