/*
 * Turns a Uri into a file-system path when one can be found, else null. Document Uris from the
 * external storage, downloads and media providers are each unpacked from their document id. Other
 * content Uris either return their last path segment (photos provider) or go to a query. File Uris
 * return their own path. Every query goes through queryDataColumn, which reads the MediaStore DATA
 * column of the first row it finds.
 */
package com.cymezo.idPhotoVerify.util

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object UriPathResolver {

    @SuppressLint("NewApi", "ObsoleteSdkInt")
    fun getPath(uri: Uri, context: Context): String? {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && DocumentsContract.isDocumentUri(context, uri)
        ) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // External storage ids look like volume:path; for example primary:DCIM/a.jpg gives
                // type primary and split[1] DCIM/a.jpg.
                val split = docId.split((":".toRegex())).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true))
                    // For that example the result is the external storage directory followed by
                    // /DCIM/a.jpg; other volumes fall through to the final null.
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // Newer providers give "raw:<path>" (the path itself) or another prefixed id in
                // place of a plain number; only a number names a row of public_downloads.
                if (id.startsWith("raw:")) return id.removePrefix("raw:")
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    id.toLongOrNull() ?: return null
                )
                return queryDataColumn(context, contentUri, null, null)

            } else if (isMediaDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // Media ids look like type:rowId; for example image:37 picks the images table, and
                // the _id=? selection matches row 37.
                val split = id.split((":".toRegex())).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val type = split[0]
                val contentUri: Uri? = when (type) {
                    "image" -> {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    else -> {
                        null
                    }
                }
                val selector = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return queryDataColumn(context, contentUri, selector, selectionArgs)
            }
        } else if ("content".equals(uri.scheme!!, ignoreCase = true)) {
            //相册照片
            return if (isGooglePhotosUri(uri)) uri.lastPathSegment else queryDataColumn(
                context,
                uri,
                null,
                null
            )
        } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
            return uri.path
        }
        // Reached by document Uris from other authorities, by external ids outside the primary
        // volume and by schemes other than content and file.
        return null
    }

    private fun queryDataColumn(
        context: Context,
        contentUri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        // A null cursor and an empty result both give null; use closes the cursor on every path,
        // including the early return.
        context.contentResolver.query(contentUri!!, proj, selection, selectionArgs, null)?.use {
            if (it.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider's cursor has no DATA column.
                return it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        }
        return null
    }

    /**
     * Each authority check names the system document provider whose id format the matching branch
     * above parses.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean =
        "com.android.externalstorage.documents" == uri.authority

    private fun isDownloadsDocument(uri: Uri): Boolean =
        "com.android.providers.downloads.documents" == uri.authority

    private fun isMediaDocument(uri: Uri): Boolean =
        "com.android.providers.media.documents" == uri.authority

    private fun isGooglePhotosUri(uri: Uri): Boolean =
        "com.google.android.apps.photos.content" == uri.authority
}
