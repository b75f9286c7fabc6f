/*
 * Once the backend accepts the file, asks the fragment to fetch the mould for uploadPath.
 */
package com.syrovio.guanggao.fragment

import com.syrovio.guanggao.interfacepage.SendInterface

class UploadSuccessListener(private val parent: UploadResultListener) : SendInterface {
    override fun onSuccess() {
        parent.fragment.getMould(parent.uploadPath)
    }
}
