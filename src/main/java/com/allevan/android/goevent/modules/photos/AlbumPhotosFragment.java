/*
 * Shows the photos of one album, kept in step with the server by a retained sync fragment. A sync
 * runs AlbumsService; its start shows the loading state, its end restarts loader 0 on the album's
 * photos, and its failure shows the error state. onLoadFinished then picks the empty or content
 * state and swaps the cursor into the adapter. A tap opens PhotoPagerFragment at that position.
 * When the album allows uploads, a menu action picks a gallery image, resolves its path and starts
 * PhotoSendActivity.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.SyncFragment;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.provider.PhotosContentProvider;
import com.allevan.android.livewire.R;

/**
 * Les photos d'un album, synchronisées depuis le serveur. Un tap ouvre la
 * photo dans PhotoPagerFragment ; si l'album l'accepte, le menu permet d'y
 * envoyer une photo.
 */
public class AlbumPhotosFragment extends SyncFragment implements
	LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
	/**
	 * Request code of the gallery pick, matched again in onActivityResult.
	 */
	private static final int PICK_PHOTO = 1;
	
	private AlbumPhotosAdapter adapter;
	private ListView listView;
	private StatefulView statefulView;
	
	/**
	 * Set after a finished sync starts the loader and cleared after an error; while it is set, a
	 * new sync start leaves the shown photos in place instead of switching back to loading.
	 */
	private boolean loadRequested = false;
	
	private int getAlbumId()
	{
		// Falls back to -1 when the argument is missing, and that value goes unchanged to the
		// service and the provider query.
		return this.getArguments().getInt("com.allevan.android.goevent.extra.ALBUM_ID", -1);
	}
	
	@Override
	/**
	 * Chemin de la page pour les statistiques.
	 */
	public final String getMetricsViewName()
	{
		// An ALBUM_GOEVENT_ID of "abc" gives "/media/album/abc".
		return "/media/album/"
			+ this.getArguments().getString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID");
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this flag no menu is created, so the upload action and the gallery pick can't be
		// reached.
		this.setHasOptionsMenu(this.getArguments().getBoolean(
			"com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD", false));
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
		final ViewGroup container, final Bundle savedInstanceState)
	{
		final StringResources s = StringResources.getInstance(getActivity()
			.getApplicationContext());
		
		this.getActivity().setTitle(this.getArguments().getString(
			"com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE"));
		
		final View v =
			this.inflateView(inflater, R.layout.go_list_with_refresh, container);
		
		// Each new view gets an empty adapter, and rows appear only once onLoadFinished swaps a
		// cursor in.
		this.adapter = new AlbumPhotosAdapter(this.getActivity());
		this.listView = (ListView) v.findViewById(android.R.id.list);
		ColorResolver.getInstance(this.getActivity().getApplicationContext()).applyTo(
			this.listView);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		
		this.statefulView = (StatefulView) v.findViewById(R.id.stateful_view);
		this.statefulView.setErrorTitle(s.getString(110));
		this.statefulView.setErrorMessage(s.getString(112));
		this.statefulView.setLoadingMessage(s.getString(50702));
		this.statefulView.setEmptyMessage(s.getString(50705));
		this.statefulView.setEmptyImage("design_general_empty");
		// The screen stays in loading until a load or a sync error replaces this state.
		this.statefulView.setState(StatefulView.STATE_LOADING);
		
		return v;
	}
	
	@Override
	protected final boolean shouldRetainInstance()
	{
		// The instance outlives configuration changes, so loadRequested keeps its value while the
		// views are rebuilt.
		return true;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// These views are dropped because the retained fragment outlives them; the sync and loader
		// callbacks check them for null before touching them.
		this.listView = null;
		this.statefulView = null;
	}
	
	@Override
	protected final void onSyncStarted(final boolean showMessages,
		final Bundle result)
	{
		super.onSyncStarted(showMessages, result);
		
		// For example, the first sync that shows messages hides the list behind the loading state,
		// but a sync that starts after a load has been requested does not.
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
		
		// The loader is restarted only while the fragment is attached, so the rows just synced are
		// queried again.
		if (showMessages && this.getActivity() != null)
		{
			this.loadRequested = true;
			this.getLoaderManager().restartLoader(0, Bundle.EMPTY, this);
		}
	}
	
	@Override
	protected final void onSyncError(final boolean showMessages,
		final Bundle result)
	{
		super.onSyncError(showMessages, result);
		
		if (showMessages && this.statefulView != null && this.listView != null)
		{
			// Clearing the flag lets the next sync start show the loading state again.
			this.loadRequested = false;
			this.listView.setVisibility(View.GONE);
			this.statefulView.setState(StatefulView.STATE_ERROR);
		}
	}
	
	@Override
	protected final Intent getSyncIntent()
	{
		return new Intent(this.getActivity().getApplicationContext(), AlbumsService.class)
			.putExtra("com.allevan.android.goevent.extra.ALBUM_ID", this.getAlbumId())
			.putExtra("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID",
				this.getArguments().getString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"));
	}
	
	@Override
	protected final boolean isSyncEnabled()
	{
		return true;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
	{
		// Rows are sorted by sort_order ascending, and the order of PhotosQuery.PROJECTION must
		// match the column positions the adapter reads.
		return new CursorLoader(this.getActivity(),
			PhotosContentProvider.getOnePhotoContentUri(this.getAlbumId()),
			PhotosQuery.PROJECTION, null, null, "sort_order ASC");
	}
	
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
	{
		if (this.statefulView != null && this.listView != null)
		{
			// A null cursor or one with zero rows gives the empty state with the list hidden.
			final boolean empty = cursor == null || cursor.getCount() == 0;
			this.statefulView.setState(empty ? StatefulView.STATE_EMPTY : StatefulView.STATE_CONTENT);
			this.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		// The swap runs even when the views are gone; the old cursor is returned rather than
		// closed, since the loader owns it.
		this.adapter.swapCursor(cursor);
	}
	
	@Override
	public void onLoaderReset(final Loader<Cursor> loader)
	{
		// Drops the adapter's reference before the loader closes the cursor.
		this.adapter.swapCursor(null);
	}
	
	/**
	 * Ouvre la photo touchée dans le pager.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
		final int position, final long id)
	{
		final Bundle bundle = new Bundle();
		bundle.putInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", this.getAlbumId());
		// The list position equals the cursor row, because the adapter has one row per cursor row.
		bundle.putInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION", position);
		bundle.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID",
			this.getArguments().getString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"));
		
		SyncFragment.showFragment(this, PhotoPagerFragment.class, bundle);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		menu.add(Menu.NONE, R.id.photo_upload, Menu.NONE, R.string.photo_upload)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	/**
	 * Envoi d'une photo : on la choisit d'abord dans la galerie.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == R.id.photo_upload)
		{
			// The picked image comes back to onActivityResult under PICK_PHOTO.
			this.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
				.setType("image/*"), PICK_PHOTO);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
		final Intent data)
	{
		// Cancelled picks, and results that carry no URI, are ignored.
		if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK
			&& data != null && data.getData() != null)
		{
			this.startActivity(new Intent(this.getActivity(), PhotoSendActivity.class)
				.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", this.getAlbumId())
				.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH",
					this.getPath(data.getData()))
				.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", true));
		}
	}
	
	/**
	 * Chemin local de la photo choisie.
	 */
	private String getPath(final Uri uri)
	{
		String path = uri.getPath();
		if (!"file".equals(uri.getScheme()))
		{
			final Cursor c = this.getActivity().getContentResolver().query(uri,
				new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
			if (c != null)
			{
				if (c.moveToFirst())
				{
					// If the query returns null or no row, the path stays uri.getPath().
					path = c.getString(0);
				}
				// The cursor is closed whether or not it had a row.
				c.close();
			}
		}
		return path;
	}
}
