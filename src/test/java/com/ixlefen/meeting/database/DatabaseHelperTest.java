/*
 * Runs DatabaseHelper on the Robolectric application to check two things. Recent messages are
 * grouped per peer and carry an unread count that markMessagesRead clears. A user counts as
 * blocked only between insertBlockUser and deleteBlockUser.
 */
package com.ixlefen.meeting.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    private static UserInfo user(int id, String nickname) {
        UserInfo u = new UserInfo();
        u.userId = id;
        u.nickname = nickname;
        u.birth = 1990;
        return u;
    }

    @Test
    public void recentMessagesCountUnreadPerPeerUntilRead() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        UserInfo ann = user(5, "ann"), bob = user(9, "bob");
        db.saveUser(ann);
        db.saveUser(bob);
        // The two messages from ann pass false as the third argument and are counted as unread.
        // Bob's message passes true and then reads back as isMine.
        db.insertMessage(ann, 0, false, "hi", 1);
        db.insertMessage(ann, 0, false, "there", 1);
        db.insertMessage(bob, 0, true, "mine", 0);

        // Three messages give two rows: one per peer, each holding that peer's latest message
        // ("there" for ann).
        ArrayList<RecentMessageInfo> recent = db.listRecentMessages(true);
        assertEquals(2, recent.size());
        for (RecentMessageInfo r : recent) {
            if (r.message.sender.userId == 5) {
                assertEquals(2, r.unreadCount);
                assertEquals("there", r.message.body);
            } else {
                assertEquals(0, r.unreadCount);
                assertTrue(r.message.isMine);
            }
        }
        // The total of unread messages across all peers: 2 from ann and 0 from bob.
        assertEquals(2, db.countUnreadMessages());
        // Clears only ann's unread count; ann held every unread message, so the total drops to 0.
        db.markMessagesRead(ann);
        assertEquals(0, db.countUnreadMessages());
    }

    @Test
    public void blockedUserIsKnownUntilUnblocked() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        UserInfo ann = user(5, "ann");
        assertFalse(db.isBlocked(ann));
        db.insertBlockUser(ann);
        assertTrue(db.isBlocked(ann));
        db.deleteBlockUser(ann);
        assertFalse(db.isBlocked(ann));
    }
}
