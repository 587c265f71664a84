/*
 * Runs the DAOs, BatchUserSaver, UserInfoCache and roamed-id handling against a fresh ImFixture.
 * Each test checks the result every call returns and that nothing can be found afterwards. It also
 * checks the parts that work in memory: the returned conversation's title and message table name,
 * the cache's nickname update, IdOrderComparator sorting and the set of known roamed ids.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;

import cn.jpush.im.android.ImFixture;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.conversation.UserInfoImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static cn.jpush.im.android.ImFixture.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The conversation, user and roamed-id tables are named by hidden strings: each call runs through
 * ConversationDb, is refused there, and ends with null, false, 0, an empty list or a failed result.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenTablesTest {

    @Before
    public void setUp() {
        new ImFixture();
    }

    /**
     * Sets only id, name and the fixture's app key; every other field keeps UserInfoImpl's
     * default.
     */
    private static UserInfoImpl user(long id, String name) {
        UserInfoImpl user = new UserInfoImpl();
        user.setUserID(id);
        user.setUserName(name);
        user.setAppKey(APP_KEY);
        return user;
    }

    @Test
    public void conversationStore2EndsAtTheHiddenConversationTable() {
        // The returned object still has the given title and a non-empty message table name, even
        // though the lookups below find nothing.
        LocalConversation created = ConversationDao.createOrUpdateConversation(ConversationType.single, "nia",
                APP_KEY, "Nia", 5L, false);
        assertEquals("Nia", created.getTitle());
        assertFalse(created.getMessageTable().isEmpty());

        assertNull(ConversationDao.findConversationByTarget(ConversationType.single, "nia", APP_KEY));
        assertTrue(ConversationDao.getAllConversationIds().isEmpty());
        assertTrue(ConversationDao.getAllConversations(new ArrayList<LocalConversation>()).isEmpty());
        assertEquals(0, ConversationDao.countRows(null, null));
        assertEquals(0, ConversationDao.getUnreadCount(ConversationType.single, "nia", APP_KEY));
        assertFalse(ConversationDao.updateConversation(ConversationType.single, "nia", APP_KEY, new ContentValues()));
        // updateTitle and deleteConversation report failure as a result object with a non-null
        // error, not as a boolean.
        assertNotNull(ConversationDao.updateTitle(ConversationType.single, "nia", APP_KEY, "N").getError());
        assertNotNull(ConversationDao.deleteConversation(ConversationType.single, "nia", APP_KEY,
                created.getMessageTable()).getError());
    }

    @Test
    public void userDaoEndsAtTheHiddenUserTable() {
        UserInfoImpl oli = user(7001L, "oli");
        assertFalse(UserDao.insertOrUpdateUser(oli, true, true, true, true));
        assertNotNull(UserDao.saveUser(oli).getError());
        assertNotNull(UserDao.updateById(new ContentValues(), 7001L).getError());
        assertFalse(UserDao.existsUser("oli", APP_KEY));
        assertNull(UserDao.getUserById(7001L));
        assertTrue(UserDao.getAllUsers().isEmpty());
        assertTrue(UserDao.getUsersByIds(Arrays.asList(7001L, 7002L), -1).isEmpty());
        assertEquals(0, UserDao.getStarFlag(7001L));
        // The note name comes back as an empty string, not null, when the user cannot be read.
        assertEquals("", UserDao.getNotename(7001L));

        // a batch runs in one transaction that completes though each user is refused
        assertNull(ConversationDb.runInTransaction(new BatchUserSaver(Collections.singletonList(oli), true, true,
                true, true)).getError());
        assertNull(UserDao.getUserById(7001L));
    }

    @Test
    public void userInfoCacheWorksInMemoryOnly() {
        // saveUsers returns true, yet the user cannot be found by name afterwards and its id reads
        // as 0.
        assertTrue(UserInfoCache.saveUsers(Collections.singletonList(user(7003L, "pam")), true, false, false, false));
        assertNull(UserInfoCache.getUserByName("pam", APP_KEY));
        assertEquals(0, UserInfoCache.getUserId("pam", APP_KEY));
        assertTrue(UserInfoCache.getUsers(Arrays.asList(7003L, 7004L), 1).isEmpty());
        assertTrue(UserInfoCache.updateNickname(7003L, "Pam"));

        // users are put in the order of the ids asked for
        List<UserInfo> users = new ArrayList<UserInfo>(Arrays.asList(user(2L, "b"), user(3L, "c"), user(1L, "a")));
        // The comparator ranks each user by the position of its id in the given list. Ids 2, 3, 1
        // sorted against [1, 2, 3] give a, b, c.
        Collections.sort(users, new UserInfoCache.IdOrderComparator(Arrays.asList(1L, 2L, 3L)));
        assertEquals("a", users.get(0).getUserName());
        assertEquals("c", users.get(2).getUserName());
    }

    @Test
    public void roamedIdsAreKeptInMemoryWhenTheirTableIsHidden() {
        LocalConversation conversation = ConversationStore.getInstance().createConversation(ConversationType.single,
                "quin", APP_KEY, null, 0L);
        // The first add of id 5 returns a result with an error, and a second add of the same id
        // returns null.
        assertNotNull(conversation.addRoamMsgId(5L, 1000L).getError());
        assertNull(conversation.addRoamMsgId(5L, 1000L));
        // Id 5 is still remembered in memory, so from {5, 6} only 6 is left as unknown.
        assertEquals(new HashSet<Long>(Collections.singletonList(6L)),
                conversation.excludeKnownIds(new HashSet<Long>(Arrays.asList(5L, 6L))));
        // Nothing can be read back from the roaming table itself.
        assertTrue(RoamingDao.queryIds(conversation.getRoamingTable()).isEmpty());
    }
}
