/*
 * Lists child courses in a RecyclerView, binding each CourseHomeResp.ResultBean to an
 * item_child_course row. onBindViewHolder builds the title from the theme and course names. It
 * loads the cover through Glide and rounds its corners, sets the status badge through
 * setStatusByState, and shows the learned percentage and a lock layer. The row, the video view and
 * the work view each call a different OnItemClickListener method with the row's position and bean.
 */
package com.mibetia.magic.puzzle.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.bean.CourseHomeResp;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.view.ImageTextView;

import java.util.List;
import java.util.Locale;

public class ChildCourseAdapter extends RecyclerView.Adapter<ChildCourseAdapter.ViewHolder> {
    private List<CourseHomeResp.ResultBean> listBeans;
    /**
     * Read at click time, so a listener set after binding still receives clicks; with none set,
     * all three click targets do nothing.
     */
    private OnItemClickListener itemClickListener;
    private int type;

    public ChildCourseAdapter(List<CourseHomeResp.ResultBean> listBeans, int type) {
        this.listBeans = listBeans;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_course, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CourseHomeResp.ResultBean bean = listBeans.get(position);
        if (bean != null) {
            // Two spaces separate the names, e.g. "Theme  Course".
            String title = bean.getThemeName() + "  " + bean.getCourseName();
            holder.title.setText(title);
            final String url = bean.getCourseImg();
            // The cover is fitted inside the ImageView; once decoded, setResource replaces it with
            // a drawable whose corners are rounded by DensityUtil.dip2px(5).
            RequestOptions requestOptions = new RequestOptions().transform(new FitCenter());
            Glide.with(holder.itemView.getContext()).asBitmap()
                    .load(url).apply(requestOptions)
                    .into(new BitmapImageViewTarget(holder.img) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(holder.itemView.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(DensityUtil.dip2px(5));
                            holder.img.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            int status = bean.getStatus();
            setStatusByState(status,holder.status);
            // Learn progress is treated as a fraction, so 0.5 shows "已学50.0%", with one decimal
            // place.
            holder.progress.setText("已学" + String.format(Locale.getDefault(), "%.1f%%", bean.getLearnProgress() * 100.0));

            // The lock layer shows only for TYPE_TO_LEARN; learning and finished courses hide it,
            // which also resets recycled rows.
            if (status == CourseHomeResp.TYPE_TO_LEARN) {
                holder.llLock.setVisibility(View.VISIBLE);
            } else {
                holder.llLock.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, bean);
                }
            });

            // Setting a click listener makes these views consume their own taps, so tapping them
            // calls onClickVideo or onClickWork instead of onItemClick.
            holder.itvVideo.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onClickVideo(position, bean);
                }
            });
            holder.itvWork.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onClickWork(position, bean);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener<CourseHomeResp.ResultBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return listBeans.size();
    }


    /**
     * Maps a status to badge text and background: TYPE_TO_LEARN gives "待学习" on a gray oval,
     * TYPE_LEARNING gives "学习中" on the default red background, and TYPE_FINISHED gives "已完成" on a
     * blue oval. Any other value leaves the text empty on the red background. The text colour is
     * set to R.color.c_fff in every case.
     */
    private void setStatusByState(int status, TextView statusView) {
        String strStatus = "";
        int bgRes = R.drawable.bg_water_red_radius_6;
        switch (status) {
            case CourseHomeResp.TYPE_TO_LEARN: //待学习
                strStatus = "待学习";
                bgRes = R.drawable.bg_gray_oval_6;
                break;
            case CourseHomeResp.TYPE_LEARNING://学习中
                strStatus = "学习中";
                break;
            case CourseHomeResp.TYPE_FINISHED://已完成
                strStatus = "已完成";
                bgRes = R.drawable.bg_blue_oval_6;
                break;
        }
        statusView.setText(strStatus);
        statusView.setTextColor(ContextCompat.getColor(statusView.getContext(), R.color.c_fff));
        statusView.setBackgroundResource(bgRes);
    }


    /**
     * Each callback receives the adapter position captured at bind time together with its bean; T
     * is CourseHomeResp.ResultBean when the listener is set through setOnItemClickListener.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(int position, T t);

        void onClickVideo(int position, T t);

        void onClickWork(int position, T t);
    }

    /**
     * Looks up every row view once, when the row is inflated, so binding never searches the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView title, progress, status;
        private ImageTextView itvVideo, itvWork;
        private LinearLayout llLock;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.item_course_img);
            title = itemView.findViewById(R.id.item_course_title);
            llLock = itemView.findViewById(R.id.item_course_lock);
            itvVideo = itemView.findViewById(R.id.item_course_video);
            itvWork = itemView.findViewById(R.id.item_course_work);
            progress = itemView.findViewById(R.id.item_course_progress);
            status = itemView.findViewById(R.id.item_course_status);
        }
    }
}
