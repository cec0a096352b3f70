/*
 * Shows a list of announcement items one page at a time: date, title, description, an optional
 * remote image and a "page of count" indicator. The constructor stores the list and binds the
 * views, which at once renders item 0, so the list must hold at least one item. Clicks move the
 * shared index forward or back and re-render through showItem, and the back button closes the
 * dialog only on the last page. When the window detaches with the day checkbox ticked, a timestamp
 * one day ahead is saved to preferences.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.ItemInfo;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.Calendar;

public class AnnounceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Position of the item on screen. Only showItem writes it, and onClick reads it to keep
     * navigation within 0 through items.size() - 1.
     */
    int index = 0;

    MyApplication app;
    ArrayList<ItemInfo> items;

    TextView dateView;
    TextView titleView;
    TextView descView;
    ImageView imageView;
    TextView pageNoView;
    TextView pageCountView;
    CheckBox dayCheckBox;
    ProgressBar loadingBar;

    public AnnounceDialog(Context context, ArrayList<ItemInfo> items) {
        super(context);

        setContentView(R.layout.dialog_announce_popup);

        app = (MyApplication)getContext().getApplicationContext();

        this.items = items;

        bindViews();
    }

    private void bindViews() {

        findViewById(R.id.btBack).setOnClickListener(this);
        findViewById(R.id.tvPrev).setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);

        dateView = findViewById(R.id.tvDate);
        titleView = findViewById(R.id.tvTitle);
        descView = findViewById(R.id.tvDesc);
        imageView = findViewById(R.id.ivImage);
        pageNoView = findViewById(R.id.tvPageNo);
        pageCountView = findViewById(R.id.tvPageCount);

        // The total is written once, so the list is not expected to change size while the dialog
        // is open.
        pageCountView.setText(String.valueOf(items.size()));

        dayCheckBox = findViewById(R.id.cbDay);
        loadingBar = findViewById(R.id.pbLoading);
        // The spinner starts hidden; showItem shows it only for items that have an image URL.
        loadingBar.setVisibility(View.GONE);

        showItem(0);
    }

    /**
     * Renders item n into every view and records n as the current index; n must be a valid index
     * into items.
     */
    private void showItem(int n) {
        index = n;
        ItemInfo item = items.get(n);
        dateView.setText(item.date);
        titleView.setText(item.title);
        descView.setText(item.description);

        // The image is hidden until loading succeeds, and the previous item's load is cancelled;
        // on failure or cancel only the spinner is cleared, so the image stays hidden.
        imageView.setVisibility(View.GONE);
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        // Items with an empty image URL keep the image hidden and start neither a load nor the
        // spinner.
        if (!StringUtils.isEmpty(item.imageUrl)) {
            loadingBar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.imageUrl, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }

        // The page number is one-based: index 0 shows "1".
        pageNoView.setText(String.valueOf(n + 1));
    }

    @Override
    public void onClick(View view) {

        int n;
        switch (view.getId()) {
            case R.id.btBack:
                // Acts as "next" except on the last page, where it closes instead: with 3 items,
                // index 2 gives 2 >= 2 and the dialog dismisses.
                if (index >= items.size() - 1) {
                    dismiss();
                    return;
                }
                n = index + 1;
                break;
            case R.id.tvPrev:
                // Prev and next do nothing at the ends, so the index never leaves the list bounds.
                if (index <= 0) return;
                n = index - 1;
                break;
            case R.id.tvNext:
                if (index >= items.size() - 1) return;
                n = index + 1;
                break;
            // Unknown ids return before showItem, so n is always assigned when it is used.
            default:
                return;
        }

        showItem(n);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDetachedFromWindow() {
        // Runs on every detach, however the dialog was closed; nothing is written if the box is
        // unchecked.
        if (dayCheckBox.isChecked()) {
            SharedPreferences sp = getContext().getSharedPreferences("notice", Context.MODE_PRIVATE);
            // One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, is added to the current
            // time.
            long nextDay = Calendar.getInstance().getTimeInMillis() + 24 * 60 * 60 * 1000L;

            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("day_after", nextDay);
            // commit writes synchronously, so the value is stored before the window finishes
            // tearing down.
            editor.commit();
        }

        super.onDetachedFromWindow();
    }
}
