/*
 * Shows one of four terms documents in a full-screen, untitled dialog fragment. newInstance
 * records which document to show. onCreateView sets the matching title and loads the server page
 * for the app's language into a web view, and the close button dismisses. An index of -1 leaves
 * the title and page empty.
 */
package com.ixlefen.meeting.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

public class TermsAgreementViewFragment extends DialogFragment {

	/**
	 * -1 means no document. Any other value must be 0 to 3, because both lookup arrays have four
	 * entries and a larger index throws.
	 */
	private int index = -1;

	@BindView(R.id.tvTitle)
	TextView m_tvTitle;

	@BindView(R.id.wbContent)
	WebView m_wvContent;

	public static TermsAgreementViewFragment newInstance(int index) {
		TermsAgreementViewFragment f = new TermsAgreementViewFragment();
		f.index = index;
		return f;
	}

	/**
	 * The public no-argument constructor lets the framework re-create the fragment.
	 */
	public TermsAgreementViewFragment() {
	}

	@OnClick(R.id.btClose)
	void onClose() {
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature must be requested before content is added to the window, so this comes
		// before inflation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.fragment_terms_agreement_view, container, false);
		ButterKnife.bind(this, view);

		if (index > -1) {
			m_tvTitle.setText(
					(new int[] {
							R.string.terms_usage_agreement,
							R.string.terms_privacy_policy,
							R.string.terms_location_service,
							R.string.terms_operator_access
					})
					[index]);

			// URLs are built per language: index 1 with server_lang "korean" gives adminUrl +
			// "asset/doc/privacy_policy_korean.html".
			String[] urls = new String[] {
					Net.adminUrl + "asset/doc/usage_agreement_" + getString(R.string.server_lang) + ".html",
					Net.adminUrl + "asset/doc/privacy_policy_" + getString(R.string.server_lang) + ".html",
					Net.adminUrl + "asset/doc/locationservice_agreement_" + getString(R.string.server_lang) + ".html",
					Net.adminUrl + "asset/doc/operator_access_right_100_" + getString(R.string.server_lang) + ".html",
			};
			// The titles and urls arrays share one order, so the same index picks a matching title
			// and page.
			m_wvContent.loadUrl(urls[index]);
		}

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Dialog dialog = getDialog();
		// Without a dialog there is no window to adjust, so nothing below runs.
		if (dialog == null) return;
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.horizontalMargin = 10;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// A transparent window background leaves the visible shape to the layout's own background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
