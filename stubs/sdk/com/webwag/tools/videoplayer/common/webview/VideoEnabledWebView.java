// Stand-in for webwag's VideoEnabledWebView (not served): a plain WebView.
package com.webwag.tools.videoplayer.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
