/*
 * Links MainActivity's five view fields to views in the inflated layout by resource id, failing
 * with an error that names the field if a view is missing or has another type. unbind clears those
 * fields and drops the activity reference.
 */
package kr.co.cytavo.hbqr.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.cytavo.hbqr.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target._MainWebViewLayout = Utils.findRequiredViewAsType(source, R.id.webViewLayout, "field '_MainWebViewLayout'", LinearLayout.class);
    target._MainWebView = Utils.findRequiredViewAsType(source, R.id.xwalkview, "field '_MainWebView'", WebView.class);
    target._PrintWebViewLayout = Utils.findRequiredViewAsType(source, R.id.printWebViewLayout, "field '_PrintWebViewLayout'", LinearLayout.class);
    target._PrintWebView = Utils.findRequiredViewAsType(source, R.id.printWebView, "field '_PrintWebView'", WebView.class);
    target._LoadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingCircularLayout, "field '_LoadingLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target already null and returns, so unbinding is done once.
    if (target == null) return;
    this.target = null;

    target._MainWebViewLayout = null;
    target._MainWebView = null;
    target._PrintWebViewLayout = null;
    target._PrintWebView = null;
    target._LoadingLayout = null;
  }
}
