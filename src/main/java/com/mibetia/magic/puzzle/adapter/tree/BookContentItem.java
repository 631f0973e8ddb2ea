/*
 * Renders one section of a chapter tree as a tree-list leaf. It shows the course and section
 * names, a status badge and, for answered sections, the time spent and the finish time. Text,
 * colours and background are chosen first by the unlock flag and then by the answer state. A tap
 * opens WebChildActivity with a URL built from the web server address in Prefs and the bean's
 * activity fields; locked sections only show a toast.
 */
package com.mibetia.magic.puzzle.adapter.tree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.bean.SectionBookResp;
import com.mibetia.magic.puzzle.util.DateFormatUtil;
import com.mibetia.magic.puzzle.util.Prefs;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.web.WebChildActivity;

public class BookContentItem extends TreeItem<SectionBookResp.ResultBean> {
    @Override
    public int getLayoutId() {
        return R.layout.item_book;
    }

    @Override
    public void getItemOffsets(Rect outRect, RecyclerView.LayoutParams lp, int position) {
        super.getItemOffsets(outRect, lp, position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        Context context = holder.itemView.getContext();
        SectionBookResp.ResultBean bean = getData();
        if (bean != null) {

            TextView bookTitle = holder.getTextView(R.id.book_title);
            TextView bookTime = holder.getTextView(R.id.book_time);
            TextView bookStatus = holder.getTextView(R.id.book_status);
            // Course and section names are joined by an em dash, e.g. "Course — Section".
            String strTitle = String.format("%s — %s", bean.getCourseName(), bean.getSectionName());
            bookTitle.setText(strTitle);
            String strStatus = "去答题";
            int state = bean.getStatus();//答题状态，0未答，1已答，2继续答
            int color = 0xFFFC8E97;
            // isLock holds isUnlock(), so !isLock below is the locked case: gray outline, "未解锁"
            // and no time line.
            boolean isLock = bean.isUnlock();//标记，true：已解锁，false：未解锁
            int bgRes = R.drawable.line_blue_radius_6;
            if (!isLock) {
                color = 0xFF3E3E3E;
                strStatus = "未解锁";
                bgRes = R.drawable.line_gray_radius_6;
                bookTime.setVisibility(View.GONE);
            } else {
                // States 0 and 2 keep "去答题" with a red outline, and state 1 keeps the blue outline
                // and shows timing; any other state shows "完成" in blue.
                switch (state) {
                    case 0:
                        bookTime.setVisibility(View.GONE);
                        bgRes = R.drawable.line_red_radius_6;
                        color = 0xFFFC8E97;
                        break;
                    case 1://已答
                        bookTime.setVisibility(View.VISIBLE);
                        // A failure while formatting the cost or finish time is caught and
                        // printed, leaving the time view with its previous text.
                        try {
                            bookTime.setText(String.format("用时：%s  完成时间：%s",
                                    StringUtils.getFormatTime(bean.getCostTime()),
                                    DateFormatUtil.formatHHmm(bean.getFinishTime())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        strStatus = "已完成";
                        color = 0xFF6588FC;
                        break;
                    case 2://继续答
                        bookTime.setVisibility(View.GONE);
                        bgRes = R.drawable.line_red_radius_6;
                        color = 0xFFFC8E97;
                        break;
                    default:
                        strStatus = "完成";
                        color = 0xFF6588FC;
                        break;
                }
            }

            bookStatus.setText(strStatus);
            bookStatus.setTextColor(color);
            bookStatus.setBackgroundResource(bgRes);
            // Title and time use the badge colour, so the whole row matches its state.
            bookTitle.setTextColor(color);
            bookTime.setTextColor(color);

            holder.itemView.setOnClickListener(view -> {
                Prefs prefs = Prefs.getPrefs();
                // Unlock is checked again at tap time from the bean, not from the isLock value
                // read at bind time.
                if (!bean.isUnlock()) {
                    Toast.makeText(context, "请先完成之前的章节答题，解锁本章节后才可以答题！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String url = "";
                // state is the value read at bind time. For 0 or 2 the URL starts or resumes the
                // activity by activityId, sectionId and the Uri-encoded section name, which is
                // sent as both method and sectionName. For 1 it opens the stored record by
                // midRecordId.
                switch (state) {
                    case 0://未答
                    case 2://继续答
                        url = prefs.getWebServerUrl() + bean.getMidActivityUrl() + "?activityId="
                                + bean.getMidActivityId() + "&from=magic" + "&sectionId="
                                + bean.getSectionId() + "&method=" + Uri.encode(bean.getSectionName()) + "&sectionName="
                                + Uri.encode(bean.getSectionName());
                        break;
                    case 1://已答
                        url = prefs.getWebServerUrl() + bean.getMidActivityUrl() + "?code="
                                + bean.getMidRecordId() + "&language=record&from=magic";
                        break;
                }
                Intent intent = new Intent(context, WebChildActivity.class);
                intent.putExtra("KEY_URL", url);
                context.startActivity(intent);
            });
        }
    }
}
