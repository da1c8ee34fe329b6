package com.cyvalor.scroedupro.adapter;

import android.content.Context;

import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.CodeEntity;
import com.cyvalor.scroedupro.util.DateTimeUtil;
import com.cyvalor.scroedupro.util.ViewHolder;

import java.util.List;

/**
 * 扣分记录列表
 */
public class PointsAdapter extends CommonAdapter<CodeEntity> {

    public PointsAdapter(Context context, List<CodeEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CodeEntity item) {
        holder.setText(R.id.code, text(item.getCode()));
        holder.setText(R.id.code_site, text(item.getCode_site()));
        // code_time 为秒
        holder.setText(R.id.code_time, item.getCode_time() > 0 ? DateTimeUtil.getDateTimeFromMillis(item.getCode_time() * 1000) : "");
        holder.setText(R.id.code_cause, text(item.getCode_cause()));
        holder.setText(R.id.code_score, item.getCode_score() + "分");
    }

    private String text(String s) {
        return s == null ? "" : s;
    }
}
