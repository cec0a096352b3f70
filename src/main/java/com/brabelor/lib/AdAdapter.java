/*
 * Turns three lists into one flat RecyclerView sequence: a point header at position 0, ad rows
 * with banners inserted at the positions named by each banner's seq, then, only when completed
 * items exist, a completed header and those items, and a footer last. setBannerAndDone and
 * setTotalSize derive the banner positions, the completed header position and the item count;
 * getItemType maps any position back to a row kind, and getAdIndex and getBannerIndex map it to a
 * list index. Holders receive the listener and CS URL stored by setHolderListener when they are
 * created.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Internal row kinds; getItemViewType turns each into one of the VIEW_TYPE_* ints that
     * RecyclerView passes back to onCreateViewHolder.
     */
    private enum ItemType {
        HEADER, AD_ITEM, BANNER, COMPLETE_HEADER, COMPLETED, FOOTER
    }

    private static final int VIEW_TYPE_HEADER          = 0;
    private static final int VIEW_TYPE_ITEM            = 1;
    private static final int VIEW_TYPE_BANNER          = 2;
    private static final int VIEW_TYPE_COMPLETED_HEADER= 3;
    private static final int VIEW_TYPE_COMPLETED       = 4;
    private static final int VIEW_TYPE_FOOTER          = 5;

    private Context                      mContext;
    private List<AdItem>                 mAdList;
    private List<BannerItem>             mBannerList;
    private List<CompleteItem>           mCompleteList;
    /**
     * Adapter positions of the kept banners, in banner list order; getAdIndex and getBannerIndex
     * give correct results only when these are ascending.
     */
    private List<Integer>                mBannerIndex;
    private HolderInterface              mListener;
    /**
     * Position of the completed header, right after the last ad or banner: 5 ads and 2 banners put
     * it at 8. It stays 0 when no completed items exist and is then never read.
     */
    private int                          mCompleteHeaderIndex;
    private int                          mTotalSize;
    private int                          mSavePoint;
    private String                       mPointName;
    private String                       mCsUrl;

    /**
     * All three lists must be non-null; out-of-range banners are removed from bannerItems itself,
     * since the list is stored rather than copied.
     */
    public AdAdapter(Context context, List<AdItem> adItems, List<BannerItem> bannerItems, List<CompleteItem> completeItems, int savePoint, String pointName) {
        this.mContext = context;
        this.mAdList = adItems;
        this.mSavePoint = savePoint;
        this.mBannerList = bannerItems;
        this.mCompleteList = completeItems;
        this.mBannerIndex = new ArrayList<>();
        this.mPointName = pointName;

        setBannerAndDone();
        setTotalSize();
        LogUtil.d("ad = " + mAdList.size() + ", banner = " + mBannerList.size() + ", complete = " + mCompleteList.size() + ", total size = " + mTotalSize + ", pointName = " + pointName);
    }

    /**
     * 광고리스트 인덱스 0부터 시작
     */
    private int getAdIndex(int position) {
        // i counts the header row plus each banner at or before position. With banners at 3 and 6,
        // position 4 passes 3 and stops at 6, giving 4 - 2 = ad 2; position 7 passes both, giving
        // 7 - 3 = ad 4.
        int i =1;
        for (Integer bannerIndex: mBannerIndex) {
            if (position < bannerIndex) {
                return position - i;
            }
            i++;
        }
        return position - i;
    }

    /**
     * 배너리스트 인덱스 0부터 시작
     */
    private int getBannerIndex(int position) {
        // Returns the list index of the banner stored at this position; called only for BANNER
        // positions, so the list size returned on no match is not used there.
        int i = 0;
        for (Integer bannerIndex: mBannerIndex) {
            if (position == bannerIndex) {
                return i;
            }
            i++;
        }
        return i;
    }

    /**
     * 아이템 타입 반환
     */
    private ItemType getItemType(int position) {
        // Position 0 is checked first, so it is always the header even if a banner's seq is 0.
        if (position == 0) {
            return ItemType.HEADER;
        } else if (mBannerList.size() > 0) {
            if (mBannerIndex.contains(position)) {
                return ItemType.BANNER;
            } else {
                return getTypeAfterComplet(position);
            }
        } else {
            return getTypeAfterComplet(position);
        }
    }

    private ItemType getTypeAfterComplet(int position) {
        if (mCompleteList.size() > 0) {
            if (position < mCompleteHeaderIndex) {
                return ItemType.AD_ITEM;
            } else if (position == mCompleteHeaderIndex) {
                return ItemType.COMPLETE_HEADER;
            } else if (position < getItemCount() - 1) {
                return ItemType.COMPLETED;
            } else {
                return ItemType.FOOTER;
            }
        } else {
            if (position < getItemCount() - 1) {
                return ItemType.AD_ITEM;
            } else {
                return ItemType.FOOTER;
            }
        }
    }

    /**
     * 배너, 완료타이틀 위치정보 저장
     */
    private void setBannerAndDone() {
        // 받은 배너정보들의 위치가 받은 광고리스트 수보다 길면 배너 리스트에서 제거
        int adPlusBanner = mAdList.size() + mBannerList.size();
        // The limit counts banners before any are removed: with 5 ads and banners at seq 3, 6 and
        // 20 the limit is 8, so seq 20 is dropped from the list and the others use their seq
        // directly as adapter position.
        Iterator<BannerItem> iterator = mBannerList.iterator();
        while (iterator.hasNext()) {
            BannerItem item = iterator.next();
            if (item.getSeq() <= adPlusBanner) {
                mBannerIndex.add(item.getSeq());
            } else {
                iterator.remove();
            }
        }

        // 완료 달성형 리스트 시작위치
        mCompleteHeaderIndex = mCompleteList.isEmpty() ? 0 : mAdList.size() + mBannerList.size() + 1;
    }

    /**
     * 전체 리스트 사이즈 지정(헤더, 푸터, 완료 헤더 포함)
     */
    private void setTotalSize() {
        mTotalSize = mAdList.size() + mBannerList.size() + mCompleteList.size();
        // Adds the header and footer, plus the completed header when completed items exist: 5 ads,
        // 2 banners and 3 completed give 10 + 3 = 13.
        mTotalSize = mCompleteList.isEmpty() ? mTotalSize + 2 : mTotalSize + 3;
    }

    @Override
    public int getItemCount() {
        return mTotalSize;
    }

    @Override
    public int getItemViewType(int position) {
        switch (getItemType(position)) {
            case HEADER:
                return VIEW_TYPE_HEADER;
            case BANNER:
                return VIEW_TYPE_BANNER;
            case AD_ITEM:
                return VIEW_TYPE_ITEM;
            case COMPLETE_HEADER:
                return VIEW_TYPE_COMPLETED_HEADER;
            case COMPLETED:
                return VIEW_TYPE_COMPLETED;
            default:
                return VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemType(position)) {
            case HEADER: // Ad 헤더
                // Groups thousands, e.g. 12345 becomes 12,345 with the default locale's separator.
                DecimalFormat df = new DecimalFormat("#,###");
                String formattedSavePoint = df.format(mSavePoint);
                AdHeaderHolder adHeaderHolder = (AdHeaderHolder) holder;
                adHeaderHolder.bindHeader(formattedSavePoint, mPointName);
                break;
            case AD_ITEM:
                int adIndex = getAdIndex(position);
                AdHolder adHolder = (AdHolder) holder;
                // adIndex is also passed to the holder, which uses it to alternate row
                // backgrounds.
                adHolder.bindAd(mAdList.get(adIndex), adIndex, mPointName);
                break;
            case BANNER:
                BannerHolder bannerHolder = (BannerHolder) holder;
                bannerHolder.bindBanner(mBannerList.get(getBannerIndex(position)));
                break;
            case COMPLETED:
                CompleteHolder completeHolder = (CompleteHolder) holder;
                // Offsets past the completed header: with it at 8, position 9 binds completed item
                // 0.
                completeHolder.bindCompleted(mCompleteList.get(position - mCompleteHeaderIndex - 1), mPointName);
                break;
            case COMPLETE_HEADER:
                // The completed header is the bare TextView made in onCreateViewHolder, so it is
                // styled and filled here on each bind.
                TextView tv = (TextView) holder.itemView;
                tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                tv.setText(R.string.completed);
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundColor(Color.parseColor("#747474"));
                break;
            case FOOTER:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View headerView = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad_header, parent, false);
                return new AdHeaderHolder(headerView, mContext);
            case VIEW_TYPE_ITEM:
                View view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad, parent, false);
                AdHolder adHolder = new AdHolder(view, mContext);
                // The listener is handed over at creation, so setHolderListener must run before
                // holders are created; holders made earlier keep the old value.
                adHolder.setListener(mListener);
                return adHolder;
            case VIEW_TYPE_BANNER:
                View viewBanner = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_banner, parent, false);
                return new BannerHolder(viewBanner, mContext);
            case VIEW_TYPE_COMPLETED_HEADER: // 완료 달성형 리스트 헤더
                TextView tvCompletedHeader = new TextView(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Padding is in pixels, text size in sp.
                tvCompletedHeader.setPadding(10, 10, 10, 10);
                tvCompletedHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvCompletedHeader.setLayoutParams(params);
                tvCompletedHeader.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                return new CommonHolder(tvCompletedHeader);
            case VIEW_TYPE_COMPLETED:
                View completedView = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_completed, parent, false);
                CompleteHolder completedHolder = new CompleteHolder(completedView, mContext);
                completedHolder.setListener(mListener);
                return completedHolder;
            case VIEW_TYPE_FOOTER:
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad_footer, parent, false);
                TextView guide = footerView.findViewById(R.id.guide_enquiry);
                guide.setText(mContext.getString(R.string.guide_enquiry, mPointName));
                guide.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

                TextView tvAdsync = footerView.findViewById(R.id.adsync);
                tvAdsync.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

                FooterHolder footerHolder = new FooterHolder(footerView);
                // Like the listener, the CS URL is fixed into the footer when it is created.
                footerHolder.setListener(mListener, mCsUrl);
                return footerHolder;
            default:
                return null;
        }
    }

    /**
     * Replaces the data and recomputes positions and count, but does not notify the RecyclerView;
     * the caller must call a notify method afterwards.
     */
    public void setData(List<AdItem> adItems, List<BannerItem> bannerItems, List<CompleteItem> completeItems, int savePoint, String pointName) {
        this.mAdList = adItems;
        this.mBannerList = bannerItems;
        this.mCompleteList = completeItems;
        this.mSavePoint = savePoint;
        this.mPointName = pointName;
        // Cleared first because setBannerAndDone only appends, so old banner positions would
        // otherwise remain.
        this.mBannerIndex.clear();

        setBannerAndDone();
        setTotalSize();
    }

    /**
     * Affects only holders created after this call.
     */
    public void setHolderListener(HolderInterface listener, String csUrl) {
        this.mListener = listener;
        this.mCsUrl = csUrl;
    }
}
