/*
 * Poster id and nullable name, which a picker view shows as its text.
 */
package com.syrovio.guanggao.modle

import com.contrarywind.interfaces.IPickerViewData

class PosterBean(
    var id: Long,
    var name: String?
    ): IPickerViewData {

    override fun getPickerViewText(): String? {
        return name
    }
}
