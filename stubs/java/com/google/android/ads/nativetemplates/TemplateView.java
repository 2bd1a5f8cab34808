// Stand-in for com.google.android.ads.nativetemplates.TemplateView (Google's native-ad template
// view, not served on Maven Central): a frame that would hold a native ad, placed in layouts.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
