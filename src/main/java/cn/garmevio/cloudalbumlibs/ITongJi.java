package cn.garmevio.cloudalbumlibs;

import android.content.Context;

/** Statistics of the cloud album's photo list and big photo frames, reported by the app. */
public interface ITongJi
{
	void choose(Context context);

	void longPressToChoose(Context context);

	void chooseToDelete(Context context);

	void chooseToMove(Context context);

	void chooseToSave(Context context);

	void renameAlbum(Context context);

	void deleteAlbum(Context context);

	void firstCancelToDeleteAlbum(Context context);

	void confirmDeleteToDeleteAlbum(Context context);

	void secondCancelToDeleteAlbum(Context context);

	void confirmDeleteAlbumReally(Context context);

	void uploadPhoto(Context context);

	void deleteOnBig(Context context);

	void moveOnBig(Context context);

	void saveOnBig(Context context);
}
