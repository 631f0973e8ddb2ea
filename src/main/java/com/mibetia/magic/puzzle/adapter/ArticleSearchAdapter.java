/*
 * Shows article search results in a RecyclerView, with one item_subject_mine row per
 * ArticleListBean from the list passed to the constructor. onBindViewHolder renders the HTML title
 * and the introduction. It also loads a cover image with Glide, then swaps it for a rounded-corner
 * drawable. Row clicks go to the listener set through setOnItemClickListener. The adapter keeps a
 * reference to the caller's list, so the caller must change that list and notify the adapter
 * together.
 */
package com.mibetia.magic.puzzle.adapter;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.bean.ArticleHomeResp;
import com.mibetia.magic.puzzle.util.DateFormatUtil;
import com.mibetia.magic.puzzle.util.DensityUtil;

import java.util.List;

public class ArticleSearchAdapter extends RecyclerView.Adapter<ArticleSearchAdapter.ViewHolder> {
    private List<ArticleHomeResp.ResultBean.ArticleListBean> listBeans;
    /**
     * Read when a row is clicked, not when it is bound, so the listener can be set before or after
     * rows appear; while it is null, clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    public ArticleSearchAdapter(List<ArticleHomeResp.ResultBean.ArticleListBean> listBeans) {
        this.listBeans = listBeans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_mine, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry leaves the recycled row showing whatever it displayed before.
        final ArticleHomeResp.ResultBean.ArticleListBean bean = listBeans.get(position);
        if (bean != null) {
            Spanned spTitle;
            // From API 24 the two-argument fromHtml with FROM_HTML_MODE_COMPACT is used; older
            // releases only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spTitle = Html.fromHtml(bean.getTitle(), Html.FROM_HTML_MODE_COMPACT);
            } else {
                spTitle = Html.fromHtml(bean.getTitle());
            }
            holder.title.setText(spTitle);
            holder.description.setText(bean.getIntroduction());
            // Hidden on every bind; the date text set further down still updates but stays
            // invisible.
            holder.time.setVisibility(View.GONE);
            holder.description.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // FitCenter scales the bitmap to fit inside the ImageView before it is rounded.
            RequestOptions requestOptions = new RequestOptions().transform(new FitCenter());
            Glide.with(holder.itemView.getContext()).asBitmap()
                    .load(bean.getCoverPicture()).apply(requestOptions)
                    .into(new BitmapImageViewTarget(holder.img) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The super call first shows the plain bitmap, which is then replaced
                            // by a rounded drawable with a corner radius of DensityUtil.dip2px(5).
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(holder.itemView.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(DensityUtil.dip2px(5));
                            holder.img.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            holder.itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position,bean);
                }
            });


            try {
                // detailTime is parsed with Long.valueOf, so a null or non-numeric value throws;
                // the exception is caught and printed, and the time text keeps its previous value.
                holder.time.setText(DateFormatUtil.formatdd(Long.valueOf(bean.getDetailTime())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener<ArticleHomeResp.ResultBean.ArticleListBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return listBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView title, description, time;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.item_mine_img);
            title = itemView.findViewById(R.id.item_mine_title);
            description = itemView.findViewById(R.id.item_mine_description);
            time = itemView.findViewById(R.id.item_mine_time);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T t);
    }
}
