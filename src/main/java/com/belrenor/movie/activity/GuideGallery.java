/*
 * Gallery subclass with no added behaviour; its only constructor takes layout attributes, so it is
 * built from XML layouts.
 */
package com.belrenor.movie.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The film screens' gallery of posters and stills.
 */
public class GuideGallery extends Gallery {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
