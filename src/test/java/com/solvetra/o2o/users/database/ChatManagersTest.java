/*
 * Checks the chat tables through SayManager, OffmsgManager and LinkmanManager, all scoped to the
 * user in Config.userId, which tests switch mid-way to act as a second account. Each test writes
 * through one manager, then checks its ordering, paging, updates and deletes, plus the rows left
 * to the other user. Bean builders derive the fields that tests assert.
 */
package com.solvetra.o2o.users.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvetra.o2o.users.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgsBean;
import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.bean.TcpStatsBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatManagersTest extends DbTest {

	/**
	 * respDate is msgId + 1, so an order by time matches the order by id, and a message counts as
	 * sent by the user only when it comes from u1.
	 */
	private static TcpSayBean say(String from, String to, String msg, long msgId) {
		TcpSayBean b = new TcpSayBean();
		b.from = from;
		b.to = to;
		b.msg = msg;
		b.msgId = msgId;
		b.respDate = msgId + 1;
		b.isComMeg = from.equals("u1");
		return b;
	}

	@Test
	public void sayManagerKeepsBothDirectionsOfAConversationPerUserAndPagesNewestFirst() {
		SayManager m = new SayManager(app);
		m.addFrom(say("u1", "shop", "sent", 1));
		m.addTo(say("shop", "u1", "got", 2));
		for (int i = 3; i <= 22; i++)
			m.addTo(say("shop", "u1", "m" + i, i));
		Config.userId = "u2";
		// Written while u2 is current, so u2's query sees just this row and u1's conversation
		// stays at 22.
		m.addTo(say("shop", "u1", "other user", 99));
		assertEquals(1, m.query().size());
		Config.userId = "u1";

		List<TcpSayBean> latest = m.query(0, "shop", "u1");
		// With 22 messages, offset 0 gives the newest 20, ids 3 to 22, listed oldest first within
		// the page.
		assertEquals(20, latest.size());
		assertEquals("m3", latest.get(0).msg);
		assertEquals("m22", latest.get(19).msg);
		// Offset 20 reaches the two oldest, ids 1 and 2, again oldest first.
		List<TcpSayBean> older = m.query(20, "shop", "u1");
		assertEquals(2, older.size());
		assertEquals("sent", older.get(0).msg);
		assertTrue(older.get(0).isComMeg);
		assertEquals("got", older.get(1).msg);
		assertEquals(2, m.queryNumber(2, "shop", "u1").size());

		TcpStatsBean stats = new TcpStatsBean();
		stats.msgId = 1;
		stats.respDate = 777;
		// Matched by msgId, so only message 1 gets the new time, and it still sorts first in the
		// older page.
		m.updateTime(stats);
		assertEquals(777, m.query(20, "shop", "u1").get(0).respDate);
		// Id "2" yields 20 rows while an id that is not stored yields all 22.
		assertEquals(20, m.queryMsgId("2").size());
		assertEquals(22, m.queryMsgId("404").size());
	}

	private static TcpOffMsgBean off(String from, String... ids) {
		TcpOffMsgBean b = new TcpOffMsgBean();
		b.from = from;
		b.to = Config.userId;
		b.msgs = new ArrayList<TcpOffMsgsBean>();
		for (int i = 0; i < ids.length; i++) {
			TcpOffMsgsBean m = new TcpOffMsgsBean();
			m._id = ids[i];
			m.msg = "text " + ids[i];
			// Dates fall as the index grows, so the first id in each batch is the newest.
			m.date = 100 - i;
			b.msgs.add(m);
		}
		return b;
	}

	@Test
	public void offmsgManagerStoresQueriesByDateAndDeletesPerPairAndUser() {
		OffmsgManager m = new OffmsgManager(app);
		TcpOffLineMsgBean batch = new TcpOffLineMsgBean();
		batch.msgs = Arrays.asList(off("shopA", "a1", "a2"), off("shopB", "b1"));
		m.write(batch);
		// Writing the same batch twice still leaves two shopA rows, so messages are not stored
		// twice.
		m.write(batch);
		Config.userId = "u2";
		TcpOffLineMsgBean other = new TcpOffLineMsgBean();
		other.msgs = Arrays.asList(off("shopB", "x1"));
		m.write(other);
		Config.userId = "u1";

		List<TcpSayBean> a = m.query("shopA", "u1");
		assertEquals(2, a.size());
		// a2 has date 99 and comes before a1 at 100, so results are ordered by ascending date,
		// which is copied into respDate.
		assertEquals("text a2", a.get(0).msg);
		assertEquals(99, a.get(0).respDate);
		m.delete("shopA", "u1");
		assertEquals(0, m.query("shopA", "u1").size());
		assertEquals(1, m.query("shopB", "u1").size());
		// With no arguments delete clears all of u1's rows but keeps u2's message.
		m.delete();
		assertEquals(0, m.query("shopB", "u1").size());
		Config.userId = "u2";
		assertEquals(1, m.query("shopB", "u2").size());
	}

	private static TcpUsersBean contact(String id, String signature, long chatDate) {
		TcpUsersBean u = new TcpUsersBean();
		u._shopUserId = new TcpUserIdBean();
		u._shopUserId._id = id;
		u._shopUserId.nick = "nick " + id;
		u._shopUserId.signature = signature;
		u.chatDate = chatDate;
		u.isFollow = "on";
		return u;
	}

	@Test
	public void linkmanManagerUpsertsCountsAndPrunesContactsPerUser() {
		LinkmanManager m = new LinkmanManager(app);
		// Writing s1 again with an empty signature keeps "hello" but takes the new chatDate 30,
		// putting s1 first; addSystem(null) still adds a third row.
		m.write(Arrays.asList(contact("s1", "hello", 10), contact("s2", "", 20)));
		m.addSystem((com.solvetra.o2o.users.bean.SystemBean) null);
		m.write(Arrays.asList(contact("s1", "", 30)));
		assertEquals(3, m.query().size());
		assertEquals("hello", m.queryId("s1", "u1")._shopUserId.signature);
		assertEquals("s1", m.query().get(0)._shopUserId._id);

		// Each add raises the unread number by one and sets the signature; read resets the number
		// to 0.
		m.update("平台公告", "u1", "add", "new", 40);
		m.update("平台公告", "u1", "add", "newer", 41);
		assertEquals(2, m.queryId("平台公告", "u1")._shopUserId.number);
		assertEquals("newer", m.query().get(0)._shopUserId.signature);
		m.update("平台公告", "u1", "read", "newer", 41);
		assertEquals(0, m.queryId("平台公告", "u1")._shopUserId.number);

		Config.userId = "u2";
		assertEquals(0, m.query().size());
		m.add(contact("s2", "other", 5));
		Config.userId = "u1";

		// The list acts as the set to keep: s2, absent from it, is removed for u1 only, while the
		// system row and u2's s2 remain.
		m.delete(Arrays.asList(contact("s1", "", 0)));
		assertNull(m.queryId("s2", "u1"));
		assertEquals(2, m.query().size());
		Config.userId = "u2";
		assertEquals(1, m.query().size());
	}
}
