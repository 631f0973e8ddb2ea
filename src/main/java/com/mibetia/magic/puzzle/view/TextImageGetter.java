/*
 * Supplies images for Html.fromHtml. Each call returns a level-list drawable that starts empty and
 * zero-sized, then starts a Glide bitmap load. When the load finishes, the drawable switches to
 * the bitmap and is resized to fit. The TextView's text is then set again so the layout picks up
 * the new bounds.
 */
package com.mibetia.magic.puzzle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Html 中的图片: 先返回空图, 图片加载完成后放入并刷新 TextView
 */
public class TextImageGetter implements Html.ImageGetter {
    private TextView textView;
    private Context context;

    public TextImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // Level 0 is a transparent placeholder that stays in place until the bitmap arrives.
        drawable.addLevel(0, 0, new ColorDrawable(Color.TRANSPARENT));
        drawable.setBounds(0, 0, 0, 0);

        Glide.with(context).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // 图片比 TextView 宽时按比例缩小
                int maxWidth = textView.getWidth();
                if (maxWidth > 0 && width > maxWidth) {
                    // Height scales with width: an 800x600 image in a view 400 px wide becomes
                    // 400x300; a view that has not been laid out yet (width 0) keeps the original
                    // size.
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), resource));
                drawable.setLevel(1);
                drawable.setBounds(0, 0, width, height);
                // 重新设置文字, 让图片显示出来
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return drawable;
    }
}
