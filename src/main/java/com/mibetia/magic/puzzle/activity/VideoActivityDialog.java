/*
 * Plays one video passed as a serialized JZVideoBean extra. It sets up MyJzvdStd with the bean's
 * URL and title. The poster comes through Glide from the bean's image URL, or from a bundled
 * default drawable when that URL is null or empty. Playback is released on pause, and the back key
 * first goes to Jzvd.
 */
package com.mibetia.magic.puzzle.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.JZVideoBean;
import com.mibetia.magic.puzzle.util.ImageUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.view.MyJzvdStd;

/**
 * 播放一个视频（intent 中 KEY_VIDEO_BEAN 传入的 JZVideoBean）
 */
public class VideoActivityDialog extends BaseActivity {

    public static final String KEY_VIDEO_BEAN = "KEY_VIDEO_BEAN";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_dialog);

        // The extra is required: bean is dereferenced right away with no null check.
        JZVideoBean bean = (JZVideoBean) getIntent().getSerializableExtra(KEY_VIDEO_BEAN);

        MyJzvdStd jzvdStd = findViewById(R.id.jz_video);
        jzvdStd.setUp(bean.getVideoUrl(), bean.getTitle());
        if (!StringUtils.isNullOrEmpty(bean.getVideoImg())) {
            Glide.with(this).load(bean.getVideoImg()).into(jzvdStd.posterImageView);
        } else {
            // 没有封面时用默认图片
            jzvdStd.posterImageView.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.video_default));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 离开页面即释放播放器
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // 全屏时返回键先退出全屏
        if (Jzvd.backPress()) {
            // The player handled the key, so the activity stays open.
            return;
        }
        super.onBackPressed();
    }
}
