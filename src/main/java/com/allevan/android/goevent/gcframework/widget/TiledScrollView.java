package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A map drawn from tiles, scrolled by dragging and zoomed level by level. Its
 * {@link MarkerSelectionListener} supplies the tiles and sizes. Children are placed by their
 * {@link LayoutParams}: in view pixels (mode 1 and 3) or in marker coordinates (mode 2), which
 * are pixels of zoom level 1 and scroll and zoom with the map.
 */
public class TiledScrollView extends ViewGroup {

	/**
	 * Told of the single taps on the map, in view pixels.
	 */
	public interface ScrollListener {
		void onSingleTap(float x, float y);
	}

	/**
	 * Places a child at (x, y), the point that its gravity names (BOTTOM|CENTER_HORIZONTAL: the
	 * bottom centre). Mode 1 and 3: view pixels; mode 2: marker coordinates.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public int x;
		public int y;
		public int gravity;
		public int mode;

		public LayoutParams(int width, int height, int x, int y, int gravity, int mode) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.gravity = gravity;
			this.mode = mode;
		}

		public LayoutParams(LayoutParams source) {
			this(source.width, source.height, source.x, source.y, source.gravity, source.mode);
		}
	}

	private static final int TILE_CACHE_SIZE = 64;

	private MarkerSelectionListener source;
	private ScrollListener scrollListener;
	private GestureDetector gestureDetector;
	private final Rect tileRect = new Rect();

	private int mapId;
	private boolean modified;
	private int zoomLevel = 1;
	private int offsetX;
	private int offsetY;

	/** Tiles by "level/row/column"; a tile that could not be read is kept as null. */
	private final Map<String, Bitmap> tiles = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > TILE_CACHE_SIZE;
		}
	};

	public TiledScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setGestureListener(new GestureListener(this));
	}

	public final void setGestureListener(GestureListener listener) {
		gestureDetector = new GestureDetector(getContext(), listener);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void setMarkerSelectionListener(MarkerSelectionListener listener) {
		source = listener;
	}

	public void setMapId(int mapId) {
		if (this.mapId != mapId) {
			tiles.clear();
		}
		this.mapId = mapId;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	/** view pixels per marker unit at the current zoom level */
	public float getScale() {
		return 1 << (zoomLevel - 1);
	}

	/** marker coordinates are the pixels of zoom level 1 */
	public float getMarkerScale() {
		return 1f;
	}

	/** the map's own coordinates (annotations) are the pixels of its base level */
	public float getMapScale() {
		return source == null ? 1f : 1 << (Math.max(1, source.getBaseLevel()) - 1);
	}

	public int constrainX(int x) {
		return Math.max(0, Math.min(x, source == null ? 0 : source.getMapWidth(1)));
	}

	public int constrainY(int y) {
		return Math.max(0, Math.min(y, source == null ? 0 : source.getMapHeight(1)));
	}

	public void zoomIn() {
		zoomTo(zoomLevel + 1);
	}

	public void zoomOut() {
		zoomTo(zoomLevel - 1);
	}

	/** Changes the level, keeping the map point at the view's centre in place. */
	private void zoomTo(int level) {
		level = Math.max(1, Math.min(level, source == null ? 1 : source.getBaseLevel()));
		if (level != zoomLevel) {
			float factor = (float) Math.pow(2, level - zoomLevel);
			zoomLevel = level;
			scrollMapTo((int) ((offsetX + getWidth() / 2f) * factor - getWidth() / 2f),
					(int) ((offsetY + getHeight() / 2f) * factor - getHeight() / 2f));
		}
	}

	/** Re-reads the map's sizes from the source and redraws it. */
	public void reload() {
		zoomTo(zoomLevel);
		scrollMapTo(offsetX, offsetY);
	}

	/** Forgets the tiles and goes back to the whole map at level 1. */
	public void reset() {
		tiles.clear();
		zoomLevel = 1;
		scrollMapTo(0, 0);
	}

	final void scrollMap(int dx, int dy) {
		scrollMapTo(offsetX + dx, offsetY + dy);
	}

	private void scrollMapTo(int x, int y) {
		int maxX = source == null ? 0 : source.getMapWidth(zoomLevel) - getWidth();
		int maxY = source == null ? 0 : source.getMapHeight(zoomLevel) - getHeight();
		offsetX = Math.max(0, Math.min(x, maxX));
		offsetY = Math.max(0, Math.min(y, maxY));
		requestLayout();
		invalidate();
	}

	final void onSingleTap(float x, float y) {
		if (scrollListener != null) {
			scrollListener.onSingleTap(x, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (source == null) {
			return;
		}
		canvas.drawColor(source.getBackgroundColor());
		int tileSize = source.getTileSize();
		if (tileSize <= 0) {
			return;
		}
		int lastColumn = Math.min(source.getColumnCount(zoomLevel), (offsetX + getWidth()) / tileSize + 1);
		int lastRow = Math.min(source.getRowCount(zoomLevel), (offsetY + getHeight()) / tileSize + 1);
		for (int row = offsetY / tileSize; row < lastRow; row++) {
			for (int column = offsetX / tileSize; column < lastColumn; column++) {
				String key = String.format(Locale.US, "%d/%d/%d", zoomLevel, row, column);
				if (!tiles.containsKey(key)) {
					tiles.put(key, source.getTileBitmap(row, column, zoomLevel));
				}
				Bitmap tile = tiles.get(key);
				if (tile != null) {
					tileRect.set(column * tileSize - offsetX, row * tileSize - offsetY,
							(column + 1) * tileSize - offsetX, (row + 1) * tileSize - offsetY);
					canvas.drawBitmap(tile, null, tileRect, null);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = lp.x;
			int y = lp.y;
			if (lp.mode == 2) {
				x = (int) (x * getScale()) - offsetX;
				y = (int) (y * getScale()) - offsetY;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			switch (lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL: x -= width / 2; break;
				case Gravity.RIGHT: x -= width; break;
			}
			switch (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL: y -= height / 2; break;
				case Gravity.BOTTOM: y -= height; break;
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, Gravity.NO_GRAVITY, 1);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, Gravity.NO_GRAVITY, 1);
	}
}
