/*
 * Shows a two-choice area picker, world or domestic, and reports the choice to the listener
 * supplied by its caller. newInstance stores that listener and the caller's current area value,
 * and onCreateView highlights the matching choice. Choosing either option re-highlights the
 * images, calls the listener with the tapped image view so the caller can tell the choice by its
 * id, and then pops the back stack. Tapping vwFragment only pops it.
 */
package com.ixlefen.meeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.v02.R;

public class LiveAreaSelectFragment extends Fragment {

    MainActivity activity;
    MyApplication app;
    View.OnClickListener listener;

    @BindView(R.id.ivWorld)
    ImageView m_ivWorld;
    @BindView(R.id.ivDomestic)
    ImageView m_ivDomestic;

    /**
     * -1 marks world as selected and any other value marks domestic, which is how
     * updateFilterImages reads it.
     */
    int selectedArea = -1;

    public LiveAreaSelectFragment() {
    }

    public static LiveAreaSelectFragment newInstance(View.OnClickListener listener, int areaSelected) {
        LiveAreaSelectFragment fragment = new LiveAreaSelectFragment();
        fragment.listener = listener;
        fragment.selectedArea = areaSelected;
        return fragment;
    }

    void updateFilterImages(){
        // LiveUserFragment passes its areaFilter here, so -1 highlights world and its other value,
        // 6, highlights domestic.
        if (selectedArea == -1){
            m_ivWorld.setImageResource(R.drawable.btn_filter_select);
            m_ivDomestic.setImageResource(R.drawable.btn_filter_default);
        } else {
            m_ivWorld.setImageResource(R.drawable.btn_filter_default);
            m_ivDomestic.setImageResource(R.drawable.btn_filter_select);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_area_select, container, false);
        ButterKnife.bind(this, v);

        app = (MyApplication)getContext().getApplicationContext();
        activity = (MainActivity)getActivity();
        updateFilterImages();
        return v;
    }

    @OnClick(R.id.vwFragment)
    void onViewClick(){
        activity.popBackStack();
    }

    @OnClick(R.id.btWorld)
    void onWorld(){
        m_ivWorld.setImageResource(R.drawable.btn_filter_select);
        m_ivDomestic.setImageResource(R.drawable.btn_filter_default);
        if (listener != null){
            // The listener gets m_ivWorld rather than the button, because the caller checks for
            // R.id.ivWorld to choose the world filter.
            listener.onClick(m_ivWorld);
        }
        activity.popBackStack();
    }

    @OnClick(R.id.btDomestic)
    void onDomestic(){
        m_ivWorld.setImageResource(R.drawable.btn_filter_default);
        m_ivDomestic.setImageResource(R.drawable.btn_filter_select);
        if (listener != null){
            listener.onClick(m_ivDomestic);
        }
        activity.popBackStack();
    }
}
