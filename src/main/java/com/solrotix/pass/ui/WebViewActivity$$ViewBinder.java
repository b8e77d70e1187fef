/*
 * Binds WebViewActivity's views after the base class's own bindings. It looks up the web view and
 * the progress view by id, failing if either is missing, and clears both references on unbind.
 */
package com.solrotix.pass.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

public class WebViewActivity$$ViewBinder<T extends com.solrotix.pass.ui.WebViewActivity> extends BaseInjectActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    // castView converts the found view to the WebView field type; the progress view needs no cast
    // because its field is a plain View.
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mProgressView = view;
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mWebView = null;
    target.mProgressView = null;
  }
}
