/*
 * Sends user feedback text. submit rejects blank input with a toast, then hides the keyboard,
 * disables the submit button and posts the trimmed text under "content" through
 * RequestUtils.feedBack. Success thanks the user and closes the screen. Failure re-enables the
 * button and toasts any non-empty error message.
 */
package com.mibetia.magic.puzzle.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.FeedBackResp;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.SoftKeyboardUtil;
import com.mibetia.magic.puzzle.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class CallbackActivity extends BaseActivity {
    private EditText etContent;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("意见反馈");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etContent = findViewById(R.id.callback_content);
        btnSubmit = findViewById(R.id.callback_submit);
        btnSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = etContent.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and nothing is
        // sent.
        if (StringUtils.isNullOrEmpty(content)) {
            toast("请填写反馈内容！");
            return;
        }
        SoftKeyboardUtil.hideSoftKeyboard(this);
        // Stays disabled while the request runs to block duplicate submissions. Success never
        // re-enables it, because the activity finishes.
        btnSubmit.setEnabled(false);

        Map<String, Object> args = new HashMap<>();
        args.put("content", content);
        RequestUtils.feedBack(this, args, new RequestObserver<FeedBackResp.ResultBean>(this) {
            @Override
            public void onSuccess(FeedBackResp.ResultBean result) {
                // The result is not read; FeedBackResp.ResultBean has no fields, so reaching
                // onSuccess is all that matters.
                toast("感谢您的反馈！");
                finish();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                btnSubmit.setEnabled(true);
                if (!StringUtils.isNullOrEmpty(errorMsg))
                    toast(errorMsg);
            }
        });
    }
}
