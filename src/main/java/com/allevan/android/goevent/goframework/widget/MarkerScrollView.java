/*
 * Shows movable pins over a tiled, scrollable map, along with an animated user-position marker, a
 * tappable callout for the selected pin, a zone callout and a delete strip along the top.
 * addMarker builds an ImageView for each MapMarker and keeps only a weak reference to it, while
 * the markers list serves lookups by view or id. A long press switches a pin from map coordinates
 * (layout mode 2) to view coordinates (mode 3) and sets dragging, which makes
 * onInterceptTouchEvent claim the gesture. Moves are then applied in onTouchEvent. On release,
 * placeDraggedMarker converts the pin back to map coordinates before onTouchRelease either deletes
 * the pin or saves its new position. The callouts, user marker and delete strip are created in
 * onFinishInflate.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.SoundEffect;
import com.allevan.android.goevent.gcframework.util.SoundPlayer;
import com.allevan.android.goevent.gcframework.widget.CalloutView;
import com.allevan.android.goevent.gcframework.widget.TiledScrollView;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.provider.MarkersContract;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This class is designed to display map markers, 
 * that can be moved and deleted by drag & drop
 */
public class MarkerScrollView extends TiledScrollView {
	
	/**
	 * Every added pin, in insertion order. getMarkers hands out this live list, and the drag
	 * release restacks pin views using a sorted copy, leaving this list's order alone.
	 */
	private LinkedList<MapMarker> markers;
	
	/**
	 * Pin whose callout is open, or null. It is set only when showCallout finds the pin's view,
	 * and hideCallout clears it.
	 */
	MapMarker selectedMarker;
	
	private CalloutView markerCallout;
	private ImageView userMarkerView;

	private CalloutView zoneCallout;
	
	/**
	 * Drawn by onDraw in content coordinates over the map; while the rectangle is empty, nothing
	 * is drawn.
	 */
	private final Rect highlightRect = new Rect();
	private final Paint highlightPaint = new Paint();
	
	// ----------------------- Drag & drop properties -----------------------
	LinearLayout deleteZone;
	/**
	 * 50dp converted to pixels in the constructor, e.g. 100px at density 2. Added to touchOffset,
	 * it sets how close to the top a drag counts as a drop on the delete strip.
	 */
	private float deleteZoneHeight;
	
	private int level;
	
	/**
	 * Pin being dragged, found by findMarkerByView at the long press; onTouchRelease resets it to
	 * null.
	 */
	MapMarker draggedMarker;
	
	MarkerListener markerListener;
	
	/**
	 * True from a long press on a pin until release. onInterceptTouchEvent returns it, so while it
	 * is set the gesture goes to this view's onTouchEvent instead of to the children.
	 */
	boolean dragging;
	
	/**
	 * Finger position at ACTION_DOWN, recorded before the long press fires, so move deltas are
	 * measured from the original touch.
	 */
	private int downX;
	private int downY;
	
	/**
	 * The pin's view-space position when the drag starts, already raised by touchOffset; each move
	 * adds the finger delta to it.
	 */
	int dragStartX;
	int dragStartY;
	
	public MarkerScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MarkerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		highlightPaint.setColor(ColorResolver.getInstance(getContext()).getColor("black_75"));
		highlightPaint.setStyle(Paint.Style.FILL);
		
		// initialize gesture detector
		setGestureListener(new MarkerGestureListener(this));
		
		// Lets pins and callouts draw outside their own bounds.
		setClipChildren(false);
		
		markers = new LinkedList<MapMarker>();
		deleteZoneHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
	}
	
	/**
	 * Set the level of map. Used only for analytics.
	 * @param level
	 */
	public final void setLevel(final int level) {
		this.level = level;
	}
	
	/**
	 * markerCallout exists only after onFinishInflate has run. This is called before a pin is
	 * added, before a drag starts and on every single tap.
	 */
	public final void hideCallout() {
		markerCallout.setVisibility(View.GONE);
		selectedMarker = null;
	}
	
	/**
	 * Places the callout by copying the pin view's layout params, so the callout shares the pin's
	 * position and mode. If the marker is null or its view is gone, nothing changes and any
	 * earlier selection stays. A click on the user marker is such a case, because that marker is
	 * not in markers.
	 */
	public final void showCallout(MapMarker marker) {
		final View markerView = getMarkerView(marker);

		if (markerView != null) {
			markerCallout.bringToFront();
			markerCallout.setLayoutParams(new LayoutParams((LayoutParams) markerView.getLayoutParams()));
			markerCallout.setTitle(marker.title);
			markerCallout.setVisibility(View.VISIBLE);
			selectedMarker = marker;
		}
	}
	
	public final void setMarkerListener(final MarkerListener markerListener) {
		this.markerListener = markerListener;
	}

	public final ImageView getUserMarkerView() {
		return userMarkerView;
	}
	
	/**
	 * A zero or negative x or y hides the user marker; only a positive pair shows it.
	 */
	public final void setUserMarkerPosition(int x, int y) {
		// Both coordinates must be positive. For example, (0, 120) hides the marker and leaves its
		// old layout position as it was.
		if (x > 0 && y > 0) {
			LayoutParams lp = (LayoutParams) userMarkerView.getLayoutParams();
			
			lp.x = x;
			lp.y = y;

			Drawable drawable = userMarkerView.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				// AnimationDrawable.start is posted instead of being called here, so it runs on a
				// later pass of the UI queue, after the marker has been made visible below.
				post(new AnimationStarter(drawable));
			}
			
			userMarkerView.setVisibility(View.VISIBLE);
			requestLayout();
			invalidate();
		} else {
			userMarkerView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clamps the pin's position with the inherited constrainX and constrainY and writes the
	 * clamped values back into the MapMarker. It then builds the pin's view in mode 2 at that
	 * position and registers it. Always returns true.
	 */
	public final boolean addMarker(final MapMarker marker) {
		hideCallout();
		
		marker.posX = constrainX(marker.posX);
		marker.posY = constrainY(marker.posY);
		
		final ImageView markerView = new ImageView(getContext());
		
		final Resources r = getResources();
		markerView.setImageDrawable(new greendroid.a.a.a_2(r, 
				ColorResolver.getInstance(getContext()).getColor("pinOnMap_background"),
				ColorResolver.getInstance(getContext()).getColor("pinOnMap_border")));
		
		final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, marker.posX, marker.posY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 2);
		
		markerView.setLayoutParams(lp);

		// Both listeners are fields shared by all pins; each finds the pin again from the view it
		// receives.
		markerView.setOnClickListener(clickListener);
		markerView.setOnLongClickListener(longClickListener);

		addView(markerView);
		// Only a weak reference is kept, because the view hierarchy holds the view. Lookups must
		// therefore handle a null view.
		marker.view = new WeakReference<View>(markerView);
		markerView.bringToFront();
	
		markers.add(marker);
		
		return true;
	}

	/**
	 * Display zone callout with marker
	 * @param zonePos used in analytics
	 * @param index used in analytics
	 */
	public final void showZoneCallout(MapMarker marker, final boolean clickable, int zonePos, int index) {
		// Created on the first call and reused afterwards. Unlike markerCallout, it hides the
		// invisible-marker image.
		if (zoneCallout == null) {
			zoneCallout = new CalloutView(getContext());
			zoneCallout.findViewById(R.id.invisible_marker).setVisibility(View.GONE);
			zoneCallout.findViewById(R.id.accessory).setVisibility(View.VISIBLE);
			addView(zoneCallout);
		}
		
		// A null marker hides the zone callout and logs nothing.
		if (marker == null) {
			zoneCallout.setVisibility(View.GONE);
		} else {
			zoneCallout.setTitle(marker.title);
			
			final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, marker.posX, marker.posY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 2);
			zoneCallout.setLayoutParams(lp);
			zoneCallout.bringToFront();
			zoneCallout.setVisibility(View.VISIBLE);
			zoneCallout.setOnClickListener(marker.clickListener);
			// setOnClickListener makes a view clickable, so setClickable must come after it for a
			// false value to take effect.
			zoneCallout.setClickable(clickable);
			
			// The label is level/index/zonePos, e.g. level 1, index 3 and zone 7 give "1/3/7".
			// Locale.US keeps the digits ASCII.
			Analytics.getInstance(getContext()).logEvent("feature_interactivemap", "zone_clic", 
					String.format(Locale.US, "%d/%d/%d", level, index, zonePos));
		}
	}
	
	/**
	 * Shows an edited marker's new title in its open callout.
	 */
	public final void updateMarker(final MapMarker marker) {
		// Only the open callout shows the title, since a pin view shows just its image.
		if (marker == selectedMarker) {
			markerCallout.setTitle(marker.title);
		}
		// Marks the view as changed through the inherited setModified, whether or not the callout
		// was refreshed.
		setModified(true);
	}
	
	/**
	 * Removes a pin from the view and the list only; unlike deleteMarker, it leaves the stored row
	 * alone and logs nothing. A null marker is ignored.
	 */
	public final void removeMarker(final MapMarker marker) {
		if (marker != null) {
			if (marker == selectedMarker) {
				hideCallout();
			}
			
			View markerView = null;
			
			if (marker.view != null) {
				markerView = marker.view.get();
			}
			
			// If the weak reference has been cleared there is no view to detach, but the marker is
			// still dropped from the list.
			if (markerView != null) {
				removeView(markerView);
			}
			markers.remove(marker);
		}
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change what the view searches
	 * and restacks.
	 */
	public final List<MapMarker> getMarkers() {
		return markers;
	}
	
	/**
	 * Scans the list linearly and compares views by identity. Returns null for views that are not
	 * pins, such as the user marker.
	 */
	private MapMarker findMarkerByView(View view) {
		for (MapMarker marker : markers) {
			WeakReference<View> markerView = marker.view;
			if (markerView != null) {
				View v = markerView.get();
				if (view == v) {
					return marker;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the first pin with that id and skips null entries; returns null if none matches.
	 */
	public final MapMarker findMarkerById(long markerId) {
		for (MapMarker marker : markers) {
			if (marker != null && marker.markerId == markerId) {
				return marker;
			}
		}
		
		return null;
	}
	
	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		// The canvas is shifted by the scroll offset, so highlightRect is given in content
		// coordinates and scrolls with the map.
		canvas.translate(-getOffsetX(), -getOffsetY());
		
		if (!highlightRect.isEmpty()) {
			canvas.drawRect(highlightRect, highlightPaint);
		}

		canvas.restore();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Each overlay is built only while its field is still null, so a repeated call adds no
		// duplicates.
		if (userMarkerView == null) {
			userMarkerView = new ImageView(getContext());
		
			// Mode 2 at 0,0 with centred gravity; setUserMarkerPosition later overwrites x and y.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT, 0, 0, Gravity.CENTER, 2);
			
			userMarkerView.setLayoutParams(lp);
			
			// add a clickListener to the marker
			userMarkerView.setOnClickListener(clickListener);
			
			Drawable[] frames = {
				ImageLoader.getInstance(getContext()).getDrawable("ic_map_user_marker_0"),
				ImageLoader.getInstance(getContext()).getDrawable("ic_map_user_marker_1"),
				ImageLoader.getInstance(getContext()).getDrawable("ic_map_user_marker_2"),
				ImageLoader.getInstance(getContext()).getDrawable("ic_map_user_marker_3")
			};
			
			// this is an animation drawable
			Drawable drawable = AppUtils.getAnimationDrawable(frames, frames.length);
			
			userMarkerView.setImageDrawable(drawable);
			
			// Stays hidden until setUserMarkerPosition gets a positive position.
			userMarkerView.setVisibility(View.GONE);
			
			addView(userMarkerView);
						
			userMarkerView.bringToFront();
		}
		
		if (deleteZone == null) {
			deleteZone = new LinearLayout(getContext());
			deleteZone.setBackgroundColor(ColorResolver.getInstance(getContext()).getColor("mapDeleteZone_disabled"));
			// A full-width strip deleteZoneHeight pixels tall at the top, using layout mode 1
			// where the pins use mode 2.
			final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) deleteZoneHeight, 
					0, 0, Gravity.TOP, 1);
			
			deleteZone.setLayoutParams(lp);
			deleteZone.setOrientation(LinearLayout.HORIZONTAL);
			deleteZone.setGravity(Gravity.CENTER);
			
			ImageView trashIcon = new ImageView(getContext());
			trashIcon.setImageDrawable(ImageLoader.getInstance(getContext()).getDrawable("delete"));
			deleteZone.addView(trashIcon);
			
			TextView dropToDelete = new TextView(getContext());
			dropToDelete.setText(StringResources.getInstance(getContext()).getString(102));
			dropToDelete.setTextColor(Color.WHITE);
			dropToDelete.setTextSize(18);
			dropToDelete.setGravity(Gravity.CENTER);
			deleteZone.addView(dropToDelete);
			
			// Stays hidden until a long press starts a drag.
			deleteZone.setVisibility(View.GONE);
			addView(deleteZone);
			deleteZone.bringToFront();
		}
		
		if (markerCallout == null) {
			markerCallout = new CalloutView(getContext());
			
			final ImageView invisibleMarker = (ImageView) markerCallout.findViewById(R.id.invisible_marker);
			invisibleMarker.setImageDrawable(ImageLoader.getInstance(getContext()).getDrawable("map_pin_holed"));
			
			markerCallout.findViewById(R.id.accessory).setVisibility(View.VISIBLE);
			
			markerCallout.setVisibility(View.GONE);
			// Passes the selected pin to the listener; does nothing if either of them is unset.
			markerCallout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (selectedMarker != null && markerListener != null) {
						markerListener.onMarkerAction(selectedMarker);
					}
				}
			});
			
			addView(markerCallout);
		}
	}

	/**
	 * 30dp rounded to whole pixels, e.g. at density 2, (int)(60 + 0.5) = 60. Field initializers
	 * run after the superclass constructor, so getContext already works here. A dragged pin is
	 * lifted this far above the finger, the offset is added back when the pin is placed, and it
	 * widens the delete threshold.
	 */
	int touchOffset = (int) (30*getContext().getResources().getDisplayMetrics().density+0.5f);
	/**
	 * Only pins in mode 2 start a drag. Returning true consumes the long press, so no click
	 * follows it.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			hideCallout();
			LayoutParams lp = (LayoutParams) v.getLayoutParams();
			
			if (lp.mode == 2) {
				// Converts the pin from map to view coordinates, e.g. x 300 at scale 2 with offset
				// 100 gives 500. y is also raised by touchOffset so the pin sits above the finger.
				dragStartX = (int) (lp.x * getScale() - getOffsetX());
				dragStartY = (int) (lp.y * getScale() - getOffsetY() - touchOffset);
				
				// In mode 3, lp.x and lp.y are read as view coordinates while the drag lasts.
				lp.mode = 3;
				lp.x = dragStartX;
				lp.y = dragStartY;
				
				draggedMarker = findMarkerByView(v);
				dragging = true;
				
				// The strip starts in its untargeted colour and fades in. The pin is then raised
				// above the strip.
				deleteZone.setBackgroundColor(ColorResolver.getInstance(getContext()).getColor("mapDeleteZone_disabled"));
				
				deleteZone.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
				deleteZone.startAnimation(anim);
				deleteZone.bringToFront();
				v.bringToFront();
				
				requestLayout();
								
				// play "Pin up" sound
				SoundPlayer.play(getContext(), SoundEffect.PinUp);
			}
			return true;
		}
	};
	
	/**
	 * Shared by every pin and by the user marker. For the user marker, findMarkerByView gives null
	 * and showCallout does nothing.
	 */
	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final MapMarker marker = findMarkerByView(v);

			showCallout(marker);
		}
	};
	
	/**
	 * Records the down position for drag deltas and finishes a drag on release. Returning dragging
	 * lets children handle touches until a long press starts a drag, after which the remaining
	 * events go to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// placeDraggedMarker must run before onTouchRelease: it converts the layout params
				// back to map coordinates, which onTouchRelease then clamps and saves.
				placeDraggedMarker(); 
			}
			onTouchRelease(event);
			break;
			
		case MotionEvent.ACTION_DOWN:
			downX =  (int) event.getX();
			downY =  (int) event.getY();
			break;
			
		case MotionEvent.ACTION_MOVE:
		default:
			break;
		}

		return dragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// While dragging, this consumes every event; otherwise it leaves handling to the
		// superclass.
		if (dragging) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					placeDraggedMarker(); 
				}
				onTouchRelease(event);
				break;
				
			case MotionEvent.ACTION_DOWN:
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (draggedMarker != null) {
					// A finger at or above deleteZoneHeight + touchOffset, e.g. 100 + 60 = 160px
					// at density 2, turns the strip to its targeted colour. The same test decides
					// deletion on release.
					if (event.getY() <= deleteZoneHeight + touchOffset) {
						deleteZone.setBackgroundColor(ColorResolver.getInstance(getContext()).getColor("mapDeleteZone_selected"));
					} else {
						deleteZone.setBackgroundColor(ColorResolver.getInstance(getContext()).getColor("mapDeleteZone_disabled"));
					}
					View v = getMarkerView(draggedMarker);
					if (v != null) {
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						
						// Follows the finger: the start position plus the movement since
						// ACTION_DOWN. For example, start 500 with the finger moved from 200 to
						// 240 gives 540.
						lp.x =(int) (dragStartX + event.getX() - downX);
						lp.y =(int) (dragStartY + event.getY()- downY);
						
						// Bounds the view position. x stays between half the pin width and the
						// view width minus that half. y stays between the pin height minus
						// touchOffset and the view height minus touchOffset.
						lp.x = AppUtils.constrain(lp.x, v.getWidth()/2, getWidth() - v.getWidth()/2);
						lp.y = AppUtils.constrain(lp.y, v.getHeight() - touchOffset, getHeight() - touchOffset);
						
						requestLayout();
					}
				}
				break;
				
			default:
				break;
			}
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}
	 
		return result;
	}

	/**
	 * Ends a drag. A release inside the delete threshold removes the pin from the view and the
	 * list and deletes its provider row. Otherwise the position, already back in map coordinates,
	 * is clamped and written to the MapMarker. The strip is then hidden and the drag state
	 * cleared.
	 */
	private void onTouchRelease(MotionEvent event) {
		if (dragging && draggedMarker != null && draggedMarker.view != null) {
			View markerView = getMarkerView(draggedMarker);
			if (markerView != null) {
				final LayoutParams lp = (LayoutParams) markerView.getLayoutParams();
				if (event.getY() <= deleteZoneHeight + touchOffset) {
					deleteMarker(draggedMarker);
				} else {
					lp.x = constrainX(lp.x);
					lp.y = constrainY(lp.y);
					
					draggedMarker.posX = lp.x;
					draggedMarker.posY = lp.y;

				}
				
				// должен вызываться, что бы z-index пинов зависели от позиции Y
				LinkedList<MapMarker> markersCopy = (LinkedList<MapMarker>) markers.clone();
				// Sorting a copy keeps the markers list in insertion order. Bringing views to the
				// front in ascending posY leaves pins lower on the map drawn over higher ones.
				Collections.sort(markersCopy, new MarkerYComparator());
				for (MapMarker marker : markersCopy) {
					View v = getMarkerView(marker);
					if (v != null) {
						v.bringToFront();
					}
				}
				
				deleteZone.setVisibility(View.GONE);
				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
				deleteZone.startAnimation(anim);
				deleteZone.bringToFront();

				// play "Pin down" sound
				SoundPlayer.play(getContext(), SoundEffect.PinDrop);
			}
			dragging = false;
			draggedMarker = null;
		}
	}
	
	/**
	 * Reverses the long-press conversion, from view to map coordinates, adding touchOffset back
	 * before dividing. For example, x 540 with offset 100 at scale 2 gives (100 + 540) / 2 = 320.
	 * Mode 2 makes the pin track the map again.
	 */
	private void placeDraggedMarker() {
		if (draggedMarker != null) {
			View v = getMarkerView(draggedMarker);
			if (v != null) {
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				lp.x = (int) ((getOffsetX() + lp.x) / getScale());
				lp.y = (int) ((getOffsetY() + lp.y + touchOffset) / getScale());
				
				lp.mode = 2;
				
				requestLayout();
				invalidate();
			}
		}
	}
		
	/**
	 * Returns null for a null marker, for a marker never added and for one whose view reference
	 * has been cleared.
	 */
	private static View getMarkerView(MapMarker marker) {
		if (marker != null && marker.view != null) {
			return marker.view.get();
		} else {
			return null;
		}
	}

	/**
	 * Unlike removeMarker, this also deletes the stored row and logs the deletion; an unknown id
	 * does nothing.
	 */
	public final void removeMarkerById(long id) {
		final MapMarker marker = findMarkerById(id);
		if (marker != null)
			deleteMarker(marker);
	}

	/**
	 * Detaches the pin first, then deletes the provider row whose _id equals the marker's id, then
	 * logs a delete event with the current level.
	 */
	private void deleteMarker(MapMarker marker) {
		removeMarker(marker);
		getContext().getContentResolver().delete(MarkersContract.CONTENT_URI, "_id=?", new String[] {
			Long.toString(marker.markerId)
		});
		
		logPinEvent(false);
	}
	
	/**
	 * The label is the level as a string, e.g. level 2 gives "2".
	 */
	public final void logPinEvent(boolean isCreate) {
		Analytics.getInstance(getContext()).logEvent("user_map_pin", isCreate? "create": "delete", Integer.toString(level));
	}
}
