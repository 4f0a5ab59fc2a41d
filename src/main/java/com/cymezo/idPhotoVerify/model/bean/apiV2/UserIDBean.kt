/*
 * Reply with only BaseCode's code and error; it adds no fields of its own.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class UserIDBean : BaseCode()
