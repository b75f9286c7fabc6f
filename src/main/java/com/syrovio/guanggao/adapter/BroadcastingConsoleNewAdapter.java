/*
 * Shows a list of GetSort.Data items as rows with title, cover, play state and play time, and lets
 * the user change each row's time with +/- buttons or a minutes/seconds picker. None of these
 * actions changes mDataList. Each one posts a change-time event on the default EventBus that
 * carries a parameter map, so a row shows a new time only after a list is passed to
 * notifyDataSetChanged(List). A state flag, applied after each row's own status, decides whether
 * the buttons can be used.
 */
package com.syrovio.guanggao.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.syrovio.guanggao.R;
import com.syrovio.guanggao.base.GlideApp;
import com.syrovio.guanggao.base.event.BaseEvent;
import com.syrovio.guanggao.modle.GetSort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class BroadcastingConsoleNewAdapter extends BaseAdapter<BroadcastingConsoleNewAdapter.ViewHolder> {
    private List<GetSort.Data> mDataList;
    private Context context;
    /**
     * Row index of the last row whose time picker was opened. The single picker is shared by all
     * rows, so viewSetTime's click stores the index here and the selection listener reads it.
     */
    private int pos;
    /**
     * The picker's two columns: minuteList holds 0 to 9 and secondList holds 1 to 59, so a pick
     * always spans 1 to 599 seconds (0*60+1 to 9*60+59).
     */
    private ArrayList<Integer> minuteList = new ArrayList<Integer>();
    private ArrayList<Integer> secondList = new ArrayList<Integer>();
    private OptionsPickerView<Integer> pvNoLinkOptions;
    /**
     * One map is reused for every posted request. It is cleared before each fill so that no key
     * from an earlier request carries over.
     */
    private HashMap<String,String> hashMap = new HashMap<>();
    /**
     * 1 enables the +/- buttons of rows without an upload or review status and hides isOnline;
     * any other value disables them and shows isOnline.
     */
    private int state = 0;

    public BroadcastingConsoleNewAdapter(@NotNull Context context){
        super(context);
        this.context = context;
        // Overrides the field's initial 0, so a new adapter starts in the mode where buttons
        // follow each row's status.
        state = 1;
        minuteList.clear();
        for(int i = 0 ; i < 10 ;i++){
            minuteList.add(i);
        }
        secondList.clear();
        for(int i = 1 ; i < 60;i++){
            secondList.add(i);
        }
        initNoLinkOptionsPicker();
    }

    //更新数据，引起数据变化，从新渲染视图
    @Override
    public void notifyDataSetChanged(@NotNull List<GetSort.Data> mDataList){
        // Replaces the held list and rebinds every row. Until the first call, getItemCount reports
        // 0 rows.
        this.mDataList = mDataList;
        super.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(getInflater().inflate(R.layout.item_broad_casting, viewGroup, false),context);
    }

    //将数据于视图重新绑定
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        // setData must run before the state block at the end of this method, because that block
        // reads the isUnder visibility that setData sets.
        holder.setData(mDataList.get(i));
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current playtime plus one as "id,time". For example, id 7 with
                // playtime 5 gives datas "7,6". No upper bound is checked here.
                int time = mDataList.get(i).getPlaytime();
                time++;
                hashMap.clear();
                hashMap.put("dos","updatetime");
                hashMap.put("sid", mDataList.get(i).getSid()+"");
                hashMap.put("datas", mDataList.get(i).getId() +","+time);
                EventBus.getDefault().post(new BaseEvent(BaseEvent.Companion.getChangeTime(),hashMap));

            }
        });

        holder.btnReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reduce request is only posted while playtime is above 1, so it never asks
                // for less than the picker's minimum of 1 second.
                if(mDataList.get(i).getPlaytime() >1){
                    int time = mDataList.get(i).getPlaytime();
                    time--;
                    hashMap.clear();
                    hashMap.put("dos","updatetime");
                    hashMap.put("sid", mDataList.get(i).getSid()+"");
                    hashMap.put("datas", mDataList.get(i).getId() +","+time);
                    EventBus.getDefault().post(new BaseEvent(BaseEvent.Companion.getChangeTime(),hashMap));
                }else{
                    ToastUtils.showShort("不能再少了！");
                }

            }
        });

        holder.viewSetTime.setOnClickListener(view -> {
            // pos has to be set before show(), because the picker's listener reads it rather than
            // receiving the row.
            pos = i;
            pvNoLinkOptions.show();
        });

        holder.isUnder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 is the play_state that setData marks as failed review. The event carries the
                // row index, not the item.
                if(mDataList.get(i).getPlay_state() ==2) {
                    //审核未通过时才响应点击
                    EventBus.getDefault().post(new BaseEvent(BaseEvent.Companion.getIsDiet(), i));
                }
            }
        });

        // This runs after setData: state 1 enables +/- only where setData showed no upload or
        // review status (isUnder gone).
        if(state == 1 ){
            holder.isOnline.setVisibility(View.GONE);
            holder.btnReduce.setEnabled(holder.isUnder.getVisibility() == View.GONE);
            holder.btnAdd.setEnabled(holder.isUnder.getVisibility() == View.GONE);
        }else{
            holder.isOnline.setVisibility(View.VISIBLE);
            holder.btnReduce.setEnabled(false);
            holder.btnAdd.setEnabled(false);
        }

    }

    @Override
    public int getItemCount() {
        // A null list, meaning notifyDataSetChanged(List) has not yet been called, shows no rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    private void initNoLinkOptionsPicker() {// 不联动的多级选项
        pvNoLinkOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
               hashMap.clear();
               hashMap.put("dos","updatetime");
               hashMap.put("sid", mDataList.get(pos).getSid()+"");
               // The selected indexes become a total in seconds. Minutes equal options1 directly,
               // while seconds are options2+1 because secondList starts at 1. For example,
               // options1 = 2 and options2 = 4 give 2*60+5 = 125.
               hashMap.put("datas", mDataList.get(pos).getId() +","+(options1*60+(options2+1)));
               EventBus.getDefault().post(new BaseEvent(BaseEvent.Companion.getChangeTime(),hashMap));
            }
        }).build();
        pvNoLinkOptions.setNPicker(minuteList, secondList, null);
        // Preselects the first entry of each column, which is 0 minutes and 1 second.
        pvNoLinkOptions.setSelectOptions(0, 0, 0);

    }

    /**
     * Returns the held reference, which is null before the first notifyDataSetChanged(List).
     */
    public List<GetSort.Data> getmDataList() {
        return mDataList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textTransmission, textTime;
        ImageView imagePlayState,imageAdvert;
        Button btnReduce,btnAdd;
        View viewSetTime,isUnder,isOnline;
        Context context;

        private ViewHolder(View itemView,Context context) {
            super(itemView);
            this.context = context;
            textTitle = itemView.findViewById(R.id.textTitle);
            imagePlayState = itemView.findViewById(R.id.imagePlayState);
            imageAdvert = itemView.findViewById(R.id.imageAdvert);
            textTime = itemView.findViewById(R.id.textTime);
            textTransmission = itemView.findViewById(R.id.textTransmission);
            btnReduce = itemView.findViewById(R.id.btnReduce);
            btnAdd = itemView.findViewById(R.id.btnAdd);
            viewSetTime = itemView.findViewById(R.id.viewSetTime);
            isUnder = itemView.findViewById(R.id.isUnder);
            isOnline = itemView.findViewById(R.id.isOnline);

        }

        public void setData(final GetSort.Data data) {
            textTitle.setText(data.getFilename());

            // Uploading 0 means no transfer status, 1 means a transfer in progress, and any other
            // value means a failed transfer. Each branch sets isUnder and the buttons to match.
            if(data.getUploading() == 0 ){
                isUnder.setVisibility(View.GONE);
               btnReduce.setEnabled(true);
               btnAdd.setEnabled(true);
            }else if(data.getUploading() == 1 ){
                isUnder.setVisibility(View.VISIBLE);
                textTransmission.setText("传输中..");
                btnReduce.setEnabled(false);
                btnAdd.setEnabled(false);
            }else{
                isUnder.setVisibility(View.VISIBLE);
                textTransmission.setText("传输中失败，点击重试");
                btnReduce.setEnabled(false);
                btnAdd.setEnabled(false);
            }

            // The checks below run after the upload branch and overwrite its text and button
            // state, so the last check that matches wins. For example, uploading 1 with play_state
            // 0 ends with the review text.
            if(data.is_down_fail() == 1){
                isUnder.setVisibility(View.VISIBLE);
                textTransmission.setText("传输失败");
                btnReduce.setEnabled(false);
                btnAdd.setEnabled(false);
            }

            if(data.getPlay_state() == 0){
                isUnder.setVisibility(View.VISIBLE);
                textTransmission.setText("审核中..");
                btnReduce.setEnabled(false);
                btnAdd.setEnabled(false);
            }else if(data.getPlay_state() == 2 ){
                isUnder.setVisibility(View.VISIBLE);
                textTransmission.setText("审核未通过");
                btnReduce.setEnabled(false);
                btnAdd.setEnabled(false);
            }

            if(data.getIsplay() == 1){
                imagePlayState.setImageResource(R.mipmap.broadcasting_playing_now);
            }else{
                imagePlayState.setImageResource(R.mipmap.broadcasting_no_playing_now);
            }

            // The cover is loaded as a bitmap through the holder's context, with the placeholder
            // shown while it loads.
            GlideApp.with(context)
                    .asBitmap()
                    .load(data.getCover())
                    .placeholder(R.mipmap.image_empty)
                    .into(imageAdvert);
            textTime.setText(data.getPlaytime()+"");


        }
    }

    /**
     * Sets the state and rebinds every row.
     */
    public void setState(int state){
        this.state = state;
        // The no-argument call keeps the current list and only rebinds, so each row's button
        // enabling is decided again under the new state.
        this.notifyDataSetChanged();
    }
}
