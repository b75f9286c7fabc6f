/*
 * A fragment with a search entry, an image banner and a two-tab pager. The root view is inflated
 * once and cached across view recreations. onViewCreated hands off to the base class's init, and
 * this class supplies initViews, setListeners and initData. initViews pads the top bar for the
 * status bar and builds tabs whose title list also sets the pager's page count. initData posts a
 * banner request and, when the response has status 1, starts the banner with the returned images.
 */
package com.syrovio.guanggao.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.SearchAnimationActivity
import com.syrovio.guanggao.adapter.GlideImageLoader
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.MouldBanner
import kotlinx.android.synthetic.main.fragment_animation_library.*
import java.util.ArrayList
import java.util.HashMap

class AnimationLibraryFragment : BaseFragment() {

    private var mInflate: View ?= null

    internal var list: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cached view is reused if present and removed from any old parent first, since a view
        // that still has a parent cannot be added again.
        mInflate = mInflate ?: inflater.inflate(R.layout.fragment_animation_library, container, false)
        (mInflate?.parent as? ViewGroup)?.removeView(mInflate)
        return mInflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun initIntent() {
    }

    override fun initSP() {
    }

    override fun findID() {

    }

    override fun initViews() {

        val mParams =viewBar.layoutParams
        // Bar height is the dp_45 dimension plus the status bar height, truncated to Int. For
        // example, 135 px plus 72 px gives 207 px.
        mParams.height= (resources.getDimension(R.dimen.dp_45)+ BarUtils.getStatusBarHeight()).toInt()
        viewBar.layoutParams=mParams

        // Tab titles. Their count also sets MyPageAdapter's page count: index 0 is local, index 1
        // is selected. initViews runs again when the cached view is returned, so they are set
        // afresh.
        list.clear()
        list.add("本地")
        list.add("精选")
        viewPager.adapter = MyPageAdapter(childFragmentManager)
        // setupWithViewPager creates tabs from the adapter's page titles, and these are removed so
        // that the custom-view tabs below replace them.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.removeAllTabs()
        for (i in 0 until list.size) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_tablayout, null)
            val tv1 = view.findViewById<View>(R.id.textTitle) as TextView
            tv1.text = list[i]
            if (i == 0) {
                // Only the first tab is added as selected, which matches page 0.
                tabLayout.addTab(tabLayout.newTab().setCustomView(view), true)
            } else {
                tabLayout.addTab(tabLayout.newTab().setCustomView(view), false)
            }
        }

    }

    override fun setListeners() {
        viewSearch.setOnClickListener {
            val intent=Intent()
            intent.setClass(mContext,SearchAnimationActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initData() {
        getBanner()
    }

    inner class MyPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Each page is a new fragment created with an empty string. FragmentPagerAdapter
                // calls getItem only when the manager holds no fragment for that position.
                0 -> LocalFragment.newInstance("")
                1 -> SelectedFragment.newInstance("")
                else -> LocalFragment.newInstance("")
            }
        }

        override fun getCount(): Int {
            return list.size
        }
    }

    //banner图列表
    private fun getBanner() {
        // mContext must not be null here, or the !! throws.
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                try {
                    val mouldBanner = GsonUtils.parseJSON(s, MouldBanner::class.java)
                    // Only status 1 sets up the banner, with the Glide loader, the returned image
                    // list and 3000 ms between slides before it starts. Any other status shows the
                    // server's info text.
                    if (mouldBanner.status == 1) {
                        banner.setImageLoader(GlideImageLoader())
                        banner.setImages(mouldBanner.banner)
                        banner.setDelayTime(3000)
                        banner.start()
                    } else {
                        ToastUtils.showShort(mouldBanner.info)
                    }
                } catch (e: Exception) {
                    // Any exception from parsing or from setting up the banner shows the
                    // data-error toast.
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                // A network failure only shows a toast, and the banner is left as it was.
                ToastUtils.showShort("网络异常")
            }
        })
    }

    private fun getOkObject(): OkObject {
        val url = "http://app.example/api/mould/banner"
        // The request sends no parameters.
        val params = HashMap<String, String>()
        return OkObject(params, url)
    }

    companion object {

        fun newInstance(): AnimationLibraryFragment {
            return AnimationLibraryFragment()
        }
    }

}
