package com.obsatec.android.utils;

/**
 * Callback receiving the directory where a torrent is saved.
 */
public interface IOnTorrentSavePathSelectedListener 
{
	/**Задаёт путь сохранения торрента*/
	void setSavePath(String path);
	
}
