/*
 * Butter Knife binding for WebFragment: the constructor finds three required views by ID in the
 * source view and assigns them to the fragment's fields, and unbind sets them back to null only
 * once.
 */
package cn.zenrevik.boom.ui.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.KwWebView;
import cn.zenrevik.common.view.MultipleStatusView;

public class WebFragment_ViewBinding implements Unbinder {
	private WebFragment target;

	@UiThread
	public WebFragment_ViewBinding(WebFragment target, View source) {
		this.target = target;

		// Each lookup throws if the ID is missing or the view has another type; the quoted string
		// names the field in that error.
		target.statusView = Utils.findRequiredViewAsType(source, R.id.web_status_view, "field 'statusView'", MultipleStatusView.class);
		target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", KwWebView.class);
		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.web_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		WebFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target before the fields makes any later unbind call throw the exception above.
		this.target = null;

		target.statusView = null;
		target.webView = null;
		target.refreshLayout = null;
	}
}
