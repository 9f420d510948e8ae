/*
 * Shows the album list through a CursorLoader over the albums provider and runs a background sync
 * through AlbumsService. The sync callbacks inherited from SyncFragment switch the StatefulView
 * between the loading, error, empty and content states. onSyncFinished restarts the loader so that
 * rows written by the sync are read again. The loadRequested flag records that a load followed a
 * successful sync, so later syncs do not hide a list already on screen. Tapping an album copies
 * its row into a bundle and opens AlbumPhotosFragment.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.SyncFragment;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.provider.AlbumsContentProvider;
import com.allevan.android.livewire.R;

public class AlbumsFragment extends SyncFragment implements
	LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
	/**
	 * Built again in each onCreateView and not cleared by onDestroyView, so loader callbacks that
	 * arrive while there is no view still reach it.
	 */
	private AlbumsAdapter adapter;
	private ListView listView;
	private StatefulView statefulView;
	
	/**
	 * Set only when a loader restart follows a successful sync, and cleared on a sync error so
	 * that the next sync shows the loading state again.
	 */
	private boolean loadRequested = false;
	
	@Override
	/**
	 * Chemin de la page pour les statistiques.
	 */
	public final String getMetricsViewName()
	{
		return "/media/albums";
	}
	
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
	{
		// The views are null between onDestroyView and the next onCreateView, so state changes are
		// skipped then, while the adapter still receives the cursor.
		if (this.statefulView != null && this.listView != null)
		{
			// A null cursor and an empty one both lead to the empty state.
			if (cursor == null || cursor.getCount() == 0)
			{
				this.statefulView.setState(StatefulView.STATE_EMPTY);
				this.listView.setVisibility(View.GONE);
			}
			else
			{
				this.statefulView.setState(StatefulView.STATE_CONTENT);
				this.listView.setVisibility(View.VISIBLE);
			}
		}
		if (this.adapter != null)
		{
			// swapCursor leaves closing the old cursor to the loader that owns it.
			this.adapter.swapCursor(cursor);
		}
	}
	
	@Override
	/**
	 * Crée la vue. Instantie l'adapter et le ListView, utilise un layout custom.
	 */
	public View onCreateView(final LayoutInflater inflater,
		final ViewGroup container, final Bundle savedInstanceState)
	{
		final StringResources s = StringResources.getInstance(getActivity()
			.getApplicationContext());
		
		final View v =
			this.inflateView(inflater, R.layout.go_list_with_refresh, container);
		
		this.adapter = new AlbumsAdapter(this, this.getActivity());
		this.listView = (ListView) v.findViewById(android.R.id.list);
		ColorResolver.getInstance(this.getActivity().getApplicationContext()).applyTo(
			this.listView);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		
		// Définit les messages d'erreurs et les différents états.
		this.statefulView = (StatefulView) v.findViewById(R.id.stateful_view);
		this.statefulView.setErrorTitle(s.getString(110));
		this.statefulView.setErrorMessage(s.getString(112));
		this.statefulView.setLoadingMessage(s.getString(50702));
		this.statefulView.setEmptyMessage(s.getString(50705));
		
		this.statefulView.setEmptyImage("design_general_empty");
		// Loading stays shown until a loader or sync callback changes it.
		this.statefulView.setState(StatefulView.STATE_LOADING);
		
		return v;
	}
	
	@Override
	protected final boolean shouldRetainInstance()
	{
		return true;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cleared because the retained fragment outlives its views; the null checks in the loader
		// and sync callbacks depend on this.
		this.listView = null;
		this.statefulView = null;
	}
	
	@Override
	protected final void onSyncStarted(final boolean showMessages,
		final Bundle result)
	{
		super.onSyncStarted(showMessages, result);
		
		// Only the first sync, or a sync after an error, shows the loading state and hides the
		// list; once a load has been requested, the current list stays visible during refreshes.
		if (!this.loadRequested && showMessages && this.statefulView != null
			&& this.listView != null)
		{
			this.statefulView.setState(StatefulView.STATE_LOADING);
			this.listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected final void onSyncFinished(final boolean showMessages,
		final Bundle result)
	{
		super.onSyncFinished(showMessages, result);
		
		if (showMessages && this.getActivity() != null)
		{
			this.loadRequested = true;
			// restartLoader rather than initLoader, so each completed sync queries the provider
			// again instead of reusing the existing cursor for loader 257.
			this.getActivity().getLoaderManager()
				.restartLoader(257, Bundle.EMPTY, this);
		}
	}
	
	@Override
	protected final void onSyncError(final boolean showMessages,
		final Bundle result)
	{
		super.onSyncError(showMessages, result);
		
		if (showMessages && this.statefulView != null && this.listView != null)
		{
			this.loadRequested = false;
			this.listView.setVisibility(View.GONE);
			this.statefulView.setState(StatefulView.STATE_ERROR);
		}
	}
	
	@Override
	/**
	 * Ouvre un album. On passe toutes les infos requises 
	 * dans le bundle. 
	 */
	public void onItemClick(final AdapterView<?> parent, final View view,
		final int position, final long id)
	{
		final Cursor c = this.adapter.getCursor();
		// The adapter's cursor is moved to the tapped row. Column 0 goes under the ALBUM_ID key,
		// column 1 under ALBUM_GOEVENT_ID and column 2 under the title key.
		c.moveToPosition(position);
		
		final String albumTitle = c.getString(2);
		
		final Bundle bundle = new Bundle();
		
		bundle.putString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumTitle);
		bundle.putInt("com.allevan.android.goevent.extra.ALBUM_ID", c.getInt(0));
		bundle.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", c.getString(1));
		// Any non-zero value in column 7 becomes true.
		bundle.putBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD",
			c.getInt(7) != 0);
		
		SyncFragment.showFragment(this, AlbumPhotosFragment.class, bundle);
	}
	
	@Override
	protected final Intent getSyncIntent()
	{
		return new Intent(this.getActivity().getApplicationContext(),
			AlbumsService.class);
	}
	
	@Override
	protected final boolean isSyncEnabled()
	{
		return true;
	}
	
	@Override
	/**
	 * Charge les albums
	 */
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
	{
		// Rows come back ordered by sort_order, the element position that AlbumXmlParser stored,
		// so the list follows the order of the source XML.
		return new CursorLoader(this.getActivity(),
			AlbumsContentProvider.ALBUM_CONTENT_URI, AlbumsQuery.PROJECTION, null, null,
			"sort_order ASC");
	}
	
	@Override
	public void onLoaderReset(final Loader<Cursor> loader)
	{
		if (this.adapter != null)
		{
			// Releases the adapter's reference to the cursor the loader is about to close.
			this.adapter.swapCursor(null);
		}
	}
}
