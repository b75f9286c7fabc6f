package com.syrovio.guanggao.base.event

/**
 * data may be null.
 */
class BaseEvent(val action: String, val data: Any?) {


    companion object {

        val LoginSud = "LoginSud"
        val ChongXinDL = "ChongXinDL"

        /**
         * Values are full fragment class names, not short keys.
         */
        val AFragment = "AnimationLibraryFragment"
        val BFragment = "BroadcastingConsoleNewFragment"

        val LoginWeChat = "LoginWeChat"
        val ChangeTime = "ChangeTime"
        val bindWX = "bindWX"

        val ChangeMachine = "ChangeMachine"
        val ExtraMap = "ExtraMap"
        val IsDiet = "IsDiet"
    }
}
