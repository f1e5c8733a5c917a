/*
 * Checks the cart table through CartManager: adds merge quantities per product, parameter and
 * address, and each query sees only rows of the user in Config.userId, so switching that field in
 * mid-test acts as a second account. Helpers build cart items with one shop and read back one
 * row's quantity.
 */
package com.solvetra.o2o.users.database;

import static org.junit.Assert.assertEquals;

import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.core.Config;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class CartManagerTest extends DbTest {

	private static SqlCartBean item(int id, String parameter, String addr, int number) {
		SqlCartBean b = new SqlCartBean();
		b._id = id;
		b.parameter = parameter;
		b.addr = addr;
		b.number = number;
		b.shopId = 9;
		return b;
	}

	/**
	 * Returns 0 when no row matches, so a deleted row and a zero quantity look the same here.
	 */
	private int number(CartManager m, int id, String parameter) {
		for (SqlCartBean b : m.query())
			if (b._id == id && parameter.equals(b.parameter))
				return b.number;
		return 0;
	}

	@Test
	public void addAccumulatesPerProductParameterAndAddressAndEachUserHasOwnCart() {
		CartManager m = new CartManager(app);
		m.add(item(1, "red", "A", 2));
		m.add(item(1, "red", "A", 3));
		m.add(item(1, "blue", "A", 1));
		m.add(item(1, "red", "B", 4));
		// Rows are red/A at 2+3=5, blue/A at 1 and red/B at 4, giving 3 rows and 10 units in
		// total, two of them at address A.
		assertEquals(3, m.query().size());
		assertEquals(5, number(m, 1, "red"));
		assertEquals(2, m.queryAddr("A").size());
		assertEquals(10, m.queryNumber());

		Config.userId = "u2";
		assertEquals(0, m.query().size());
		assertEquals(0, m.queryNumber());
		m.add(item(1, "red", "A", 7));
		// Deleting product 1 as u2 clears only u2's row, as u1's total of 10 shows next.
		m.delete(1);
		assertEquals(0, m.queryNumber());

		Config.userId = "u1";
		assertEquals(10, m.queryNumber());
	}

	@Test
	public void removeSetNumberAndDeleteChangeOnlyTheirRows() {
		CartManager m = new CartManager(app);
		m.add(item(1, "red", "A", 2));
		m.add(item(1, "blue", "A", 1));
		m.add(item(2, "big", "A", 1));
		m.add(item(3, "x", "A", 6));

		// Item 2 held one unit, so one remove takes its row away entirely.
		m.remove("2");
		assertEquals(3, m.query().size());
		m.delete(1, "blue");
		assertEquals(2, m.query().size());
		assertEquals(2, number(m, 1, "red"));

		SqlCartBean zero = item(3, "x", "A", 0);
		m.setNumber(item(1, "red", "A", 4));
		// Setting a quantity of 0 drops the row, leaving only red at 4.
		m.setNumber(zero);
		assertEquals(1, m.query().size());
		assertEquals(4, m.queryNumber());
		m.remove("1");
		assertEquals(3, m.queryNumber());
	}

	@Test
	public void writeRemoveAndListDeleteChangeOnlyTheRowsTheyName() {
		CartManager m = new CartManager(app);
		m.write(item(1, "blue", "A", 1));
		m.write(item(1, "red", "A", 2));
		// A second write to the same row replaces the quantity (5, not 7), unlike add.
		m.write(item(1, "red", "A", 5));
		m.add(item(1, "big", "A", 3));
		assertEquals(3, m.query().size());
		assertEquals(1, number(m, 1, "blue"));
		assertEquals(5, number(m, 1, "red"));

		// The first remove drops the one-unit blue row; the next one lowers red from 5 to 4 and
		// leaves big at 3.
		m.remove("1");
		assertEquals(2, m.query().size());
		m.remove("1");
		assertEquals(4, number(m, 1, "red"));
		assertEquals(3, number(m, 1, "big"));

		m.add(item(2, "x", "A", 1));
		m.add(item(3, "y", "A", 1));
		// Deleting a list of product ids removes every row of ids 1 and 2.
		m.delete(Arrays.asList("1", "2"));
		assertEquals(1, m.query().size());
		assertEquals(1, number(m, 3, "y"));
	}
}
