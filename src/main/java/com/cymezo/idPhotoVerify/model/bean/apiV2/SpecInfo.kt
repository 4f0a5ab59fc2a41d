/*
 * An ID-photo spec as carried by the search replies. PrintPicMaker reads its pixel size to lay out
 * the print sheet.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/**
 * An ID-photo spec. Sizes come as lists of [width, height]; file_size is [min, max] in bytes,
 * either of them may be empty.
 */
class SpecInfo : Serializable {
    var photo_params: PhotoParams? = null
    var face_params: List<String>? = null

    class PhotoParams : Serializable {
        var spec_id: Int = 0
        var spec_name: String? = null
        /**
         * Non-null and empty by default. PrintPicMaker falls back to the photo's own size when an
         * entry is missing or not a number.
         */
        var px_size: List<String> = listOf()
        var mm_size: List<String>? = null
        /**
         * Entries are String?, so each bound must be checked and parsed on its own.
         */
        var file_size: List<String?>? = null
        var format: String? = null
        var is_print: Boolean = false
        var background_color: List<SpecColorBean>? = null
    }
}
