package com.allevan.android.goevent.gcframework.widget;

import android.graphics.Bitmap;

/**
 * The source of a {@link TiledScrollView}'s map: its tiles, sizes and background colour. Zoom
 * levels run from 1 (the smallest) to the base level (the map's full size).
 */
public interface MarkerSelectionListener {

	/** the tile of the given level, or null when it cannot be read */
	Bitmap getTileBitmap(int row, int column, int zoomLevel);

	int getBaseLevel();

	int getColumnCount(int zoomLevel);

	int getRowCount(int zoomLevel);

	int getBackgroundColor();

	int getTileSize();

	int getMapWidth(int zoomLevel);

	int getMapHeight(int zoomLevel);
}
