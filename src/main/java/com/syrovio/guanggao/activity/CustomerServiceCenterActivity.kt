/*
 * Customer service screen with two tabs, common problems and problem feedback, held in a two-page
 * ViewPager. Tapping a tab header and swiping the pager both go through setChoic, which highlights
 * one header, dims the other and moves the pager to that page, keeping headers and pages in step.
 * The title bar's right button opens FanKuiJLActivity.
 */
package com.syrovio.guanggao.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View

import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.fragment.CommonProblemFragment
import com.syrovio.guanggao.fragment.ProblemFeedbackFragment

import kotlinx.android.synthetic.main.activity_customer_service_center.*

/**
 * 客服中心
 */
class CustomerServiceCenterActivity : BaseActivity() {

    override fun initSP() {
    }

    override fun initIntent() {
    }

    override fun initViews() {
        titleText.text = "客服中心"
        titleRight.text = "反馈记录"
        titleRight.visibility = View.VISIBLE
        // The adapter gets supportFragmentManager, so the pages are fragments owned by this
        // activity.
        viewPager.adapter = MyPagerAdapter(supportFragmentManager)
    }

    override fun setListeners() {
        titleRight.setOnClickListener {
            val intent = Intent()
            intent.setClass(mContext, FanKuiJLActivity::class.java)
            startActivity(intent)
        }
        imageback.setOnClickListener {
            finish()
        }
        viewCommonProblem.setOnClickListener {
            setChoic(0)
        }
        viewProblemFeedback.setOnClickListener {
            setChoic(1)
        }
        // Swipes call setChoic too; setting currentItem to the page already selected does not
        // select it again, so this does not loop.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                setChoic(position)
            }
            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service_center)
        init()
    }

    // Type 0 selects common problems and any other value selects feedback for the headers, while
    // the pager receives the value unchanged.
    private fun setChoic(type:Int){
        if (type == 0){
            textCommonProblem.setTextColor(ContextCompat.getColor(mContext,R.color.baseColor))
            textProblemFeedback.setTextColor(ContextCompat.getColor(mContext,R.color.text_grey))
            imageCommonProblem.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.common_problem_select))
            imageProblemFeedback.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.problem_feedback_unselect))
        }else{
            textProblemFeedback.setTextColor(ContextCompat.getColor(mContext,R.color.baseColor))
            textCommonProblem.setTextColor(ContextCompat.getColor(mContext,R.color.text_grey))
            imageCommonProblem.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.common_problem_unselect))
            imageProblemFeedback.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.problem_feedback_select))
        }
        viewPager.currentItem = type
    }

    // Provides the two fragments: position 0 is CommonProblemFragment and every other position is
    // ProblemFeedbackFragment, each created with an empty argument.
    class MyPagerAdapter(fm:FragmentManager): FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return if (position == 0){
                CommonProblemFragment.newInstance("")
            }else{
                ProblemFeedbackFragment.newInstance("")
            }
        }

        /**
         * Must stay equal to the number of tab headers that setChoic handles.
         */
        override fun getCount(): Int {
            return 2
        }
    }
}
