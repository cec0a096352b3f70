/*
 * Lists live users in a swipe-refreshable grid filtered by sex, area and sort order, loading fifty
 * at a time from the server and fetching the next page when scrolling reaches the end. The sex
 * spinner, the sort tabs and the area picker change the three filters, and each change restarts
 * from offset zero through loadUsers. loadUsers replaces the list for the first page and appends
 * for later pages. canLoadMore blocks duplicate page requests, and listVersion drops stale
 * replies. EventBus registration lasts from onStart to onStop and keeps the notification bell
 * current.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.BookmarkActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.LiveUserAdapter;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.listener.EndlessScrollListener;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveUserFragment extends Fragment {

    /**
     * Defaults to a four-column grid. onCreate replaces this from the "column-count" argument when
     * arguments exist, and a value of one or less makes setupViews use a single-column list.
     */
    private int columnCount = 4;

    MainActivity activity;
    MyApplication app;
    LiveUserAdapter adapter;
    Spinner sexSpinner;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    private ProgressBar loadingBar;
    LinearLayoutManager layoutManager;
    /**
     * Cleared when a next-page request starts and set again from the reply, so at most one
     * scroll-triggered request runs at a time. An error sets it back to true so that scrolling can
     * retry.
     */
    private boolean canLoadMore = true;
    /** Counts first-page loads; a reply to a load asked for before the latest of them is dropped. */
    private int listVersion;

    @BindView(R.id.btNotifications)
    ImageButton mBtNotifications;

    ArrayList<UserInfo> users = new ArrayList<>();
    /**
     * These filters are sent with each request. sexFilter is the spinner position minus one, so
     * position 0 gives -1. areaFilter is -1 for world or 6 for domestic, and sortOrder is the
     * selected tab's tag, 0 or 1.
     */
    int sexFilter = -1;
    int areaFilter = -1;
    int sortOrder = 0;

    private UserSelectListener userClickListener = new UserSelectListener() {
        @Override
        public void onUserSelected(UserInfo user) {
            activity.showUserProfile(user);
        }
    };
    int visibleItemCount;
    int firstVisibleItem;
    int totalItemCount;
    public LiveUserFragment() {
    }

    @SuppressWarnings("unused")
    public static LiveUserFragment newInstance(int columnCount) {
        LiveUserFragment fragment = new LiveUserFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadUsers(final int offset, final int limit){
        // Only an offset-zero load advances the version; later pages reuse it. Example: the first
        // page runs as version 1, then a tab change starts version 2. When the version 1 reply
        // arrives, version != listVersion, so it is dropped, and a next-page request sent under
        // version 1 is dropped the same way.
        final int version = offset == 0 ? ++listVersion : listVersion;
        loadingBar.setVisibility(View.VISIBLE);
        app.net.getClubUserList(getContext(), app.myInfo.userId, -1, sexFilter, areaFilter, sortOrder, offset, limit, new Net.NetCallback() {
            @Override
            public void onError(final int errCode, final String errMessage) {
                // A null context means the fragment is no longer attached, so the views are left
                // alone.
                if (getContext() == null){
                    return;
                }
                Toast.makeText(getContext(), errMessage, Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);
                canLoadMore = true;
            }

            @Override
            public void onSuccess(Net.NetResponse result) {
                Net.UserListResponse rlt = (Net.UserListResponse)result;
                // Checked before anything touches users, so a stale reply neither clears nor
                // appends.
                if (version != listVersion) return;
                if (offset == 0){
                    users.clear();
                }

                users.addAll(rlt.users);
                adapter.notifyDataSetChanged();

                // A full page means paging continues. Asking for 50 and getting 50 keeps it on,
                // while getting 30 stops it until a later full reply or an error sets it back.
                if (rlt.users.size() >= limit) {
                    canLoadMore = true;
                } else {
                    canLoadMore = false;
                }
                swipeRefresh.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupViews(View view){
        Context context = view.getContext();
        RelativeLayout areaLayout = (RelativeLayout)activity.getSupportActionBar().getCustomView();
        // The area picker opens from the action bar's custom view and receives the current
        // areaFilter so it can highlight the matching choice. Its callback lands in
        // onAreaSelected.
        areaLayout.findViewById(R.id.flLiveArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveAreaSelectFragment fragment = LiveAreaSelectFragment.newInstance(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAreaSelected(view);
                    }
                }, areaFilter);
                activity.showFragment(fragment);
            }
        });
        loadingBar = view.findViewById(R.id.pbLoading);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
               // A pull-to-refresh restarts from the first page, which also advances listVersion.
               loadUsers(0, 50);
           }
       });

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so one field serves both layouts and the
        // scroll listener can call findFirstVisibleItemPosition on either.
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Loads the next page once the end of the list comes into view while scrolling down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. Example: with 50 items, first visible 44 and
                // 8 children, 44 + 8 >= 50, so the next page is requested at offset 50.
                if(dy > 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();

                    if(canLoadMore) {
                        if ( (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            // Cleared before the request so that further scroll events do not send
                            // a second request for the same offset.
                            canLoadMore = false;
                            loadUsers(totalItemCount, 50);
                        }
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onScrollDown() {
                activity.hideBottomMenu();
            }

            @Override
            public void onScrollUp() {
                activity.showBottomMenu();
            }
        });
        // The adapter holds the same users list that loadUsers clears and fills, so
        // notifyDataSetChanged is enough to redraw it.
        adapter = new LiveUserAdapter(users, userClickListener);
        recyclerView.setAdapter(adapter);
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startRandomSearch(-1);
            }
        });

        sexSpinner = view.findViewById(R.id.sp_sex);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_white_text, getResources().getStringArray(R.array.live_list_sex));
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        sexSpinner.setAdapter(spinnerAdapter);
        // The preset follows the same position-minus-one rule as the listener: position 2 gives
        // filter 1 when myInfo.sex is 0, and otherwise position 1 gives filter 0.
        if (app.myInfo.sex == 0){
            sexSpinner.setSelection(2, false);
            sexFilter = 1;
        } else {
            sexSpinner.setSelection(1, false);
            sexFilter = 0;
        }
        // The listener is attached in a runnable posted to the spinner after the preset selection
        // above, so that selection is made while no listener is set. Each later user choice
        // restarts the list.
        sexSpinner.post(new Runnable() {
            @Override
            public void run() {
                sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        sexFilter = i-1;
                        loadUsers(0, 50);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
        TabLayout tabs = view.findViewById(R.id.tabs);
        TabLayout.Tab tab = tabs.newTab().setText(R.string.live_filter_by_ranking);
        tab.setTag(0);
        tabs.addTab(tab);

        tab = tabs.newTab().setText(R.string.live_filter_by_latest);
        tab.setTag(1);
        tabs.addTab(tab);
        // The listener is added after both tabs, so selections made while adding them reach no
        // listener. sortOrder keeps its default 0, which matches the first tab's tag.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag holds the boxed Integer set above, and the cast unboxes it to 0 or 1.
                sortOrder = (int)tab.getTag();
                loadUsers(0, 50);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        int unreadCount = app.sessionManager.countUnreadVCalls();
        mBtNotifications.setImageResource(unreadCount > 0 ? R.drawable.ic_bell_on : R.drawable.ic_bell_off);
    }

    void onAreaSelected(View view){
        // Relies on LiveAreaSelectFragment passing its world image view for the world choice; any
        // other view means domestic.
        if (view.getId() == R.id.ivWorld){
            areaFilter = -1;
            activity.setTitle(R.string.live_area_world);
        } else {
            areaFilter = 6;
            activity.setTitle(R.string.live_area_domestic);
        }
        loadUsers(0,50);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_user, container, false);
        ButterKnife.bind(this, v);
        app = (MyApplication)getActivity().getApplicationContext();

        activity = (MainActivity)getActivity();
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        activity.setupActionBar(toolbar, true);

        setupViews(v);
        // The initial load counts as a first-page load. It runs after setupViews has created the
        // adapter, swipe layout and loading bar that loadUsers uses.
        loadUsers(0, 50);
        return v;
    }

    @OnClick(R.id.btWaitingRoom)
    void onWaitingRoom(){
        activity.showFragment(new WaitingFragment());
    }

    @OnClick(R.id.btNotifications)
    void onNotifications(){
        VideoNotifyListFragment fragment = new VideoNotifyListFragment();
        activity.showFragment(fragment);
    }

    @OnClick(R.id.btBookmark)
    void onBookmark(){
        Intent intent = new Intent(activity, BookmarkActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoNotificationsChanged(Events.FlagEvent ev) {
        // An enabled flag always shows the plain bell. Otherwise the bell shows whether any unread
        // video calls remain, as in setupViews.
        if (ev.enabled) {
            mBtNotifications.setImageResource(R.drawable.ic_bell_off);
        } else {
            int unreadCount = app.sessionManager.countUnreadVCalls();
            mBtNotifications.setImageResource(unreadCount > 0 ? R.drawable.ic_bell_on : R.drawable.ic_bell_off);
        }
    }
}
