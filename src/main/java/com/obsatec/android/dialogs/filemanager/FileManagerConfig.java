/*
 * A Serializable value passed to the file picker that sets its start folder, title, highlighted
 * extensions and mode.
 */
package com.obsatec.android.dialogs.filemanager;

import java.io.Serializable;
import java.util.List;

/**
 * What the file picker shows: the folder it starts in (null: the first storage), its title, the
 * file extensions it offers (without the dot) and its mode.
 */
public class FileManagerConfig implements Serializable {

    public String path;
    public String title;
    /**
     * Public and mutable, so a caller may change any field after construction.
     */
    public List<String> highlightFileTypes;
    public int showMode;

    public FileManagerConfig(String path, String title, List<String> highlightFileTypes, int mode) {
        this.path = path;
        this.title = title;
        this.highlightFileTypes = highlightFileTypes;
        this.showMode = mode;
    }
}
