/*
 * Lists the sections of a course, taken from the launching intent, as cards in a vertical list
 * under a toolbar titled from the same intent. onCreate reads the section list, title and page
 * status from the intent, then builds the list with BookAdapter. The adapter uses each section's
 * status to choose which labels show, the label text and the label colour. Tapping a card's image
 * either shows a toast or opens WebChildActivity on a URL built from the web server URL in prefs
 * and the section's fields. The watch label also opens WebChildActivity, on a record URL.
 */
package com.mibetia.magic.puzzle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.SectionCourseResp;
import com.mibetia.magic.puzzle.util.DateFormatUtil;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.view.ImageTextView;
import com.mibetia.magic.puzzle.web.WebChildActivity;

import java.util.ArrayList;
import java.util.List;

public class SectionCourseActivity extends BaseActivity {

    /**
     * Intent extra key for the serializable list of sections that becomes the adapter's data.
     */
    public static final String KEY_BEAN = "KEY_BEAN";
    public static final String KEY_TITLE = "KEY_TITLE";
    /**
     * Intent extra key for the page status; onCreate reads -1 when it is absent.
     */
    public static final String KEY_STATUS = "KEY_STATUS";

    /**
     * Replaced by the intent's list in onCreate, and the adapter is then given that same list
     * object.
     */
    private List<SectionCourseResp.ResultBean.SectionListBean> beans = new ArrayList<>();
    private String title;
    private RecyclerView recyclerView;
    /**
     * Page status passed to the adapter as themeStatus, where a value of 1 blocks opening every
     * row.
     */
    private int status;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before the layout is inflated, so the toolbar title and the
        // adapter's data are set by the time they are used.
        if (getIntent() != null) {
            beans = (List<SectionCourseResp.ResultBean.SectionListBean>) getIntent().getSerializableExtra(KEY_BEAN);
            title = getIntent().getStringExtra(KEY_TITLE);
            status = getIntent().getIntExtra(KEY_STATUS, -1);
        }

        setContentView(R.layout.activity_video_list);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 设置间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
            }
        });
        // The activity is passed as the context, so later startActivity calls from the rows launch
        // from this activity.
        recyclerView.setAdapter(new BookAdapter(beans, SectionCourseActivity.this, status));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Calls finish() after the default back handling, so the activity closes even when that
        // default does not close it.
        super.onBackPressed();
        finish();
    }

    /**
     * Binds one section per row, and decides each row's labels and click targets from the
     * section's own status and the page-wide themeStatus.
     */
    public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {

        private List<SectionCourseResp.ResultBean.SectionListBean> data;
        private Context context;
        private int themeStatus;

        public BookAdapter(List<SectionCourseResp.ResultBean.SectionListBean> data, Context context,
                           int themeStatus) {
            this.data = data;
            this.context = context;
            this.themeStatus = themeStatus;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_section_book, viewGroup, false));
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

            // Everything after this lookup runs inside a try block whose catch does nothing, so an
            // exception partway through leaves the row as far as it had been bound.
            final SectionCourseResp.ResultBean.SectionListBean bean = data.get(i);

            try {

                // When the image URL is null or empty, clear() drops any image a recycled holder
                // still showed from an earlier row.
                if (!StringUtils.isNullOrEmpty(bean.getSectionImg())) {
                    Glide.with(context).load(bean.getSectionImg()).into(viewHolder.img);
                } else {
                    Glide.with(context).clear(viewHolder.img);
                }
                // Default label text and colour; a status other than 0, 1 or 2 keeps them but
                // leaves each view's visibility as the recycled holder had it.
                String statustext = "";
                int color = 0xFF6588FC;
                int status = bean.getStatus();

                viewHolder.title.setText(bean.getSectionName());

                // Status 1 shows the used time in brackets, the completion time from
                // getUpdateTime, and the watch label. For example, status 2 shows the not-finished
                // text, the answer time, and hides the watch label.
                if (status == 1) {
                    viewHolder.status.setVisibility(View.VISIBLE);
                    statustext = "（用时：" + StringUtils.getFormatTime(bean.getUsedTime()) + "）";
                    viewHolder.time.setVisibility(View.VISIBLE);
                    viewHolder.time.setText("完成时间：" + DateFormatUtil.formatHHmm(bean.getUpdateTime()));
                    viewHolder.watch.setVisibility(View.VISIBLE);
                } else {
                    if (status == 0) {
                        viewHolder.status.setVisibility(View.GONE);
                        statustext = "未解锁";
                        color = 0xFF3E3E3E;
                        viewHolder.watch.setVisibility(View.GONE);
                        viewHolder.time.setVisibility(View.GONE);
                    } else if (status == 2) {
                        viewHolder.status.setVisibility(View.VISIBLE);
                        statustext = "（未完成）";
                        color = 0xFFFE7F8D;
                        viewHolder.time.setVisibility(View.VISIBLE);
                        viewHolder.time.setText("答题时间：" + DateFormatUtil.formatHHmm(bean.getUpdateTime()));
                        viewHolder.watch.setVisibility(View.GONE);
                    }
                }
                // Text and colour are set after the branches, so every status writes them,
                // including the defaults.
                viewHolder.status.setText(statustext);
                viewHolder.status.setTextColor(color);

                // The record URL is the server URL, then the section's record path, then query
                // parameters code, language and from. The watch label is visible only for status
                // 1, but this listener is set on every row.
                viewHolder.watch.setOnClickListener(v -> {
                    String tempUrl = prefs.getWebServerUrl() + bean.getMidRecordUrl() + "?code=" + bean.getMidRecordId() + "&language=record&from=magic";
                    Intent intent = new Intent(context, WebChildActivity.class);
                    intent.putExtra("KEY_URL", tempUrl);
                    context.startActivity(intent);
                });

                viewHolder.img.setOnClickListener(v -> {
                    // A page status of 1 blocks every row, and a row's own status 0 (locked) blocks
                    // that row. It shows a toast instead of opening the activity.
                    if (themeStatus == 1 || status == 0) {
                        // The toast asks the user to finish the earlier sections first.
                        Toast.makeText(context, "请先完成之前的章节答题，解锁本章节后才可以答题！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The section name is URI-encoded and sent twice, as method and as
                        // sectionName, so spaces or non-ASCII characters do not break the query
                        // string.
                        String tempUrl = prefs.getWebServerUrl() + bean.getMidActivityUrl() + "?activityId="
                                + bean.getMidActivityId() + "&from=magic&sectionId=" + bean.getSectionId()
                                + "&method=" + Uri.encode(bean.getSectionName()) + "&sectionName=" + Uri.encode(bean.getSectionName());
                        Intent intent = new Intent(context, WebChildActivity.class);
                        intent.putExtra("KEY_URL", tempUrl);
                        context.startActivity(intent);
                    }
                });

            } catch (Exception e) {

            }
        }


        @Override
        public int getItemCount() {
            // Counts the list the activity passed in, so the row count changes only with that
            // list.
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageTextView title;
            private TextView status;
            private TextView time;
            private TextView watch;
            private ImageView img;

            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.tv_book_title);
                status = view.findViewById(R.id.tv_book_status);
                time = view.findViewById(R.id.tv_book_time);
                watch = view.findViewById(R.id.tv_book_watch);
                img = view.findViewById(R.id.tv_book_img);
            }
        }
    }

    /**
     * Converts dp to pixels through DensityUtil, used for the 10dp spacing around each card.
     */
    private int dpToPx(int dp) {
        return DensityUtil.dip2px(dp);
    }
}
