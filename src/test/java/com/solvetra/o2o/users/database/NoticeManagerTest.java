/*
 * Checks the notice table through NoticeManager: notices are keyed by order for the current
 * Config.userId, with the newest creation time first. A builder fills one notice whose type and
 * status id both take the given status. Tests switch the user in mid-test to show that u2's rows
 * are untouched.
 */
package com.solvetra.o2o.users.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.bean.NoticeOrderBean;
import com.solvetra.o2o.users.bean.NoticeProductBean;
import com.solvetra.o2o.users.bean.NoticeShopBean;
import com.solvetra.o2o.users.bean.NoticeStatusBean;
import com.solvetra.o2o.users.bean.NotifyOrderConfirmBean;
import com.solvetra.o2o.users.core.Config;

import org.junit.Test;

import java.util.List;

public class NoticeManagerTest extends DbTest {

	private static NoticeBean notice(long orderId, int status, long time) {
		NoticeBean n = new NoticeBean();
		n.type = status;
		n.data = new NoticeOrderBean();
		n.data.orderId = orderId;
		n.data.createTime = time;
		n.data.status = new NoticeStatusBean();
		n.data.status._id = status;
		n.data.shop = new NoticeShopBean();
		n.data.product = new NoticeProductBean();
		n.data.product.name = "p" + orderId;
		return n;
	}

	@Test
	public void addUpsertsByOrderAndQueriesNewestFirstPerUser() {
		NoticeManager m = new NoticeManager(app);
		m.add(notice(1, 2, 100));
		m.add(notice(2, 2, 200));
		// Order 1 comes again, so its row is replaced, leaving 2 rows with order 1 first at time
		// 300 and type 3.
		m.add(notice(1, 3, 300));
		Config.userId = "u2";
		// queryNew gives null, not an exception, while the user has no notices.
		assertNull(m.queryNew());
		m.add(notice(1, 6, 900));
		Config.userId = "u1";

		List<NoticeBean> all = m.query();
		assertEquals(2, all.size());
		assertEquals(1, all.get(0).data.orderId);
		assertEquals(3, all.get(0).type);
		assertEquals(2, all.get(1).data.orderId);
		assertEquals(1, m.queryNew().data.orderId);
	}

	@Test
	public void updateAndDeleteTouchOnlyTheUsersMatchingRows() {
		NoticeManager m = new NoticeManager(app);
		m.add(notice(1, 2, 100));
		m.add(notice(2, 2, 200));
		Config.userId = "u2";
		m.add(notice(1, 2, 100));
		Config.userId = "u1";

		NotifyOrderConfirmBean confirm = new NotifyOrderConfirmBean();
		confirm._orderId = 1;
		confirm.createTime = 500;
		// Returns true only when the order has a row for u1; order 42 has none, so false is
		// returned.
		assertTrue(m.updateNotice(confirm));
		confirm._orderId = 42;
		assertFalse(m.updateNotice(confirm));
		// The confirm set order 1's time to 500 and its status to 3, making it the newest.
		assertEquals(3, m.queryNew().data.status._id);

		// Both the order and the status must match; status 5 matches nothing, so no row is
		// removed.
		m.delete(1, 5);
		assertEquals(2, m.query().size());
		m.delete(1, 2);
		assertEquals(1, m.query().size());
		m.deleteAll();
		assertEquals(0, m.query().size());
		Config.userId = "u2";
		assertEquals(1, m.query().size());
		// u2's order 1 keeps status 2, so the confirm and deletes touched u1 only.
		assertEquals(2, m.queryNew().data.status._id);
	}
}
