/*
 * Binds a poster machine to the current user. The machine id arrives as an intent extra, the user
 * may edit the name and pick vertical or horizontal orientation, and the bind button posts all of
 * this to the server. A reply with status 1 broadcasts a changeMachine event on EventBus and shows
 * a success dialog. Any other status shows the server's info text, and a network error or
 * unparsable reply shows a failure dialog.
 */
package com.syrovio.guanggao.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat

import com.blankj.utilcode.util.SPUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.CurrencyJson

import kotlinx.android.synthetic.main.activity_bind_poster.*
import org.greenrobot.eventbus.EventBus

/**
 * 绑定海报机
 */
class BindPosterActivity : BaseActivity() {

    /**
     * Read from the "poster_id" extra; it is shown as the id and also prefilled as the editable
     * name.
     */
    private lateinit var posterId:String
    /**
     * Orientation sent as the direction parameter: 1 for vertical, which is the default, and 0 for
     * horizontal; only the two option listeners change it.
     */
    private var direction = 1
    override fun initSP() {

    }

    override fun initIntent() {
        posterId = intent.getStringExtra("poster_id")
    }

    override fun initViews() {
        titleText.text = "绑定海报机"
        textPosterId.text = posterId
        editPosterName.setText(posterId)
    }

    override fun setListeners() {
        imageback.setOnClickListener {
            finish()
        }
        // Each option listener recolours both labels and swaps both images so that only one option
        // looks selected, then records the choice.
        viewVertical.setOnClickListener {
            textVertical.setTextColor(ContextCompat.getColor(mContext,R.color.baseColor))
            textHorizontal.setTextColor(ContextCompat.getColor(mContext,R.color.text_black))
            imageVertical.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.poster_machine_vertical))
            imageHorizontal.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.poster_machine_horizontal))
            direction = 1
        }
        viewHorizontal.setOnClickListener {
            textHorizontal.setTextColor(ContextCompat.getColor(mContext,R.color.baseColor))
            textVertical.setTextColor(ContextCompat.getColor(mContext,R.color.text_black))
            imageVertical.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.poster_machine_vertical_grey))
            imageHorizontal.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.poster_machine_horizontal_base))
            direction = 0
        }
        btnBind.setOnClickListener {
            bandMachine()
        }
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_poster)
        init()
    }

    private fun bandMachine(){
        ApiClient.post(mContext,getOkObject(),object : ApiClient.CallBack{
            override fun onSuccess(s: String) {
                try {
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    // Any status other than 1 counts as a refusal, and its info text is shown as
                    // is.
                    if (currencyJson.status == 1){
                        // Subscribers to changeMachine are notified before the dialog appears.
                        EventBus.getDefault().post(BaseEvent(BaseEvent.changeMachine,null))
                        showFinishDialog("绑定成功！")
                    }else{
                        showFinishDialog(currencyJson.info)
                    }
                }catch (e:Exception){
                    showFinishDialog("绑定失败！")
                }
            }

            override fun onError() {
                showFinishDialog("绑定失败！")
            }
        })
    }

    private fun getOkObject(): OkObject {
        val url = "https://api.example/api/poster/addone"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["poster_id"] = posterId
        params["name"] = editPosterName.text.toString()
        // Sent as "1" or "0"; is_add is fixed at "1" for this screen.
        params["direction"] = direction.toString()
        params["is_add"] = "1"
        // Coordinates are read from strings stored in SPUtils under "lng" and "lat", not measured
        // here.
        params["lng"] = SPUtils.getInstance().getString("lng")
        params["lat"] = SPUtils.getInstance().getString("lat")

        return OkObject(params,url)
    }
}
