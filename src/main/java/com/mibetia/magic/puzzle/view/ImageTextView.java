/*
 * Text view with no behaviour of its own beyond the two-argument constructor used when it is
 * inflated from XML.
 */
package com.mibetia.magic.puzzle.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 带图标的文字, 图标用 drawableLeft/drawableTop 等属性设置
 */
public class ImageTextView extends AppCompatTextView {

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
