/*
 * Shows one notice page: an image loaded with Glide that opens the notice's link on tap when a
 * link exists. setContent stores the content in both fields and arguments, and onCreate reads it
 * back from the arguments, so a page that the pager recreates keeps its content.
 */
package com.app.resources;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class NoticeItemFragment extends Fragment {
	ImageView imageView;

	private String imageUrl;
	private String text ;
	private String linkUrl ;

	public void openLink() {
		// ACTION_VIEW lets the system choose an app, typically a browser, to open the link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.linkUrl));
		startActivity(intent);
	}

	void bindViews(View view) {
		imageView = view.findViewById(AppResources.IdRes.ivNotice1);

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLink();
			}
		});

		// This must come after setOnClickListener, since setting a listener makes the view
		// clickable again; an empty link leaves the image inert.
		imageView.setClickable(this.linkUrl.isEmpty() ? false : true);

		Glide.with(getContext())
				.load(this.imageUrl)
				.into(imageView);
	}

	/**
	 * Called by the pager adapter right after construction, before the fragment is attached.
	 */
	void setContent(String imageUrl, String text, String linkUrl) {
		this.imageUrl = imageUrl;
		this.text = text;
		this.linkUrl = linkUrl;
		Bundle args = new Bundle();
		args.putStringArray("content", new String[] {imageUrl, text, linkUrl});
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page that the system recreated has its content only in the arguments.
		String[] content = getArguments().getStringArray("content");
		imageUrl = content[0];
		text = content[1];
		linkUrl = content[2];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(AppResources.LayoutRes.fragment_notice_content1, container, false);

		bindViews(rootView);
		return rootView;
	}
}
