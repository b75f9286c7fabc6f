/*
 * Screen with two tabs, each page an EnterpriseMaterialFragment inside a ViewPager. initViews
 * fills list with the tab titles before attaching MyPageAdapter, whose page count is read from
 * that list. The tabs that setupWithViewPager creates are then swapped for custom tab views, one
 * per title, and the first one is selected.
 */
package com.syrovio.guanggao.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.widget.TextView

import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.fragment.EnterpriseMaterialFragment

import kotlinx.android.synthetic.main.activity_enterprise_material.*

import java.util.ArrayList

class EnterpriseMaterialActivity : BaseActivity() {

    /**
     * Holds the tab titles in page order, and its size is the adapter's page count. It must
     * therefore be filled before the adapter is attached.
     */
    internal var list: MutableList<String> = ArrayList()
    override fun initSP() {

    }

    override fun initIntent() {

    }

    override fun initViews() {
        list.add("视频")
        list.add("图片")

        viewPager.setAdapter(MyPageAdapter(supportFragmentManager))
        tabLayout.setupWithViewPager(viewPager)
        // setupWithViewPager builds default tabs from the adapter. Removing them lets the loop
        // below add tabs that use the custom item_tablayout_new layout, with titles taken from
        // list.
        tabLayout.removeAllTabs()
        for (i in list.indices) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_tablayout_new, null)
            val textTitle = view.findViewById<TextView>(R.id.textTitle)
            textTitle.setText(list[i])

            if (0 == i) {
                // Only index 0 is added as selected, so the screen opens on the first page.
                tabLayout.addTab(tabLayout.newTab().setCustomView(view), true)//设为选中，会联动ViewPager改变选中的fragment
            } else {
                tabLayout.addTab(tabLayout.newTab().setCustomView(view), false)
            }

        }

    }

    override fun setListeners() {
        imageBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_material)
        init()
    }

    inner class MyPageAdapter(fm:FragmentManager) :FragmentPagerAdapter(fm){

        override fun getItem(position: Int): Fragment {

            // The argument is reversed against the position: page 0, the first title, gets
            // newInstance(1), and page 1 gets newInstance(0).
            if (position ==0){
                return EnterpriseMaterialFragment.newInstance(1)
            }else{
                return EnterpriseMaterialFragment.newInstance(0)
            }
        }

        override fun getCount(): Int {
            return list.size
        }

    }

}
