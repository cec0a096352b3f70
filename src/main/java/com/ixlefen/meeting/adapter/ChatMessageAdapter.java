/*
 * Feeds a list-style chat thread from a shared list of MessageInfo, building one row per message:
 * a date row for type 11, a right-hand bubble for the user's own messages and a left-hand bubble
 * with avatar and translate button for the other party. Within each bubble, type 1 shows a
 * thumbnail whose tap passes the full body path to onImageClick, type 2 shows the body as an emoji
 * image, and any other type shows the body as text. Taps go back through OnMessageActionListener,
 * while avatar taps open a profile dialog directly from this adapter.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list show here once the adapter is
     * notified.
     */
    private ArrayList<MessageInfo> messages;
    private LayoutInflater inflater;
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnMessageActionListener listener;
    /**
     * One fade listener instance shared by every image load this adapter starts.
     */
    private ImageLoadingListener fadeListener;

    /**
     * Callbacks the host screen implements to handle translate requests and image taps.
     */
    public interface OnMessageActionListener {
        public void onTranslate(MessageInfo message);

        public void onImageClick(String path);
    }

    public ChatMessageAdapter(Context context, ArrayList<MessageInfo> messages, OnMessageActionListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messages = messages;
        this.listener = listener;
        fadeListener = new ImageFadeListener();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 0 for own type-0 messages, 1 for others' type-0 messages and 2 for every non-zero
     * type, including date rows (11), images and emoji, so the value must stay below the 3
     * declared by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (messages.get(position).type == 0) {
            return !messages.get(position).isMine ? 1 : 0;
        } else {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the count of distinct values getItemViewType can return (0, 1 and 2).
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every branch below inflates a new layout and assigns it here, so the recycled view is
        // replaced rather than reused.
        View view = convertView;

        final MessageInfo message = messages.get(position);

        // Checked before isMine, so a type-11 entry renders as a date row whichever side it
        // belongs to, and its time is shown as stored, not as relative text.
        if (message.type == 11) {//show date
            view = inflater.inflate(R.layout.item_message_date, parent, false);
            TextView messageDate = view.findViewById(R.id.txt_date);
            messageDate.setText(message.time);
            return view;
        }

        if (message.isMine == true) {

            view = inflater.inflate(R.layout.item_message_right, parent, false);
            FrameLayout messageContent = view.findViewById(R.id.fl_message_content);
            TextView messageText = view.findViewById(R.id.chatting_me_msg);
            ImageView messageImage = view.findViewById(R.id.iv_chatting_me_msg_image);
            TextView messageDate = view.findViewById(R.id.chatting_me_regDate);
            ImageView messageEmoji = view.findViewById(R.id.iv_chatting_me_msg_emoji);

            if (message.type == 1) {// if image
                messageContent.setVisibility(View.VISIBLE);
                messageEmoji.setVisibility(View.GONE);
                messageImage.setVisibility(View.VISIBLE);

                // Images load a thumbnail, but the click passes the unconverted body.
                ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(message.body), messageImage, fadeListener);

                // Clears any text so the bubble holds only the image.
                messageText.setText("");
                messageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageClick(message.body);
                        }
                    }
                });

            } else if (message.type == 2) {//if image is emoji
                // Emoji hide the whole content frame, text and image alike, and show only the
                // separate emoji view.
                messageContent.setVisibility(View.GONE);
                messageEmoji.setVisibility(View.VISIBLE);

                // Emoji load body directly, without thumbnail conversion.
                ImageLoader.getInstance().displayImage(message.body, messageEmoji, fadeListener);

            } else { // if text
                messageContent.setVisibility(View.VISIBLE);
                messageEmoji.setVisibility(View.GONE);
                messageImage.setVisibility(View.GONE);
                // For text messages, body carries the text and time carries the
                // timestamp.
                messageText.setText(message.body);
            }

            // AppUtils turns the stored time string into relative text using this context.
            messageDate.setText(AppUtils.relativeTimeFromString(context, message.time));

        } else {//if messages is from target user

            // Others' messages use the left layout, which adds an avatar and a translate button.
            view = inflater.inflate(R.layout.item_message_left, parent, false);
            FrameLayout messageContent = view.findViewById(R.id.fl_message_content);
            ImageView messageAvatar = view.findViewById(R.id.chatting_target_avatar);
            TextView messageText = view.findViewById(R.id.chatting_target_msg);
            ImageView messageImage = view.findViewById(R.id.iv_chatting_target_msg_image);
            TextView messageDate = view.findViewById(R.id.chatting_target_regDate);
            ImageView messageEmoji = view.findViewById(R.id.iv_chatting_target_msg_emoji);
            ImageButton translateButton = view.findViewById(R.id.btTranslate);

            if (!StringUtils.isEmpty(message.sender.profileImage)) {
                ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(message.sender.profileImage), messageAvatar, fadeListener);
            } else {
                // Without a profile image the placeholder follows sex: 0 gives the male drawable,
                // any other value the female one.
                messageAvatar.setImageResource(message.sender.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
            }

            messageAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sender with userId 0 opens no dialog; the cast requires the adapter's
                    // context to be an AppCompatActivity.
                    if (message.sender.userId != 0) {
                        UserProfileDialog.newInstance(context, message.sender).show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    }
                }
            });

            if (message.type == 1) { // if image
                messageContent.setVisibility(View.VISIBLE);
                messageEmoji.setVisibility(View.GONE);
                // The translate button is hidden for images and emoji and shown only for text
                // messages.
                translateButton.setVisibility(View.GONE);
                messageImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(message.body), messageImage, fadeListener);

                messageText.setText("");
                messageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageClick(message.body);
                        }
                    }
                });

            } else if (message.type == 2) {//if image is emoji
                messageContent.setVisibility(View.GONE);
                messageEmoji.setVisibility(View.VISIBLE);
                translateButton.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(message.body, messageEmoji, fadeListener);

            } else {
                messageContent.setVisibility(View.VISIBLE);
                messageEmoji.setVisibility(View.GONE);
                translateButton.setVisibility(View.VISIBLE);
                messageImage.setVisibility(View.GONE);
                messageText.setText(message.body);

                translateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is not called for deleted messages.
                        if (listener != null && message.isDeleted == false) {
                            listener.onTranslate(message);
                        }
                    }
                });
            }
            // Same relative-time formatting as the own-message branch.
            messageDate.setText(AppUtils.relativeTimeFromString(context, message.time));
        }
        return view;
    }
}
