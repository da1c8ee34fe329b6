package com.cyvalor.scroedupro.adapter;

import android.content.Context;

import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.HomeWorkEntitiy;
import com.cyvalor.scroedupro.util.ViewHolder;

import java.util.List;

/**
 * 课后练习章节列表
 */
public class HomeWorkAdapter extends CommonAdapter<HomeWorkEntitiy> {

    public HomeWorkAdapter(Context context, List<HomeWorkEntitiy> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, HomeWorkEntitiy item) {
        holder.setText(R.id.name, item.getName() == null ? "" : item.getName());
        holder.setText(R.id.questions_num, "共" + item.getQuestions_num() + "题");
        holder.setText(R.id.study, item.getStudy() == 0 ? "未学习" : "去练习");
    }
}
