/*
 * Shows a list of videos from the launching intent, with one player per row, and keeps playback
 * tied to the activity's lifecycle. onCreate reads the video list and title from the intent and
 * builds a one-column list, or a two-column grid on tablets. VideoAdapter sets up each row's
 * player with a URL, a title and a poster image. onResume, onPause and onBackPressed pass the
 * lifecycle on to the Jzvd player's static methods, so playback resumes, pauses, is released, or
 * gets the first chance to handle back.
 */
package com.mibetia.magic.puzzle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.JZVideoBean;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.util.ImageUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.view.MyJzvdStd;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {

    public static final String KEY_BEAN = "KEY_BEAN";
    public static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Replaced in onCreate by the list from the KEY_BEAN extra, which the adapter then uses
     * directly.
     */
    private List<JZVideoBean> videoBeans = new ArrayList<>();
    private String title;
    private RecyclerView recyclerView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            videoBeans = (List<JZVideoBean>) getIntent().getSerializableExtra(KEY_BEAN);
            title = getIntent().getStringExtra(KEY_TITLE);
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

        // Tablets get two columns and other devices get one, both with the same spacing.
        if (App.isTabletDevice()) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        // The list has 20dp of padding on the left, right and bottom and none on top. Each item's
        // 10dp decoration adds to this, so the outer edges get 30dp.
        recyclerView.setPadding(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(20));
        // 设置间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
            }
        });
        recyclerView.setAdapter(new VideoAdapter(videoBeans, VideoListActivity.this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes whatever the player paused in onPause.
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved playback progress is cleared before the players pause and are released, so a video
        // does not resume from a stored position next time.
        JZUtils.clearSavedProgress(this, null);
        Jzvd.goOnPlayOnPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Jzvd gets the first chance to handle back; when backPress() returns true the press is
        // taken and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

        private List<JZVideoBean> data;
        private Context context;

        public VideoAdapter(List<JZVideoBean> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_video, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

            JZVideoBean bean = data.get(i);
            // setUp gives the row's player its URL and title. Since holders are recycled, each
            // bind points the reused player at the current row's video.
            viewHolder.jzvdStd.setUp(bean.getVideoUrl(), bean.getTitle());
            // PROGRESS_DRAG_RATE is a static field, so setting it on each bind changes the drag
            // rate for every Jzvd player, not only this row.
            Jzvd.PROGRESS_DRAG_RATE = 2;

            // With no poster URL, a bitmap of the video_default drawable is set instead, so a
            // recycled player never keeps another row's poster.
            if (!StringUtils.isNullOrEmpty(bean.getVideoImg())) {
                Glide.with(context).load(bean.getVideoImg()).into(viewHolder.jzvdStd.posterImageView);
            } else {
                viewHolder.jzvdStd.posterImageView.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.video_default));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private MyJzvdStd jzvdStd;

            public ViewHolder(View view) {
                super(view);
                jzvdStd = view.findViewById(R.id.jz_video);
            }
        }
    }

    private int dpToPx(int dp) {
        return DensityUtil.dip2px(dp);
    }
}
