/*
 * Request body. Both keys start as empty strings and spec_id as 0, so set them all before sending.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** Body of multi_smudge_idphoto, sent as JSON by Gson. */
class SmudgeRequestBean {
    var spec_id: Int = 0
    var ele_key: String = ""
    var original_key: String = ""
    var is_fair: Boolean = false
}
