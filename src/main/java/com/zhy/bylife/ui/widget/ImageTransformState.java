/*
 * Snapshot of an image view's geometry: image, view, clip and draw rectangles, a center point,
 * scale, minimum scale and scale type.
 */
package com.zhy.bylife.ui.widget;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageTransformState {
	RectF imageRect = new RectF();
	RectF viewRect = new RectF();
	RectF clipRect = new RectF();
	RectF drawRect = new RectF();
	PointF center = new PointF();
	float scale;
	float minScale;
	ImageView.ScaleType scaleType;

	public ImageTransformState(RectF imageRect, RectF viewRect,
							   RectF clipRect, RectF drawRect, PointF center, float scale, float minScale,
							   ImageView.ScaleType scaleType) {
		// set copies the values, so later changes to the caller's rects and point do not alter
		// this snapshot.
		this.imageRect.set(imageRect);
		this.viewRect.set(viewRect);
		this.clipRect.set(clipRect);
		this.scale = scale;
		this.scaleType = scaleType;
		this.minScale = minScale;
		this.drawRect.set(drawRect);
		this.center.set(center);
	}
}
