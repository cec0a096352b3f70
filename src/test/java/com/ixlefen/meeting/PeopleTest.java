/*
 * Robolectric tests of the people features: the live list's filters, sort order and paging; the
 * waiting room's sex and country filters; the profile card's bookmark, note, image viewer, report
 * and call buttons; bookmark paging; and the friend button on a moment row. Each test registers
 * users on the shared fake server and shapes what the server answers by setting fields on the
 * returned Store.User. It then signs in and drives MainActivity. The helpers read users back from
 * the rows that are laid out, so only rows on screen count. They also wait for asynchronous loads
 * by polling with waitUntil.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.api;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.meeting.activity.BookmarkActivity;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.adapter.LiveUserAdapter;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.fragment.VideoNotifyListFragment;
import com.ixlefen.meeting.fragment.WaitingContentFragment;
import com.ixlefen.stub.PeopleApi;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /** The users a list shows on screen (the rows laid out). */
    private static List<UserInfo> shown(RecyclerView list) {
        // Each laid-out row's holder must be a LiveUserAdapter.UserHolder. The row's bound
        // UserInfo is read from that holder.
        List<UserInfo> users = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            users.add(((LiveUserAdapter.UserHolder) list.getChildViewHolder(list.getChildAt(i))).user);
        }
        return users;
    }

    private static Store.User user(String device, String nickname, int sex) {
        // The user is registered without signing in. Callers change the returned record's fields
        // afterwards to shape what the server answers.
        return SERVER.register(device, nickname, sex);
    }

    /** Scrolls to the top until the list's first row is the given user. */
    private static void waitFirst(RecyclerView list, String nickname) {
        waitUntil(nickname + " first", () -> {
            // The list is scrolled back to the top on each poll, because a reload can leave it
            // scrolled. The check passes once rows exist and the first row's nickname matches.
            list.scrollToPosition(0);
            return list.getChildCount() > 0 && shown(list).get(0).nickname.equals(nickname);
        });
    }

    @Test
    public void liveUsersFilterBySexAreaAndSortAndPage() {
        // There are 50 women and Top, who is also a woman, so at least 51 domestic women exist.
        // That is more than one page, since the adapter must first hold exactly 50.
        for (int i = 0; i < 50; i++) user("live-w" + i, "Woman" + i, 1);
        user("live-m", "Man", 0);
        Store.User top = user("live-top", "Top", 1);
        // Top's very large point total is what must put Top first in the list.
        top.point = 1_000_000_000;
        Store.User abroad = user("live-jp", "Abroad", 1);
        abroad.flag = "jp";
        signIn("live-me", "Me", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);

        // Every row on screen must be a woman (sex 1).
        waitFirst(list, "Top");
        for (UserInfo u : shown(list)) assertEquals(1, u.sex);
        assertEquals(50, list.getAdapter().getItemCount());
        // Scrolling far past the end must fetch a second page, which lifts the count above 50.
        list.scrollBy(0, 100000);
        waitUntil("next page", () -> list.getAdapter().getItemCount() > 50);

        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // On the second tab Abroad must come first. Choosing domestic through the action bar's
        // area picker must bring Top back to the top.
        waitFirst(list, "Abroad");
        click(main.getSupportActionBar().getCustomView().findViewById(R.id.flLiveArea));
        click(main.findViewById(R.id.btDomestic));
        waitFirst(list, "Top");
        ((Spinner) main.findViewById(R.id.sp_sex)).setSelection(1);
        waitFirst(list, "Man");
        for (UserInfo u : shown(list)) assertEquals(0, u.sex);
        click(main.findViewById(R.id.btNotifications));
        // The notifications button must put a VideoNotifyListFragment into the overlay container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flOverlay) instanceof VideoNotifyListFragment);
    }

    /** The names in the waiting room's page for the given sex filter (tab - 1). */
    private static List<String> waitingNames(MainActivity main, int sex) {
        List<String> names = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.flOverlay).getChildFragmentManager().getFragments()) {
            // The "column-count" argument holds the filter value compared here: -1 for the all
            // page and 1 for women. Pages whose view has not been created yet are skipped.
            if (f instanceof WaitingContentFragment && f.getArguments().getInt("column-count") == sex && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.list);
                list.scrollToPosition(0);
                for (UserInfo u : shown(list)) names.add(u.nickname);
            }
        }
        return names;
    }

    @Test
    public void waitingRoomFiltersBySexAndCountry() {
        // Only users with waiting set should appear in the room. The flag field sets a user's
        // country, and it is "jp" for WaitJp and WaitMan.
        user("wait-kr", "WaitKr", 1).waiting = true;
        Store.User jp = user("wait-jp", "WaitJp", 1);
        jp.waiting = true;
        jp.flag = "jp";
        Store.User man = user("wait-man", "WaitMan", 0);
        man.waiting = true;
        man.flag = "jp";
        user("wait-no", "NotWaiting", 1);
        signIn("wait-me", "Me", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(main.findViewById(R.id.btWaitingRoom));
        View room = main.getSupportFragmentManager().findFragmentById(R.id.flOverlay).getView();
        ViewPager pager = room.findViewById(R.id.container);
        // The room must open on pager page 2.
        assertEquals(2, pager.getCurrentItem());
        // The women's page must contain both waiting women, and must contain neither the woman who
        // is not waiting nor the man.
        waitUntil("women waiting", () -> waitingNames(main, 1).containsAll(List.of("WaitKr", "WaitJp")));
        assertFalse(waitingNames(main, 1).contains("NotWaiting"));
        assertFalse(waitingNames(main, 1).contains("WaitMan"));

        ((Spinner) main.findViewById(R.id.spCountry)).setSelection(3);
        waitUntil("women in Japan", () -> waitingNames(main, 1).equals(List.of("WaitJp")));
        ((TabLayout) room.findViewById(R.id.tabs)).getTabAt(0).select();
        // The all page (-1) must list the jp-flagged woman and the jp-flagged man, in that order.
        waitUntil("all in Japan", () -> waitingNames(main, -1).equals(List.of("WaitJp", "WaitMan")));
        Fragment all = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.flOverlay).getChildFragmentManager().getFragments()) {
            if (f instanceof WaitingContentFragment && f.getArguments().getInt("column-count") == -1) all = f;
        }
        // The second row of the all page is WaitMan, and tapping it must open his card.
        click(((RecyclerView) all.getView().findViewById(R.id.list)).getChildAt(1));
        assertEquals("WaitMan", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_nickname)).getText().toString());
        click(room.findViewById(R.id.btClose));
        // Closing the room must remove the overlay fragment and every waiting page with it.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.flOverlay));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WaitingContentFragment));
    }

    @Test
    public void cardBookmarksAndReportsAUser() {
        Store.User star = user("card-star", "Star", 1);
        star.motto = "Hi there";
        star.profileImage = SERVER.baseUrl() + "uploads/star.png";
        signIn("card-me", "Me", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFirst(list, "Star");

        click(list.getChildAt(0));
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Star", ((TextView) card.findViewById(R.id.txt_nickname)).getText().toString());
        assertEquals("Hi there", ((TextView) card.findViewById(R.id.txt_motto)).getText().toString());
        // The first friend tap must bookmark Star and show the dialog_profile_04 toast.
        click(card.findViewById(R.id.btFriend));
        assertEquals(main.getString(R.string.dialog_profile_04), ShadowToast.getTextOfLatestToast());
        // bookmarks builds a fresh BookmarkActivity each time, so each call reads the bookmarks as
        // they are stored at that moment.
        BookmarkActivity bookmark = bookmarks(main);
        assertEquals(List.of("Star"), names(bookmark));
        click(((RecyclerView) bookmark.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btNote));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoteDialog);
        // A second tap must undo the bookmark: the button's label becomes dialog_profile_02, and
        // the bookmark list becomes empty.
        click(card.findViewById(R.id.btFriend));
        assertEquals(main.getString(R.string.dialog_profile_02), ((TextView) card.findViewById(R.id.btFriend)).getText().toString());
        assertEquals(List.of(), names(bookmarks(main)));

        click(card.findViewById(R.id.iv_profile_image));
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The image viewer must get a list holding only Star's profile image, and its pager must
        // have one page.
        assertEquals(List.of(star.profileImage), viewer.getStringArrayListExtra("image_list"));
        ImageViewActivity images = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount());

        click(card.findViewById(R.id.ivReport));
        // The report is confirmed with btOk. The newest report the server stored must then target
        // Star with the fixed description.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        waitUntil("report", () -> main.getString(R.string.user_report_completed).equals(ShadowToast.getTextOfLatestToast()));
        PeopleApi.Report report = SERVER.store.reports.get(SERVER.store.reports.size() - 1);
        assertEquals(star.uid, report.target);
        assertEquals("user profile report", report.desc);

        click(card.findViewById(R.id.btNote));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoteDialog);
        click(list.getChildAt(0));
        // Tapping the row again reopens a card. Its video call button must start
        // VideoCallSendActiviy.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_video_call));
        assertEquals(VideoCallSendActiviy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** BookmarkActivity, opened from the live tab's button. */
    private static BookmarkActivity bookmarks(MainActivity main) {
        click(main.findViewById(R.id.btBookmark));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), intent.getComponent().getClassName());
        // The intent that MainActivity started is what builds the BookmarkActivity.
        return Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
    }

    /** The nicknames on the bookmarks' first tab. */
    private static List<String> names(BookmarkActivity bookmark) {
        RecyclerView list = bookmark.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the first space-separated word of each row's nickname text is kept, so "Star
            // xyz" yields "Star".
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvNickname)).getText().toString().split(" ")[0]);
        }
        return names;
    }

    @Test
    public void bookmarksPageThroughAllFriends() {
        signIn("page-me", "Me", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication app = (MyApplication) main.getApplication();
        // The 120 friends are written straight into the session manager, with no server round
        // trip: each is saved first and then inserted as a friend.
        for (int i = 1; i <= 120; i++) {
            UserInfo friend = new UserInfo();
            friend.userId = 9000 + i;
            friend.nickname = "Friend" + i;
            app.sessionManager.saveUser(friend);
            app.sessionManager.insertFriend(friend, false);
        }
        RecyclerView list = bookmarks(main).findViewById(R.id.list);
        // The list is scrolled to the end twice, and the adapter must then hold all 120 friends.
        list.scrollBy(0, 100000);
        list.scrollBy(0, 100000);
        assertEquals(120, list.getAdapter().getItemCount());
    }

    private static View firstRow(MainActivity main) {
        // After the moment tab is opened, the first view with id R.id.list is expected to be the
        // moment list.
        RecyclerView moments = main.findViewById(R.id.list);
        waitUntil("moments", () -> moments.getChildCount() > 0);
        return moments.getChildAt(0);
    }

    @Test
    public void momentRowFriendButtonFollowsTheirMoments() throws Exception {
        user("row-her", "Row", 1);
        // A moment is created as row-her through the fake server's API, so that the moment list
        // has her row.
        api("row-her", "moment/create", "category", "0", "title", "Beach", "desc", "Sun", "image_urls", SERVER.baseUrl() + "uploads/b.png");
        signIn("row-me", "Me", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.btTabMoment));
        // The friend button on her moment row must show the dialog_profile_04 toast.
        click(firstRow(main).findViewById(R.id.btAddFriend));
        assertEquals(main.getString(R.string.dialog_profile_04), ShadowToast.getTextOfLatestToast());

        click(main.findViewById(R.id.btTabLive));
        BookmarkActivity bookmark = bookmarks(main);
        // Following her from a moment must not add her to the bookmarks' first tab.
        assertEquals(List.of(), names(bookmark));
        ((ViewPager) bookmark.findViewById(R.id.container)).setCurrentItem(1);
        // The second fragment in the bookmark activity is taken as the friends' feed, so this
        // depends on fragment order. Her single moment must appear there.
        RecyclerView feed = bookmark.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
        waitUntil("her moment among friends'", () -> feed.getChildCount() == 1);
        click(main.findViewById(R.id.btTabMoment));
        click(firstRow(main).findViewById(R.id.btAddFriend));
        // A second tap on the same button must show dialog_profile_03 instead.
        assertEquals(main.getString(R.string.dialog_profile_03), ShadowToast.getTextOfLatestToast());
    }
}
