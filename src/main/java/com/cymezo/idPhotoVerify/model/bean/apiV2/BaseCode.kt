/*
 * Base of the reply beans in this package. A subclass can be Java-serialized only if the objects
 * it holds are Serializable too.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/**
 * What every reply of the API carries: code 200 means success, any other code comes with the
 * server's message in error. Gson fills the fields by their JSON names.
 */
open class BaseCode : Serializable {
    var code: Int = 0
    var error: String? = null
}
