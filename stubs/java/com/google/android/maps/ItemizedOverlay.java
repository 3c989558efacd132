// Stand-in for the Google Maps add-on (not rebuilt): an overlay of markers, one per item.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Bounds the marker so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/** A tap on item index's marker; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		// a per-item marker given without bounds is anchored like the default one
		if (marker.getBounds().isEmpty()) boundCenterBottom(marker);
		return marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	/** The topmost item whose marker bounds hold the tap gets onTap(index). */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			if (markerOf(items.get(i)).getBounds().contains(tap.x - p.x, tap.y - p.y)) return onTap(i);
		}
		return false;
	}
}
