/*
 * Shows the user's point balance and a set of charge options, and sends each tapped option to a
 * purchase, a like dialog or one of two offerwall SDK lists. onCreateView binds the views and
 * resolves the hosting MainActivity and the shared MyApplication. It then fills the balance from
 * the cached app.myInfo.point and asks the server for fresh charge info, which overwrites the
 * cached point and cash. Any Events.CountEvent posted while the view exists redraws the balance
 * from that same shared field, so other screens update it by changing app.myInfo.point and then
 * posting the event.
 */
package com.ixlefen.meeting.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brabelor.lib.BrabelorSession;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.dialog.FacebookLikeDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;
import com.tnkfactory.ad.TnkSession;

import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeFragment extends Fragment {
    private MainActivity activity;
    private MyApplication app;

    @BindView(R.id.tvTitle)
    TextView m_tvTitle;
    @BindView(R.id.tvMyPoint)
    TextView m_tvMyPoint;

    public ChargeFragment() {
    }

    /**
     * Skipped when onCreateView has not yet stored the activity. On success the reply's point and
     * cash replace the shared values in app.myInfo, so other screens that read them see the new
     * balance too.
     */
    private void loadMyPoint() {
        if (activity != null) {
            app.net.getChargeInfo(activity, app.myInfo.userId, new Net.NetCallback() {
                @Override
                public void onError(int errCode, String errMessage) {

                }

                @Override
                public void onSuccess(Net.NetResponse result) {
                    // The cast assumes getChargeInfo always answers with a ChargeInfoResponse.
                    Net.ChargeInfoResponse rlt = (Net.ChargeInfoResponse)result;
                    app.myInfo.point = rlt.point;
                    app.myInfo.cash = rlt.cash;
                    // The number instance groups digits for the default locale, so 12345 shows as
                    // "12,345" in an English locale.
                    m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));
                }
            });
        }
    }

    private void setupViews(View root) {
        // Offerwall items are only offered on the Korean server
        if(!"korean".equalsIgnoreCase(getString(R.string.server_lang))){
            // INVISIBLE rather than GONE keeps the space of the two items, so the remaining
            // options do not shift position.
            root.findViewById(R.id.llItemAdSync).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.llItemTnk).setVisibility(View.INVISIBLE);
        }
        m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));

        m_tvTitle.setShadowLayer(2, 2, 2, Color.GRAY);
    }

    private void initBrabelorSession(){
        BrabelorSession.init(getActivity()); // 사용하실(Activity)객체를 넘겨줍니다.
        BrabelorSession.setMarket("google");  // 구글마켓에 배포하는 경우 google
    }

    private void showBrabelorAdSync(){
        // The SDK receives the numeric user id as text before the list opens; initBrabelorSession
        // must already have run, and onCreateView does that.
        BrabelorSession.setUserId(String.valueOf(app.myInfo.userId));
        BrabelorSession.showAdsyncList(getActivity(), getString(R.string.charge_05));
    }

    private void showTnkAd(){
        // Same order as the other offerwall: the user name is set to the user id text before the
        // list is shown.
        TnkSession.setUserName(getActivity(), String.valueOf(app.myInfo.userId));
        TnkSession.showAdList(getActivity());
    }
    @OnClick({R.id.llItemAdSync, R.id.llItemTnk, R.id.llItem2, R.id.llItem3, R.id.llItem4, R.id.llItem5, R.id.llItem6, R.id.llItem7, R.id.llItemFbLike})
    public void onClick(View v) {
        // The six purchase items map to product numbers one lower than their item suffix, so
        // llItem2 buys product 1 and llItem7 buys product 6.
        switch (v.getId()) {
            case R.id.llItemFbLike:
                FacebookLikeDialog.show(getContext());
                break;
            case R.id.llItem2:
                activity.purchaseProduct(1);
                break;
            case R.id.llItem3:
                activity.purchaseProduct(2);
                break;
            case R.id.llItem4:
                activity.purchaseProduct(3);
                break;
            case R.id.llItem5:
                activity.purchaseProduct(4);
                break;
            case R.id.llItem6:
                activity.purchaseProduct(5);
                break;
            case R.id.llItem7:
                activity.purchaseProduct(6);
                break;
            case R.id.llItemAdSync:
                showBrabelorAdSync();
                break;
            case R.id.llItemTnk:
                showTnkAd();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_charge, container, false);
        // Binding must come before setupViews, which writes to the bound text views.
        ButterKnife.bind(this, v);

        activity = (MainActivity) getActivity();
        activity.getSupportActionBar().hide();
        // activity and app are set before setupViews and loadMyPoint, because both read
        // app.myInfo.
        app = (MyApplication)activity.getApplicationContext();
        setupViews(v);
        loadMyPoint();

        initBrabelorSession();

        // Registered with the view and unregistered in onDestroyView, so a view recreated for the
        // same fragment registers again.
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * The event's own content is ignored and the handler only re-reads app.myInfo.point, so
     * whoever posts it must have updated that field first. It runs on the main thread because it
     * touches a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyPointUpdated(Events.CountEvent ev){
        m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
