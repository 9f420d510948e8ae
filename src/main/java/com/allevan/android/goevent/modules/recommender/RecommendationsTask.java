/*
 * Runs in three steps. The constructor takes the application context from the fragment's activity,
 * so the task must be created while the fragment is attached. doInBackground reads every schedule
 * artist once and builds the source list. It then publishes all source names once, which
 * onProgressUpdate hands to the fragment's NamesAnimatedView, and writes the results in one
 * transaction. Only a fully successful run notifies observers and sets the results flag.
 * onPostExecute passes the Boolean to showResults. A Facebook error or any exception yields false.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.FavoritesManager;
import com.allevan.android.goevent.goframework.provider.GoUserDataHelper;
import com.allevan.android.goevent.goframework.provider.RecommendationsContract;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the recommendations off the main thread. The sources are the user's favourite artists
 * and events and, when chosen, the music the user likes on Facebook (Graph "me/music"). Each
 * schedule artist that is not already a favourite is recommended from every source that shares
 * its style, has it in its line-up or names it; an artist the user likes on Facebook is a perfect
 * match. The score is the number of sources. The results replace the user database's
 * Recommendations and the results flag is set.
 */
final class RecommendationsTask extends AsyncTask<Void, String[], Boolean> {

	/**
	 * One thing the recommendations come from. artistIds are the artists it names or lines up;
	 * they are perfect matches when perfect is set.
	 */
	private static final class Source {
		String title;
		String origin;
		/**
		 * id and type are stored as the source's id and type in RecommendationsFroms. The code
		 * uses 2 for an artist and 0 for an event; both stay null for a Facebook like that matches
		 * no artist.
		 */
		Integer id;
		Integer type;
		String style;
		boolean perfect;
		/**
		 * A favourite-artist source leaves this empty, so it matches other artists by style only.
		 */
		final Set<Integer> artistIds = new HashSet<Integer>();
	}

	/**
	 * A schedule artist.
	 */
	private static final class Artist {
		int id;
		String title;
		String photoSuffix;
		String style;
	}

	private final MusicRecommenderLoadingFragment fragment;
	private final Context context;
	private final boolean useFavorites;
	private final boolean useFacebook;

	RecommendationsTask(final MusicRecommenderLoadingFragment fragment, final boolean useFavorites, final boolean useFacebook) {
		this.fragment = fragment;
		// Only the application context is kept for the database, preferences and content resolver
		// used after this point.
		this.context = fragment.getActivity().getApplicationContext();
		this.useFavorites = useFavorites;
		this.useFacebook = useFacebook;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		try {
			final SQLiteDatabase schedule = DatabaseHelper.getInstance(context).getDatabase();
			final List<Artist> artists = new ArrayList<Artist>();
			// The list is reused for favourite matching, Facebook matching and the final write.
			final Cursor cursor = schedule.rawQuery("SELECT _id, title, photo_suffix, style FROM Artists", null);
			while (cursor.moveToNext()) {
				final Artist artist = new Artist();
				artist.id = cursor.getInt(0);
				artist.title = cursor.getString(1);
				artist.photoSuffix = cursor.getString(2);
				artist.style = cursor.getString(3);
				artists.add(artist);
			}
			cursor.close();

			final List<Source> sources = new ArrayList<Source>();
			// With favourites off, the empty list adds no favourite sources and excludes no artist
			// in write.
			final List<Integer> favoriteArtists = useFavorites ? FavoritesManager.getInstance(context).getSpeakerIds() : new ArrayList<Integer>();
			for (Artist artist : artists) {
				if (favoriteArtists.contains(artist.id)) {
					sources.add(newSource(artist.title, "favorite", artist.id, 2, artist.style));
				}
			}
			if (useFavorites) {
				// A favourite event becomes a source only if its row exists. Its line-up is every
				// artist performing in shows whose object_type is 0 and whose object_id is the
				// event id.
				for (Integer eventId : FavoritesManager.getInstance(context).getShowIds()) {
					final String[] args = new String[]{String.valueOf(eventId)};
					final Cursor event = schedule.rawQuery("SELECT title FROM Events WHERE _id = ?", args);
					if (event.moveToFirst()) {
						final Source source = newSource(event.getString(0), "favorite", eventId, 0, null);
						final Cursor lineUp = schedule.rawQuery("SELECT p.artist_id FROM Performances p JOIN Shows s ON s._id = p.show_id " +
								"WHERE s.object_type = 0 AND s.object_id = ?", args);
						while (lineUp.moveToNext()) {
							source.artistIds.add(lineUp.getInt(0));
						}
						lineUp.close();
						sources.add(source);
					}
					event.close();
				}
			}
			if (useFacebook) {
				// executeAndWait blocks this background thread. A Graph error returns false before
				// write, so favourite sources are dropped as well and the old results stay.
				final Response response = new Request(Session.getActiveSession(), "me/music", null, HttpMethod.GET, null).executeAndWait();
				if (response.getError() != null) {
					return false;
				}
				// A missing data array yields no Facebook sources rather than a failure.
				final JSONArray likes = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				for (int i = 0; likes != null && i < likes.length(); i++) {
					final JSONObject like = likes.getJSONObject(i);
					// optString gives "" for a like without a name.
					final Source source = newSource(like.optString("name"), "facebook", null, null, null);
					source.perfect = true;
					// Every artist whose title equals the like ignoring case is added. With
					// several matches, id, type and style keep the last match's values.
					for (Artist artist : artists) {
						if (source.title.equalsIgnoreCase(artist.title)) {
							source.artistIds.add(artist.id);
							source.id = artist.id;
							source.type = 2;
							source.style = artist.style;
						}
					}
					sources.add(source);
				}
			}

			final String[] names = new String[sources.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = sources.get(i).title;
			}
			// All names are published together before the write starts.
			publishProgress(names);

			write(artists, favoriteArtists, sources);
		} catch (Exception e) {
			// An exception inside write leaves the transaction unmarked, so the deletes roll back
			// and the previous results remain.
			return false;
		}
		context.getContentResolver().notifyChange(RecommendationsContract.CONTENT_URI, null);
		context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(PreferenceKeys.getResultsReadyKey(), true).commit();
		return true;
	}

	private static Source newSource(final String title, final String origin, final Integer id, final Integer type, final String style) {
		final Source source = new Source();
		source.title = title;
		source.origin = origin;
		source.id = id;
		source.type = type;
		source.style = style;
		return source;
	}

	private void write(final List<Artist> artists, final List<Integer> favoriteArtists, final List<Source> sources) {
		final SQLiteDatabase db = new GoUserDataHelper(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// Old rows are deleted inside the same transaction as the inserts, so readers never
			// see an empty table after a failure.
			db.delete("RecommendationsFroms", null, null);
			db.delete("Recommendations", null, null);
			for (Artist artist : artists) {
				// A favourite artist is never recommended to the user.
				if (favoriteArtists.contains(artist.id)) {
					continue;
				}
				final String style = artist.style;
				boolean perfect = false;
				final List<Source> froms = new ArrayList<Source>();
				for (Source source : sources) {
					final boolean named = source.artistIds.contains(artist.id);
					// A source matches when it names the artist, or when both styles are non-empty
					// and equal ignoring case. Example: a favourite event that lines up artist 7,
					// plus a favourite "Rock" artist, give a "rock" artist 7 two sources, so its
					// score is 2.
					if (named || (style != null && style.length() > 0 && style.equalsIgnoreCase(source.style))) {
						froms.add(source);
						// Perfect comes only from a named match of a perfect source, never from a
						// style match.
						perfect |= named && source.perfect;
					}
				}
				if (froms.isEmpty()) {
					continue;
				}
				final ContentValues values = new ContentValues();
				values.put("object_id", artist.id);
				values.put("type", 2);
				values.put("title", artist.title);
				values.put("photo_suffix", artist.photoSuffix);
				values.put("score", froms.size());
				values.put("perfect_match", perfect ? 1 : 0);
				db.insert("Recommendations", null, values);
				// One RecommendationsFroms row is written for each matching source, linked by
				// recommended_id and recommended_type 2.
				for (Source source : froms) {
					final ContentValues from = new ContentValues();
					from.put("title", source.title);
					from.put("origin", source.origin);
					from.put("id", source.id);
					from.put("type", source.type);
					from.put("recommended_id", artist.id);
					from.put("recommended_type", 2);
					db.insert("RecommendationsFroms", null, from);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The database is closed after every write, whether it succeeded or not.
			db.close();
		}
	}

	@Override
	protected void onProgressUpdate(final String[]... names) {
		// namesView is null until onCreateView has run; names that arrive before then are dropped,
		// not queued.
		if (fragment.namesView != null) {
			fragment.namesView.setNames(names[0]);
		}
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		// showResults does nothing when the fragment no longer has an activity.
		fragment.showResults(success);
	}
}
