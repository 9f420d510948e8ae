package com.allevan.android.goevent.modules.photos;

/**
 * Tag d'une cellule d'album : le sous-titre est réutilisé d'un bind à l'autre.
 */
final class AlbumCellTag
{
	final StringBuilder subtitle = new StringBuilder();
}
