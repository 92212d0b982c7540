package com.obsatec.android

import androidx.core.content.FileProvider

/**
 * Path rules come from the provider_paths XML resource passed to the FileProvider constructor.
 */
class MediagetFileProvider : FileProvider(R.xml.provider_paths)
