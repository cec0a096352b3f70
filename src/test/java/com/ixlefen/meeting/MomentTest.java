/*
 * Robolectric tests for moments: posting with gallery and camera photos through the cropper,
 * listing, liking, commenting and replying, point gifts, owner edits and deletes, friends' moments
 * and reports. Moments are created either through the UI or by api() calls made as other users
 * registered on SERVER. Results are checked on screen and again through the API. momentTab, row
 * and openFirstMoment navigate to rows and screens, building each started activity from the intent
 * Robolectric recorded. pickAndCrop plays the image picker and cropper round trip that
 * CreateMomentActivity expects.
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.meeting.activity.*;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

/**
 * The tall screen qualifier lets RecyclerView and ListView lay out more rows, since getChildAt
 * only reaches rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MomentTest {

    /** The moment tab with the category the user picks in its filter (picks in its first second are ignored). */
    private static MainActivity momentTab(int category) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.btTabMoment));
        // Waiting 1.1 s, 100 ms past the one-second window, makes the spinner selection count.
        long ready = System.currentTimeMillis() + 1100;
        waitUntil("filter ready", () -> System.currentTimeMillis() > ready);
        ((Spinner) main.findViewById(R.id.sp_category)).setSelection(category);
        // Clears activities started during setup, so later getNextStartedActivity calls return
        // only what the test triggers.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static View row(View root, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        // Counts laid-out children, not adapter items, so a row must be on screen before it can be
        // returned.
        waitUntil("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        // A null row yields "" so comparisons inside polling conditions simply fail instead of
        // throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the newest moment of the tab's first category. */
    private static MomentViewActivity openFirstMoment() {
        MainActivity main = momentTab(0);
        // Searching from the window's decor view finds the list wherever the tab fragment placed
        // it.
        click(row(main.getWindow().getDecorView(), 0));
        waitUntil("moment screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        MomentViewActivity view = Robolectric.buildActivity(MomentViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The moment's header is row 0 of the ListView, and it appears after an asynchronous load.
        waitUntil("header", () -> ((ListView) view.findViewById(R.id.list)).getChildCount() > 0);
        return view;
    }

    private static byte[] png(int width, int height, int color) {
        // A solid-color PNG of a known size; the 80-pixel width is later checked on the list
        // thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Leaves a picture where the gallery or the camera would, hands it to the screen and runs the cropper it starts. */
    private static void pickAndCrop(CreateMomentActivity create, ShadowActivity.IntentForResult pick, Uri picture, Intent data) throws Exception {
        // The picture must exist at the URI before the result is delivered, because the screen
        // reads it from there to start the cropper.
        try (OutputStream out = create.getContentResolver().openOutputStream(picture)) {
            out.write(png(80, 40, Color.BLUE));
        }
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, data);
        // Delivering the pick result makes the screen start the cropper for a result, which is
        // taken from the shadow.
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Running the cropper through setup produces its result code and intent, which are passed
        // back to the creating screen.
        shadowOf(create).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void postedMomentWithTwoPhotosAppearsWithThumbnailsAndIsDeleted() throws Exception {
        signIn("moment-poster", "Sora", 1);
        MainActivity main = momentTab(2);
        click(main.findViewById(R.id.fab));
        CreateMomentActivity create = Robolectric.buildActivity(CreateMomentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View form = create.getWindow().getDecorView();
        click(create.findViewById(R.id.tvCategory));
        // Picks item 2 in the category dialog, matching the tab's category 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) create.findViewById(R.id.etTitle)).setText("Sea trip");
        ((EditText) create.findViewById(R.id.etDesc)).setText("Waves all day");

        // Row 0 is the first photo slot; after a photo is added, a second slot appears as row 1.
        click(row(form, 0).findViewById(R.id.ivAdd));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btGallary));
        ShadowActivity.IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
        // A gallery pick returns the chosen picture as the result intent's data.
        Uri picked = Uri.fromFile(new File(create.getCacheDir(), "beach.png"));
        pickAndCrop(create, gallery, picked, new Intent().setData(picked));
        click(row(form, 1).findViewById(R.id.ivAdd));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btCamera));
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        // A camera result has no data intent; the picture goes to the URI the screen put in
        // EXTRA_OUTPUT.
        pickAndCrop(create, camera, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
        click(create.findViewById(R.id.btCreate));
        // The creating screen finishes once the server accepts the moment.
        waitUntil("moment saved", create::isFinishing);

        // Back on the tab, picking the same category again reloads it.
        ((Spinner) main.findViewById(R.id.sp_category)).setSelection(2);
        View tab = main.getWindow().getDecorView();
        // The list title is the category name in brackets followed by the moment title.
        String title = "[" + main.getResources().getStringArray(R.array.moment_category)[2] + "] Sea trip";
        waitUntil("new row", () -> title.equals(text(row(tab, 0), R.id.tvTitle)));
        View row = row(tab, 0);
        // With two photos, one shows as the thumbnail and the count shows "+1" for the rest.
        assertEquals("+1", text(row, R.id.tvImageCount));
        ImageView thumb = (ImageView) row.findViewById(R.id.ivMoementIcon);
        // The thumbnail loads asynchronously; a width of 80 shows it came from the 80×40 uploaded
        // picture.
        waitUntil("thumbnail", () -> thumb.getDrawable().getIntrinsicWidth() == 80);

        // On the user's own moment this button leads to a deletion confirmation, confirmed by
        // btOk.
        click(row.findViewById(R.id.btNote));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        waitUntil("row removed", () -> ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == 0);
        // The server-side list for this user is empty afterwards, so the deletion reached the
        // backend.
        assertEquals(0, api("moment-poster", "moment/getList", "sort", "-1", "friend", "1").getJSONArray("result_data").length());
    }

    @Test
    public void anotherUserLikesCommentsRepliesAndSendsGifts() throws Exception {
        Store.User owner = SERVER.register("moment-owner", "Hana", 1);
        api("moment-owner", "moment/create", "category", "0", "title", "Cafe", "desc", "Latte",
                "image_urls", SERVER.saveUpload("m.png", png(60, 60, Color.GREEN)));
        Store.User viewer = signIn("moment-viewer", "Jiho", 0);
        MomentViewActivity view = openFirstMoment();
        ListView list = (ListView) view.findViewById(R.id.list);
        // The moment's id is read from the intent that opened the screen, for direct API checks.
        String id = String.valueOf(((MomentInfo) view.getIntent().getSerializableExtra("moment_info")).id);
        click(list.getChildAt(0).findViewById(R.id.rlMoment00));
        // Tapping the picture area opens the image viewer.
        assertEquals(ImageViewActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        click(list.getChildAt(0).findViewById(R.id.btLike));
        // Liking and unliking are checked on screen and in the API's is_like and like_count
        // fields.
        waitUntil("liked", () -> "1".equals(text(list.getChildAt(0), R.id.tvLikes)));
        assertEquals(1, api("moment-viewer", "moment/getItem", "moment_id", id).getJSONObject("result_data").getInt("is_like"));
        click(list.getChildAt(0).findViewById(R.id.btLike));
        waitUntil("unliked", () -> "0".equals(text(list.getChildAt(0), R.id.tvLikes)));
        assertEquals(0, api("moment-viewer", "moment/getItem", "moment_id", id).getJSONObject("result_data").getInt("like_count"));

        EditText comment = (EditText) view.findViewById(R.id.etComment);
        comment.setText("Lovely");
        click(view.findViewById(R.id.btSendComment));
        waitUntil("comment", () -> "Lovely".equals(text(list.getChildAt(1), R.id.tvComment)));
        // The header's reply count rises to 1 with the first comment.
        assertEquals("1", text(list.getChildAt(0), R.id.tvReplies));
        click(list.getChildAt(1).findViewById(R.id.btNote));
        // The button on a comment row switches the input to reply mode, shown by a hint with that
        // commenter's nickname.
        assertEquals("Reply to Jiho", comment.getHint().toString());
        comment.setText("Me again");
        click(view.findViewById(R.id.btSendComment));
        // The reply is listed right under the comment, at row 2.
        waitUntil("reply under it", () -> "Me again".equals(text(list.getChildAt(2), R.id.tvComment)));

        // Balances are taken from the stub store's records so the transfer can be checked on both
        // sides.
        int points = viewer.point, ownerPoints = owner.point;
        click(list.getChildAt(0).findViewById(R.id.btGift));
        Dialog gift = ShadowDialog.getLatestDialog();
        click(gift.findViewById(R.id.bt300p));
        click(gift.findViewById(R.id.btSend));
        // A gift is posted as a comment at row 3, with the gift icon shown.
        waitUntil("gift comment", () -> "300 points sent as a gift".equals(text(list.getChildAt(3), R.id.tvComment)));
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.ivGiftPoint).getVisibility());
        // The viewer loses exactly 300 points and the owner gains 300.
        assertEquals(points - 300, viewer.point);
        assertEquals(ownerPoints + 300, owner.point);

        // More than is left: refused before anything is sent.
        click(list.getChildAt(0).findViewById(R.id.btGift));
        gift = ShadowDialog.getLatestDialog();
        click(gift.findViewById(R.id.bt1000p));
        click(gift.findViewById(R.id.btSend));
        // The refusal is a toast, and the viewer's balance stays at its post-gift value.
        assertEquals(view.getString(R.string.moment_unenough_point_for_gift), ShadowToast.getTextOfLatestToast());
        assertEquals(points - 300, viewer.point);
    }

    @Test
    public void ownerEditsAndDeletesHisMomentOnItsScreen() throws Exception {
        signIn("moment-editor", "Yuna", 1);
        api("moment-editor", "moment/create", "category", "0", "title", "Old title", "desc", "Park",
                "image_urls", SERVER.saveUpload("m.png", png(60, 60, Color.GREEN)));
        MomentViewActivity view = openFirstMoment();
        ListView list = (ListView) view.findViewById(R.id.list);

        // On the owner's own moment, btFriend starts the edit screen for a result.
        click(list.getChildAt(0).findViewById(R.id.btFriend));
        ShadowActivity.IntentForResult edit = shadowOf(view).getNextStartedActivityForResult();
        CreateMomentActivity create = Robolectric.buildActivity(CreateMomentActivity.class, edit.intent).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("New title");
        click(create.findViewById(R.id.btCreate));
        waitUntil("edit saved", create::isFinishing);
        // The view is handed RESULT_CANCELED, yet it still shows the new title, so its refresh
        // does not depend on the result code.
        shadowOf(view).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        waitUntil("new title", () -> text(list.getChildAt(0), R.id.tvTitle).contains("New title"));

        // For the owner, btLike leads to a deletion confirmation, and the screen closes after it
        // is confirmed.
        click(list.getChildAt(0).findViewById(R.id.btLike));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        waitUntil("closed", view::isFinishing);
        // The server-side list is empty afterwards, confirming the deletion.
        assertEquals(0, api("moment-editor", "moment/getList", "sort", "-1", "friend", "1").getJSONArray("result_data").length());
    }

    @Test
    public void friendsMomentsAndReportsThatHideARow() throws Exception {
        SERVER.register("moment-friend", "Mira", 1);
        api("moment-friend", "moment/create", "category", "0", "title", "Hike", "desc", "Summit",
                "image_urls", SERVER.saveUpload("m.png", png(60, 60, Color.GREEN)));
        signIn("moment-reader", "Tae", 0);
        MomentViewActivity view = openFirstMoment();
        ListView list = (ListView) view.findViewById(R.id.list);
        // On another user's moment, btFriend adds that user, whose moments then appear on the
        // bookmark screen's second page.
        click(list.getChildAt(0).findViewById(R.id.btFriend));

        BookmarkActivity bookmark = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ((ViewPager) bookmark.findViewById(R.id.container)).setCurrentItem(1);
        // Fragment 1 backs page 1 of the pager, the page just selected.
        View friends = bookmark.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(text(row(friends, 0), R.id.tvTitle).endsWith("Hike"));
        // Exactly one moment is listed there, the friend's.
        assertEquals(1, ((RecyclerView) friends.findViewById(R.id.list)).getAdapter().getItemCount());
        click(row(friends, 0).findViewById(R.id.btNote));
        // The row's btNote opens a NoteDialog addressed to that user.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoteDialog);

        MainActivity main = momentTab(0);
        // Before the reports, the row still shows its btNote button.
        assertEquals(View.VISIBLE, row(main.getWindow().getDecorView(), 0).findViewById(R.id.btNote).getVisibility());
        // Four others report it, then this user: five reports reach report_blind and hide the row.
        String id = String.valueOf(((MomentInfo) view.getIntent().getSerializableExtra("moment_info")).id);
        // Each report comes from a freshly registered user through the API, four in all.
        for (int i = 0; i < 4; i++) {
            SERVER.register("moment-reporter" + i, "R" + i, 0);
            api("moment-reporter" + i, "moment/report", "moment_id", id, "title", "spam", "desc", "");
        }
        // The user's own report from the moment screen, confirmed with btOk, is the fifth.
        click(list.getChildAt(0).findViewById(R.id.btReport));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        waitUntil("reported", () -> view.getString(R.string.user_report_completed).equals(ShadowToast.getTextOfLatestToast()));

        // Reloaded, the row that showed it shows it hidden, without the buttons it had.
        ((Spinner) main.findViewById(R.id.sp_category)).setSelection(0);
        // After the reload, the row's title is replaced by the moment_01 string.
        waitUntil("hidden", () -> main.getString(R.string.moment_01).equals(text(row(main.getWindow().getDecorView(), 0), R.id.tvTitle)));
        View row = row(main.getWindow().getDecorView(), 0);
        // The button is INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btNote).getVisibility());
        click(row);
        // Tapping the hidden row shows the moment_02 toast rather than opening the moment.
        assertEquals(main.getString(R.string.moment_02), ShadowToast.getTextOfLatestToast());
    }
}
