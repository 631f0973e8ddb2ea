/*
 * Shows a fixed about screen: a toolbar with a back arrow, the app name from string resources, and
 * the version name that AppInfoUtils reads from this context.
 */
package com.mibetia.magic.puzzle.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.util.AppInfoUtils;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("关于我们");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar just passed to setSupportActionBar, so the up
        // arrow appears on it. The listener below sends taps on that arrow to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TextView tvName = findViewById(R.id.about_us_name);
        TextView tvVersion = findViewById(R.id.about_us_version);
        tvName.setText(R.string.app_name);
        tvVersion.setText(String.format("版本号：%s", AppInfoUtils.getVersionName(this)));
    }
}
