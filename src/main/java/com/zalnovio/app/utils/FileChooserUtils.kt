/*
 * Prepares a photo capture. It makes an empty temporary JPEG in the cache folder and gets a
 * content URI for it from the FileProvider whose authority is the package name plus
 * ".fileprovider". It then builds one capture intent for each camera activity found, aimed at that
 * activity, told to write to the URI and granted write access to it. The URI is returned too, so
 * the photo can be read afterwards.
 */
package com.zalnovio.app.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

private const val FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider"

fun createCameraIntents(context: Context, filePrefix: String): Pair<Uri, List<Intent>> {
    val imageFile = File.createTempFile(filePrefix, ".jpg", context.cacheDir)
    val outputUri = FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER_AUTHORITY_SUFFIX, imageFile)
    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    val intents = context.packageManager.queryIntentActivities(captureIntent, 0).map {
        Intent(captureIntent)
            .setComponent(ComponentName(it.activityInfo.packageName, it.activityInfo.name))
            .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
    return Pair(outputUri, intents)
}
