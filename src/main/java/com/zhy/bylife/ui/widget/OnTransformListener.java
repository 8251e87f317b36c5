package com.zhy.bylife.ui.widget;

/**
 * Receives an x, y pair and a scale factor for each transform update.
 */
interface OnTransformListener {
	void onTransform(float x, float y, float scale);
}
