/*
 * Carries an action name and an optional payload for the event bus, with the companion holding the
 * action strings that subscribers compare against.
 */
package com.syrovio.guanggao.base.event

class BaseEvent(val action: String, val data: Any?) {


    companion object {

        val loginSud = "LoginSud"
        val chongXinDL = "ChongXinDL"

        val aFragment = "AnimationLibraryFragment"
        val bFragment = "BroadcastingConsoleNewFragment"

        val loginWeChat = "LoginWeChat"
        val changeTime = "ChangeTime"
        val bindWX = "bindWX"

        val changeMachine = "ChangeMachine"
        val ExtraMap = "ExtraMap"
        /**
         * Without this, Java would see the getter as isDiet(); here Java callers use getIsDiet().
         */
        @get:JvmName("getIsDiet")
        val isDiet = "IsDiet"
    }
}
