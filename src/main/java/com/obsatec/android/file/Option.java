/*
 * Holds a name, a path and two int resource ids for one entry, with no setters, and orders entries
 * by name ignoring case.
 */
package com.obsatec.android.file;

public class Option implements Comparable<Option>
	{
	private String  _name;
	private int     _fileTypeDescriptionId;
	private String  _path;
	private int     _drawableId;

	public Option(final String name, final int fileTypeDescriptionId, final String path, final int drawableId)
		{
		this._name = name;
		this._fileTypeDescriptionId = fileTypeDescriptionId;
		this._path = path;
		this._drawableId = drawableId;
		}

	public String getName()
		{
		return (_name);
		}

	public int getFileTypeDescriptionId()
		{
		return (_fileTypeDescriptionId);
		}

	public String getPath()
		{
		return (_path);
		}

	public int getDrawableId()
		{
		return (_drawableId);
		}

	/**
	 * Compares lowercased names, so "b" and "B" tie; a null own name throws
	 * IllegalArgumentException, while a null name on the other side throws NullPointerException.
	 */
	@Override
	public int compareTo(final Option o)
		{
		if (this._name != null)
			return this._name.toLowerCase().compareTo(o.getName().toLowerCase());
		else
			throw new IllegalArgumentException();
		}
	}
