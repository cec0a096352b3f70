/*
 * Exercises the talk board. Another device posts a talk through the API, then the signed-in user
 * writes one with a gallery image that goes through the cropper. The test then checks which talk
 * leads each sort page of the talk tab, opens the image viewer, sees another user's delete refused
 * and the owner's delete succeed. The helpers find the attached TalkListFragment for a sort inside
 * the tab's pager, scroll its RecyclerView and read the bound TalkHolder. first() polls the main
 * looper until the server's list shows the expected text on top.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.api;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixlefen.meeting.activity.CreateTalkActivity;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.IxleFenAdapter;
import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.fragment.TalkListFragment;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    /** The list of the talk tab page that asks for the given sort. */
    private static RecyclerView page(MainActivity main, int sort) {
        // The tab's pages are child fragments of the fragment in flContent. Only a page whose view
        // is attached to the window counts as shown, because pages that are no longer on show can
        // still be listed.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.flContent).getChildFragmentManager().getFragments()) {
            if (f instanceof TalkListFragment && f.getArguments().getInt("sort") == sort && f.getView() != null && f.getView().isAttachedToWindow()) {
                return f.getView().findViewById(R.id.list);
            }
        }
        // Fails the test when no attached page asks for this sort.
        throw new AssertionError("no talk page " + sort);
    }

    /**
     * Scrolling and then idling lets the RecyclerView lay the row out; without that,
     * findViewHolderForAdapterPosition finds no holder for a row that was off screen.
     */
    private static IxleFenAdapter.TalkHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (IxleFenAdapter.TalkHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Shows the talk tab and waits until its page of the sort shows the given text first. */
    private static TalkInfo first(MainActivity main, int sort, String text) {
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).setCurrentItem(List.of(0, 5, 1, 2, 4).indexOf(sort), false);
        // The pager position is the sort's index in the list 0, 5, 1, 2, 4, so sort 5 is page 1
        // and sort 4 is page 4. The wait holds until that page has rows and row 0 carries the
        // text.
        waitUntil(text + " first under " + sort, () -> page(main, sort).getAdapter().getItemCount() > 0 && text.equals(row(page(main, sort), 0).talk.content));
        return row(page(main, sort), 0).talk;
    }

    @Test
    public void talkWithImageShowsFirstUnderItsSortsAndOnlyTheOwnerDeletesIt() throws Exception {
        // Her talk is created straight through the API, before this device signs in.
        Store.User her = SERVER.register("talk-her", "Her", 1);
        api("talk-her", "talk/create", "uid", "" + her.uid, "title", "", "image_urls", "", "desc", "Hello from her");
        Store.User me = signIn("talk-me", "Him", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.btTabTalk));
        click(main.findViewById(R.id.fab));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateTalkActivity.class.getName(), intent.getComponent().getClassName());

        // Creating with an empty description is refused with a toast.
        CreateTalkActivity post = Robolectric.buildActivity(CreateTalkActivity.class, intent).setup().get();
        click(post.findViewById(R.id.btCreate));
        assertEquals(post.getString(R.string.talk_empty_desc), ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.etDesc)).setText("Hello from me");
        // Picking from the gallery opens a chooser, and item 1 starts a pick for a result. That
        // pick is answered with a 40 by 30 PNG written to the cache directory.
        click(post.findViewById(R.id.btFromGallery));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File photo = new File(post.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked URI makes the screen start the cropper for a result. The cropper is built
        // from that intent, and its own result code and intent are handed back so the screen
        // receives the cropped image.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(post).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The second create uploads the image and posts the talk, and the screen finishes once the
        // server replies.
        click(post.findViewById(R.id.btCreate));
        waitUntil("posted", post::isFinishing);
        assertEquals(post.getString(R.string.talk_create_completed), ShadowToast.getTextOfLatestToast());

        // Leaving the tab removes its pages, so coming back rebuilds them and they reload from the
        // server.
        click(main.findViewById(R.id.btTabLive));
        // the talk tab's pages went with it
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof TalkListFragment));
        click(main.findViewById(R.id.btTabTalk));
        // Under sorts 0, 5, 1 and 4 this user's new talk comes first, while under sort 2 her talk
        // stays on top.
        for (int sort : new int[]{0, 5, 1, 4}) first(main, sort, "Hello from me");
        first(main, 2, "Hello from her");
        TalkInfo mine = first(main, 0, "Hello from me");
        // The stored image URL points into the server's uploads path, which shows the image was
        // uploaded.
        assertTrue(mine.imageUrls[0].startsWith(SERVER.baseUrl() + "uploads/"));
        // Tapping the row's icon opens the viewer with a list holding just that URL.
        click(row(page(main, 0), 0).iconView);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(List.of(mine.imageUrls[0]), viewer.getStringArrayListExtra("image_list"));

        // Her request to delete this user's talk is refused with result code -3.
        assertEquals(-3, api("talk-her", "talk/delete", "uid", "" + her.uid, "talk_id", "" + mine.talkId).getInt("result_code"));
        // Row 1 is her talk, and its video button opens her profile card. On this user's own row 0
        // the same button asks to delete, and OK confirms it.
        click(row(page(main, 0), 1).videoButton);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserProfileDialog));
        click(row(page(main, 0), 0).videoButton);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        waitUntil("deleted", () -> !"Hello from me".equals(row(page(main, 0), 0).talk.content));
        // The server's sort 4 list for this user is empty after the delete.
        assertEquals(0, api("talk-me", "talk/getList", "uid", "" + me.uid, "sort", "4").getJSONArray("result_data").length());
    }
}
