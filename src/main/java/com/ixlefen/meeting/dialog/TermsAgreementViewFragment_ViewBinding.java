/*
 * ButterKnife's binding for TermsAgreementViewFragment: it assigns the title text view and web
 * view and routes the close button's clicks to onClose. unbind clears those fields and the close
 * listener, and throws if called a second time.
 */
package com.ixlefen.meeting.dialog;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class TermsAgreementViewFragment_ViewBinding implements Unbinder {
  private TermsAgreementViewFragment target;

  private View viewClose;

  public TermsAgreementViewFragment_ViewBinding(final TermsAgreementViewFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws here, naming the field in the error.
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'm_tvTitle'", TextView.class);
    target.m_wvContent = Utils.findRequiredViewAsType(source, R.id.wbContent, "field 'm_wvContent'", WebView.class);
    // Close has only a handler, so its view is kept only so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.btClose, "method 'onClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    TermsAgreementViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvTitle = null;
    target.m_wvContent = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
