/*
 * Three-level picker tree: provinces hold CityBean lists, and each city holds its areas as
 * PickViewBean, all keyed by division code.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** A province with its cities, built from DivisionCode for the address picker. */
class ProvinceBean {
    var key: String? = null
    var name: String? = null
    var city: MutableList<CityBean>? = null

    class CityBean {
        var key: String? = null
        var name: String? = null
        var area: List<PickViewBean>? = null
    }
}
