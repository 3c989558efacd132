// Stand-in for the Google Maps add-on (not rebuilt): a map without tiles that projects points, draws its overlays,
// pans on a drag, passes taps to its overlays and places children at their points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection();
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private ZoomControls zoomControls;
	private float lastX;
	private float lastY;
	private boolean dragged;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return projection;
	}

	/** Degrees of longitude per pixel: a 256 pixel world at zoom 0, doubled per level. */
	private double lonPerPixel() {
		return 360.0 / 256 / (1 << zoom);
	}

	/** Degrees of latitude per pixel: Mercator's scale at the centre's latitude. */
	private double latPerPixel() {
		return lonPerPixel() * Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
	}

	public int getLatitudeSpan() {
		return (int) (getHeight() * latPerPixel() * 1E6);
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() * lonPerPixel() * 1E6);
	}

	/** Shows or hides zoom buttons at the bottom centre. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(v -> controller.setZoom(zoom + 1));
			zoomControls.setOnZoomOutClickListener(v -> controller.setZoom(zoom - 1));
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, LayoutParams.BOTTOM_CENTER));
		}
		if (zoomControls != null) zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	void changed() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** A drag moves the centre; a touch that did not move is a tap for the overlays, topmost first. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			if (!dragged && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return true;
			dragged = true;
			controller.animateTo(projection.fromPixels((int) (getWidth() / 2 - dx), (int) (getHeight() / 2 - dy)));
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(point, this); i--);
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** A child sits at its offset (x, y), in MODE_MAP from its point's pixel, aligned by its alignment. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect frame = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = lp.x;
			int y = lp.y;
			if (child == zoomControls) {
				x = getWidth() / 2;
				y = getHeight();
			} else if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
				Point p = projection.toPixels(lp.point, null);
				x += p.x;
				y += p.y;
			}
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(x, y, x, y), frame);
			child.layout(frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, LayoutParams.TOP_LEFT);
	}

	/** Pixels of this view to points and back, the centre at the view's middle. */
	public class Projection {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) out = new Point();
			out.x = (int) Math.round(getWidth() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / lonPerPixel());
			out.y = (int) Math.round(getHeight() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 / latPerPixel());
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint((int) Math.round(center.getLatitudeE6() + (getHeight() / 2 - y) * latPerPixel() * 1E6),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) * lonPerPixel() * 1E6));
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		/** MODE_MAP: (x, y) is a pixel offset from point's pixel; MODE_VIEW: a pixel position in the view. */
		public int mode;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.mode = point == null ? MODE_VIEW : MODE_MAP;
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
