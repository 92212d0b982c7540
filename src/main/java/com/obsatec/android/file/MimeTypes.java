package com.obsatec.android.file;

import android.webkit.MimeTypeMap;

import com.calvotor.common_lib.utils.StorageUtils;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes
	{
	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void put(String ext, String mimeType)
		{
		mimeType = mimeType.toLowerCase();
		mMimeTypes.put(ext, mimeType);
		}

	public String getMimeType(String file)
		{
		String mimetype = null;

		final String extension = StorageUtils.getExtension(file);
		if (extension.length() > 0)
			{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// Drops the first character of the extracted extension before asking the platform, so
			// that extension is expected to carry a leading separator.
			mimetype = mime.getMimeTypeFromExtension(extension.substring(1));
			if (mimetype != null)
			{
			return mimetype;
			}
		}
		String str = extension;
		str = str.toLowerCase();

		// The lookup key is lowercased and keeps that first character, so only keys stored in that
		// form can match.
		String type = mMimeTypes.get(str);
		if (type == null)
			{
			type = "*/*";
			}


		return type;
		}

	}
