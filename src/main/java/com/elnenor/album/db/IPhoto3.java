package com.elnenor.album.db;

import java.util.List;

/**
 * Photo-table operations beyond IBase3.
 */
public interface IPhoto3
{
	/** Every saved photo, newest first. */
	List<Photo> getUsrIdAllPhotos(String userid);

	/** Deletes the photos with these ids. */
	void deletePhotos(List<String> ids);
}
