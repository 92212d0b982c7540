package com.obsatec.android

import androidx.core.content.FileProvider

/**
 * Path rules come from the provider_paths XML resource named in the manifest's
 * android.support.FILE_PROVIDER_PATHS meta-data.
 */
class MediagetFileProvider : FileProvider()
