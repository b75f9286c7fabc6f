/*
 * Shows a screen where a user edits their store's profile. It fetches the current store details
 * and the category list from the server, and parses a bundled province/city/area JSON file on a
 * worker thread. It fills the form from those results, then lets the user pick cropped gallery
 * images, upload them and submit every field in one request. The pickers, the upload callback and
 * the submit request share the type, imgIds and region fields: whatever a callback or picker last
 * wrote is what editstoreOkObject sends. The category picker and the region lists exist only after
 * their data arrives, so the click handlers check for them first.
 */
package com.syrovio.guanggao.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.StoreInfBanner
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GetJsonDataUtil
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.GetStoreCate
import com.syrovio.guanggao.modle.ProvinceBean
import com.syrovio.guanggao.modle.UploadFiles
import com.syrovio.guanggao.modle.UserGetStore
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.youth.banner.Banner
import java.io.File

class StoreInformationActivity : BaseActivity() {
    /**
     * Holds the categories from the last successful getStoreCate response. The category picker's
     * select listener indexes into this list by position, so it must hold the same items in the
     * same order as the list passed to setPicker.
     */
    private lateinit var cates: ArrayList<GetStoreCate.Cate>
    /**
     * Stays null until initJsonData has parsed the asset on its worker thread.
     */
    private var jsonBean: List<ProvinceBean>? = null
    /**
     * Built only in initCustomOptionPicker, after the category request succeeds; the viewType
     * click checks isInitialized before showing it.
     */
    lateinit var pvOptions: OptionsPickerView<GetStoreCate.Cate>
    /**
     * Sent as the "type" parameter on submit. getStore sets it to the loaded store's id, and a
     * choice in the category picker overwrites it with that category's id.
     */
    private var type: String = ""
    /**
     * Holds the comma-joined ids from the last successful upload, for example "12,15"; it is sent
     * as "imgs". getStore never sets it, so only an upload in this screen changes it.
     */
    private var imgIds: String = ""

    override fun initSP() {
        // The province file is read and parsed on a worker thread so the main thread is not held
        // up. The three option lists are handed to the main thread together once the parse is done,
        // and the region picker reads them when it opens.
        Thread(Runnable { initJsonData() }).start()

    }


    /**
     * These lists are filled by initJsonData, on the main thread once its worker has parsed them
     * all, and read by the region picker.
     */
    var options1Items: List<ProvinceBean>? = ArrayList<ProvinceBean>()
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * These three hold the region that is sent on submit. getStore fills them from the saved
     * store, and a confirmed choice in the region picker replaces them.
     */
    var province: String = ""
    var city: String = ""
    var ditrict: String = ""

    override fun initIntent() {

    }

    /**
     * cates is created here before getStoreCate starts, because that request's callback clears and
     * refills it.
     */
    override fun initViews() {
        val textView: TextView = findViewById(R.id.titleText)
        textView.setText("店铺资料")
        cates = arrayListOf()
        getStoreCate()
    }

    @SuppressLint("SetTextI18n")
    override fun setListeners() {
        findViewById<LinearLayout>(R.id.viewRegion).setOnClickListener {
            // the regions are there only once the province file is parsed
            if (options2Items.isEmpty()) return@setOnClickListener
            // The picker is rebuilt on every click, so it always reads the lists as they are at
            // that moment. The listener gets one index per level: for options1=2, option2=0,
            // options3=1 it takes options1Items[2], options2Items[2][0] and
            // options3Items[2][0][1].
            val pvOptions1 = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, view ->
                //返回的分别是三个级别的选中位置
                province = options1Items!!.get(options1).name!!
                city = options2Items.get(options1).get(option2)
                ditrict = options3Items.get(options1).get(option2).get(options3)
                // The shown text joins the three names with single spaces, the same format
                // getStore uses for the saved region.
                findViewById<TextView>(R.id.textRegion).setText(province + " " + city + " " + ditrict)
            })
                    .setTitleText("城市选择").setContentTextSize(20)
                    .setDividerColor(Color.LTGRAY)
                    .setSelectOptions(0, 0, 0)
                    .setBgColor(Color.WHITE)
                    .setTitleBgColor(ContextCompat.getColor(mContext, R.color.title_banckground))
                    .setTitleColor(ContextCompat.getColor(mContext, R.color.text_black))
                    .setCancelColor(ContextCompat.getColor(mContext, R.color.text_grey))
                    .setSubmitColor(ContextCompat.getColor(mContext, R.color.select))
                    .setTextColorCenter(ContextCompat.getColor(mContext, R.color.text_black))
                    .isRestoreItem(true)
                    .isCenterLabel(false)
                    .setOutSideColor(0x66000000)
                    .build<Any>()
            // The three lists run in parallel. options2Items[i] holds the cities of province i,
            // and options3Items[i][c] holds the areas of city c in that province.
            pvOptions1.setPicker(options1Items, options2Items, options3Items)//三级选择器
            pvOptions1.show()

        }
        findViewById<ImageView>(R.id.imageback).setOnClickListener {
            finish()
        }
        // The submit sends whatever the form and the shared fields hold right now; nothing is
        // checked first.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            editstore()
        }
        findViewById<LinearLayout>(R.id.viewType).setOnClickListener {
            // the category picker exists only once the categories have loaded
            if (::pvOptions.isInitialized) {
                pvOptions.show()
            }
        }
        // Opens the gallery for 1 to 9 images, each cropped (free-style, starting at 16:9). The
        // result returns to onActivityResult under CHOOSE_REQUEST.
        findViewById<View>(R.id.viewImage).setOnClickListener {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .previewImage(true)
                    .imageFormat(".png")
                    .enableCrop(true)
                    .withAspectRatio(16, 9)
                    .freeStyleCropEnabled(true)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or any other request code, is ignored, so the current images and ids
        // stay as they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val listFiles = ArrayList<File>()
                val selectList = PictureSelector.obtainMultipleResult(data)
                repeat(selectList.size) {
                    // Crop is enabled, so each file comes from cutPath, the cropped output, rather
                    // than from the original image.
                    listFiles.add(File(selectList[it].cutPath))
                }
                // The whole selection goes up in one request, and a successful upload replaces the
                // previous ids and banner images instead of adding to them.
                upFiles(listFiles)
            }
        }
    }

    /**
     * Progress callbacks reuse the loading dialog as a percentage readout. On success the
     * response's img list gives both the banner URLs and the id string in the same order.
     */
    private fun upFiles(files: List<File>) {
        ApiClient.upFiles(mContext, upOkObject(), files, object : ApiClient.UpLoadCallBack {
            override fun onSuccess(json: String) {
                dismissDialog()
                try {
                    val uploadFiles = GsonUtils.parseJSON(json, UploadFiles::class.java)
                    if (uploadFiles.status == 1) {
                        val urls = ArrayList<String>()
                        val idsBuffer = StringBuffer()
                        // The first id is appended bare and each later one gets a leading comma,
                        // so ids 12, 15 and 20 become "12,15,20" with no trailing separator.
                        repeat(uploadFiles.img.size) {
                            urls.add(uploadFiles.img[it].img)
                            if (it == 0) {
                                idsBuffer.append(uploadFiles.img[it].id)
                            } else {
                                idsBuffer.append("," + uploadFiles.img[it].id)
                            }
                        }
                        // Overwrites any earlier ids, so only this batch is sent on submit.
                        imgIds = idsBuffer.toString()
                        setBanner(urls)
                    } else {
                        ToastUtils.showShort(uploadFiles.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("上传失败")
                }
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("上传失败")
            }

            override fun uploadProgress(progress: Float) {
                // toInt truncates, so a progress of 42.7 shows as "42/100".
                showDialog("上传图片" + progress.toInt() + "/100")
            }
        })
    }

    /**
     * Only the uid goes in the form parameters; ApiClient.upFiles is handed the files separately.
     */
    private fun upOkObject(): OkObject {
        val url = "https://app-server.example/api/uploads/upload"
        val params = HashMap<String, String>()
        params["uid"] = uid
        return OkObject(params, url)
    }

    override fun initData() {
        getStore()
    }

    /**
     * Fills every form field and the shared region and type fields from the saved store. The
     * loading dialog is closed before parsing, so a parse failure leaves no dialog open.
     */
    private fun getStore() {
        showDialog("")
        ApiClient.post(mContext!!, getStoreOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                LogUtils.e(json)
                dismissDialog()
                try {
                    val userGetStore = GsonUtils.parseJSON(json, UserGetStore::class.java)
                    if (userGetStore.status == 1) {
                        findViewById<EditText>(R.id.editName).setText(userGetStore.store.name)
                        findViewById<TextView>(R.id.textType).setText(userGetStore.store.type)
                        // The type field takes the store's id here, while the text view shows the
                        // store's type name.
                        type = userGetStore.store.id.toString()

                        findViewById<EditText>(R.id.editAddress).setText(userGetStore.store.address)
                        findViewById<EditText>(R.id.editIntroduction).setText(userGetStore.store.intro)
                        province = userGetStore.store.province
                        city = userGetStore.store.city
                        ditrict = userGetStore.store.district
                        findViewById<EditText>(R.id.editCode).setText(userGetStore.store.cid)
                        findViewById<TextView>(R.id.textRegion).setText(province + " " + city + " " + ditrict)
                        // The image loader is set before the first setBanner call so the banner
                        // can turn the URL strings into images.
                        findViewById<Banner>(R.id.banner).setImageLoader(StoreInfBanner())
                        setBanner(userGetStore.store.imgs)
                    } else {
                        ToastUtils.showShort(userGetStore.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络错误")
            }
        })
    }

    /**
     * Replaces the banner's images, sets 3000 ms between pages and restarts it. Both getStore and
     * a successful upload call this.
     */
    private fun setBanner(imgs: List<String>) {
        findViewById<Banner>(R.id.banner).setImages(imgs)
        findViewById<Banner>(R.id.banner).setDelayTime(3000)
        findViewById<Banner>(R.id.banner).start()
    }

    private fun getStoreOkObject(): OkObject {
        val url = "https://app-server.example/api/user/getStore"
        val params = HashMap<String, String>()
        params["uid"] = uid
        return OkObject(params, url)
    }

    /**
     * On a status of 1 the screen closes; any other status shows the server's info text and keeps
     * the user's edits on screen.
     */
    private fun editstore() {
        showDialog("")
        ApiClient.post(mContext!!, editstoreOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                LogUtils.e(json)
                dismissDialog()
                try {
                    val currencyJson = GsonUtils.parseJSON(json, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        ToastUtils.showShort("修改成功！")
                        finish()
                    } else {
                        ToastUtils.showShort(currencyJson.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络错误")
            }
        })
    }

    /**
     * The EditText values are read when the request is built, so edits made up to the moment of
     * submit are sent. The region, type and image ids come from the shared fields.
     */
    private fun editstoreOkObject(): OkObject {
        val url = "https://app-server.example/api/user/editstore"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["imgs"] = imgIds
        params["name"] = findViewById<EditText>(R.id.editName).text.toString()
        params["type"] = type
        params["address"] = findViewById<EditText>(R.id.editAddress).text.toString()
        params["intro"] = findViewById<EditText>(R.id.editIntroduction).text.toString()
        params["province"] = province
        params["city"] = city
        params["district"] = ditrict
        params["cid"] = findViewById<EditText>(R.id.editCode).text.toString()
        return OkObject(params, url)
    }

    private fun getStoreCate() {
        ApiClient.post(mContext!!, getStoreCateOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                LogUtils.e(json)
                try {
                    val getStoreCate = GsonUtils.parseJSON(json, GetStoreCate::class.java)
                    if (getStoreCate.status == 1) {
                        // Clearing before addAll keeps a repeated load from doubling the list, and
                        // it keeps the positions lined up with the picker's items.
                        cates.clear()
                        cates.addAll(getStoreCate.cate)
                        // The picker is built from the same response list that fills cates, so
                        // picker position i and cates[i] are the same category.
                        initCustomOptionPicker(getStoreCate.cate)
                    } else {
                        ToastUtils.showShort(getStoreCate.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络错误")
            }
        })
    }

    private fun getStoreCateOkObject(): OkObject {
        val url = "https://app-server.example/api/user/getStoreCate"
        val params = HashMap<String, String>()
        params["uid"] = uid
        return OkObject(params, url)
    }

    /**
     * The layout is set before init() runs, so views looked up by id from there on come from
     * activity_store_information.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_information)
        init()
    }

    /**
     * Uses a custom layout in which tv_add acts as the cancel button. Confirming calls returnData,
     * which hands the current position to the select listener before the picker is dismissed.
     */
    private fun initCustomOptionPicker(cate: List<GetStoreCate.Cate>) {
        pvOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
            type = cates[options1].id.toString()
            findViewById<TextView>(R.id.textType).text = cates[options1].pickerViewText
        })
                .setLayoutRes(R.layout.pickerview_custom_options, CustomListener {
                    val tvSubmit = it.findViewById<TextView>(R.id.tv_sure)
                    val tvAdd = it.findViewById<TextView>(R.id.tv_add)
                    tvAdd.text = "取消"
                    tvSubmit.text = "确定"
                    tvAdd.setOnClickListener {
                        pvOptions.dismiss()

                    }
                    tvSubmit.setOnClickListener {
                        pvOptions.returnData()
                        pvOptions.dismiss()
                    }
                })
                .build<GetStoreCate.Cate>()
        pvOptions.setPicker(cate)

    }


    /**
     * Runs on the worker thread started in initSP. It builds local lists in the same order as the
     * provinces, with one city list per province and one area list per city, and only hands them
     * to the fields at the end.
     */
    private fun initJsonData() {
        val JsonData = GetJsonDataUtil().getJson(this, "province.json")//获取assets目录下的json文件数据
        val type = object : TypeToken<ArrayList<ProvinceBean>>() {}.type
        jsonBean = GsonUtils.parseJSONArray(JsonData,type )//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        val cities = ArrayList<ArrayList<String>>()
        val areas = ArrayList<ArrayList<ArrayList<String>>>()
        for (i in jsonBean!!.indices) {//遍历省份
            val CityList: ArrayList<String> = ArrayList() //该省的城市列表（第二级）
            val Province_AreaList: ArrayList<ArrayList<String>> = ArrayList() //该省的所有地区列表（第三极）
            // This assumes every province has a city list. A null list throws here on the worker
            // thread, and the region lists stay empty.
            for (c in 0 until jsonBean!![i].city!!.size) {//遍历该省份的所有城市
                val CityName = jsonBean!![i].city!!.get(c).name
                CityList.add(CityName) //添加城市
                val City_AreaList = ArrayList<String>() //该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean!![i].city!![c].area == null || jsonBean!![i].city!![c]
                                .area!!.size == 0
                ) {
                    City_AreaList.add("")
                } else {
                    for (d in jsonBean!![i].city!![c].area!!.indices) { //该城市对应地区所有数据
                        val AreaName = jsonBean!![i].city!![c].area!![d]
                        City_AreaList.add(AreaName) //添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList) //添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */cities.add(CityList)

            /**
             * 添加地区数据
             */
            areas.add(Province_AreaList)
        }
        // The shared lists are filled on the main thread in one step, the same thread the region
        // click runs on, so a click never sees the levels half-filled.
        runOnUiThread {
            options1Items = jsonBean
            options2Items.addAll(cities)
            options3Items.addAll(areas)
        }

    }

}
