/*
 * Reply of a photo check: the overall PhotoCheckBean plus one SpecResult per rule, each null when
 * absent.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class CheckBean : BaseCode() {
    var photo_check: PhotoCheckBean? = null
    var spec_result: List<SpecResult>? = null
}
