/*
 * Hosts a four-tab bottom menu that swaps fragments in the R.id.content container. A tap on a tab
 * row goes through onClick to setMenuChecked. That method resets every icon and label, hides every
 * fragment that exists, then adds or shows the chosen one in a single transaction. Each fragment
 * is created on first selection and tagged, so onCreate can find it again after a recreation. The
 * selected index lives in the static App.checkedPosition, which onResume reads back.
 */
package com.mibetia.magic.puzzle.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.event.ForumRefreshEvent;
import com.mibetia.magic.puzzle.fragment.CourseFragment;
import com.mibetia.magic.puzzle.fragment.HomeFragment;
import com.mibetia.magic.puzzle.fragment.MeFragment;
import com.mibetia.magic.puzzle.fragment.WorkFragment;
import com.hwangjr.rxbus.RxBus;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags given to each fragment when it is added; onCreate looks fragments up by these same
     * strings, so the two must stay in step.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_COURSE = "course";
    private static final String TAG_WORK = "work";
    private static final String TAG_ME = "me";

    private FragmentManager fragmentManager;
    private ImageView imgHome;
    private ImageView imgWork;
    private ImageView imgCourse;
    private ImageView imgMe;
    private TextView tvHome;
    private TextView tvCourse;
    private TextView tvWork;
    private TextView tvMe;
    /**
     * A fragment reference stays null until its tab is first selected or onCreate finds a restored
     * one; setAllFragmentHide and setMenuChecked treat null as not yet added.
     */
    private HomeFragment homeFragment;
    private CourseFragment courseFragment;
    private WorkFragment workFragment;
    private MeFragment meFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager has restored the tabs' fragments under their tags.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        courseFragment = (CourseFragment) fragmentManager.findFragmentByTag(TAG_COURSE);
        workFragment = (WorkFragment) fragmentManager.findFragmentByTag(TAG_WORK);
        meFragment = (MeFragment) fragmentManager.findFragmentByTag(TAG_ME);
        setContentView(R.layout.main_activity);
        initView();
    }

    private void initView() {
        LinearLayout llHome = findViewById(R.id.main_home_ll);
        LinearLayout llCourse = findViewById(R.id.main_learn_ll);
        LinearLayout llWork = findViewById(R.id.main_forum_ll);
        LinearLayout llMe = findViewById(R.id.main_me_ll);
        llHome.setOnClickListener(this);
        llCourse.setOnClickListener(this);
        llWork.setOnClickListener(this);
        llMe.setOnClickListener(this);

        // Every tab row contains views with the same ids, so each lookup is scoped to its own row;
        // an activity-wide findViewById would return the first match for all four.
        imgHome = llHome.findViewById(R.id.main_home_img);
        imgCourse = llCourse.findViewById(R.id.main_home_img);
        imgWork = llWork.findViewById(R.id.main_home_img);
        imgMe = llMe.findViewById(R.id.main_home_img);
        tvHome = llHome.findViewById(R.id.main_menu_tv);
        tvCourse = llCourse.findViewById(R.id.main_menu_tv);
        tvWork = llWork.findViewById(R.id.main_menu_tv);
        tvMe = llMe.findViewById(R.id.main_menu_tv);

        tvHome.setText("首页");
        tvCourse.setText("课程");
        tvWork.setText("作业");
        tvMe.setText("我的");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored index on every resume; this is where the first fragment gets added
        // after onCreate, which only looks fragments up.
        setMenuChecked(App.checkedPosition);
    }

    @Override
    public void onClick(View v) {
        // Maps each row id to the index used by setMenuChecked: the learn row selects index 1, the
        // course fragment, and the forum row selects index 2, the work fragment.
        switch (v.getId()) {
            case R.id.main_home_ll:
                setMenuChecked(0);
                break;
            case R.id.main_learn_ll:
                setMenuChecked(1);
                break;
            case R.id.main_forum_ll:
                //信息流要做刷新判断
                RxBus.get().post("ForumRefreshEvent", new ForumRefreshEvent());
                setMenuChecked(2);
                break;
            case R.id.main_me_ll:
                setMenuChecked(3);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏所有fragment
     */
    @SuppressLint("CommitTransaction")
    private void setAllFragmentHide(FragmentTransaction fragmentTransaction) {
        // Each hide is only queued on the caller's transaction and takes effect when
        // setMenuChecked commits it; null checks skip tabs never created.
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (courseFragment != null) {
            fragmentTransaction.hide(courseFragment);
        }
        if (workFragment != null) {
            fragmentTransaction.hide(workFragment);
        }
        if (meFragment != null) {
            fragmentTransaction.hide(meFragment);
        }
    }

    /**
     * 重置图标
     */
    private void setAllMenuNormal() {
        // Puts all four tabs into the unselected look, so setMenuChecked only has to highlight the
        // chosen one afterwards.
        tvHome.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        tvCourse.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        tvWork.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        tvMe.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        imgHome.setImageResource(R.drawable.ic_home_n);
        imgCourse.setImageResource(R.drawable.ic_course_n);
        imgWork.setImageResource(R.drawable.ic_work_n);
        imgMe.setImageResource(R.drawable.ic_me_n);
    }

    /**
     * 设置点击选中
     */
    public void setMenuChecked(int position) {
        try {
            // Example: tapping the forum row calls setMenuChecked(2); all tabs go normal, existing
            // fragments are queued for hiding and 2 is stored. The work fragment is then added
            // under TAG_WORK or shown, and its icon and label are highlighted before the commit.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            setAllMenuNormal();
            setAllFragmentHide(fragmentTransaction);
            // Stored before the switch, so an index outside 0 to 3 is still saved; it leaves every
            // fragment hidden and every tab unselected, and onResume keeps reapplying it.
            App.checkedPosition = position;
            switch (position) {
                case 0:
                    // The show in the else branch is queued after the hide from setAllFragmentHide
                    // in the same transaction, so the selected fragment ends up visible.
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                        fragmentTransaction.add(R.id.content, homeFragment, TAG_HOME);
                    } else {
                        fragmentTransaction.show(homeFragment);
                    }
                    imgHome.setImageResource(R.drawable.ic_home_p);
                    tvHome.setTextColor(ContextCompat.getColor(this, R.color.bg_level));

                    break;
                case 1:
                    if (courseFragment == null) {
                        courseFragment = new CourseFragment();
                        fragmentTransaction.add(R.id.content, courseFragment, TAG_COURSE);
                    } else {
                        fragmentTransaction.show(courseFragment);
                    }
                    imgCourse.setImageResource(R.drawable.ic_course_p);
                    tvCourse.setTextColor(ContextCompat.getColor(this, R.color.bg_level));
                    break;
                case 2:
                    if (workFragment == null) {
                        workFragment = new WorkFragment();
                        fragmentTransaction.add(R.id.content, workFragment, TAG_WORK);
                    } else {
                        fragmentTransaction.show(workFragment);
                    }
                    imgWork.setImageResource(R.drawable.ic_work_p);
                    tvWork.setTextColor(ContextCompat.getColor(this, R.color.bg_level));
                    break;
                case 3:
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        fragmentTransaction.add(R.id.content, meFragment, TAG_ME);
                    } else {
                        fragmentTransaction.show(meFragment);
                    }
                    imgMe.setImageResource(R.drawable.ic_me_p);
                    tvMe.setTextColor(ContextCompat.getColor(this, R.color.bg_level));
                    break;
                default:
                    break;
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            // Fragment changes apply only at commit, while the icon and text changes are
            // immediate; an exception is printed and dropped, which can leave the tab look changed
            // without the fragment switch.
            e.printStackTrace();
        }
    }
}
