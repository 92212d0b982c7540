package com.obsatec.android.utils;

/**
 * Callback receiving the path of the chosen torrent file.
 */
public interface IOnTorrentFileSelectedListener 
{
	/**Вызывается после выбора файла*/
	void onTorrentFileSelected(String path);
}
