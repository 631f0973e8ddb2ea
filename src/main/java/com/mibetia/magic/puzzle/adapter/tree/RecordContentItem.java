/*
 * Renders one answer record as a tree-list leaf under a RecordHeaderItem. It shows the level, the
 * HTML activity name with inline images, the creation time, the time spent, and the school and
 * network ranks. A detail link appears only when the record has a student answer. Tapping it opens
 * WebChildActivity on the record's showSquare page, built from the web server address in Prefs.
 */
package com.mibetia.magic.puzzle.adapter.tree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.bean.RecordListResp;
import com.mibetia.magic.puzzle.util.DateFormatUtil;
import com.mibetia.magic.puzzle.util.Prefs;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.view.TextImageGetter;
import com.mibetia.magic.puzzle.web.WebChildActivity;

public class RecordContentItem extends TreeItem<RecordListResp.ResultBean.ListBeanX.ListBean> {
    @Override
    public int getLayoutId() {
        return R.layout.item_record;
    }

    @Override
    public void getItemOffsets(Rect outRect, RecyclerView.LayoutParams lp, int position) {
        super.getItemOffsets(outRect, lp, position);
        // Replaces whatever the library set with a fixed 10-pixel gap on every side.
        outRect.set(10, 10, 10, 10);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder) {
        Context context = holder.itemView.getContext();
        final RecordListResp.ResultBean.ListBeanX.ListBean bean = getData();
        if (bean != null) {
            holder.getImageView(R.id.record_client);

            TextView recordLevel = holder.getTextView(R.id.record_level);
            TextView recordName = holder.getTextView(R.id.record_name);
            TextView recordTime = holder.getTextView(R.id.record_time);
            TextView timeConsuming = holder.getTextView(R.id.record_time_consuming);
            TextView tvSchoolRank = holder.getTextView(R.id.rank_school);
            TextView tvNetworkRank = holder.getTextView(R.id.rank_network);
            TextView tvDetail = holder.getTextView(R.id.record_detail);

            recordLevel.setText(bean.getActivityLevel());
            String activityName = bean.getActivityName();
            Spanned spName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // TextImageGetter supplies drawables for image tags in the name, targeting
                // recordName; API 24 and up also pass FROM_HTML_MODE_COMPACT.
                spName = Html.fromHtml(activityName, Html.FROM_HTML_MODE_COMPACT, new TextImageGetter(recordName, context), null);
            } else {
                spName = Html.fromHtml(activityName, new TextImageGetter(recordName, context), null);
            }
            recordName.setText(spName);
            recordTime.setText(DateFormatUtil.formatHHmm(bean.getCreateTime()));
            timeConsuming.setText(StringUtils.getFormatTime(bean.getCostTime()));
            // Appending "" turns the rank into a String, so setText displays it as text.
            tvSchoolRank.setText(bean.getSchoolRank() + "");
            tvNetworkRank.setText(bean.getAllRank() + "");


            // A null or empty answer hides the detail link, so only records with an answer can be
            // opened.
            if (StringUtils.isNullOrEmpty(bean.getStudentAnswer())) {
                tvDetail.setVisibility(View.GONE);
            } else {
                tvDetail.setVisibility(View.VISIBLE);
            }

            tvDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Prefs prefs = Prefs.getPrefs();
                    String url = prefs.getWebServerUrl() + "/middle/showSquare.html?code=" + bean.getId() + "&language=record";
                    Intent intent = new Intent(context, WebChildActivity.class);
                    intent.putExtra("KEY_URL", url);
                    // Unlike the section items, this launch also passes portrait set to false.
                    intent.putExtra("portrait", false);
                    context.startActivity(intent);
                }
            });
        }
    }
}
