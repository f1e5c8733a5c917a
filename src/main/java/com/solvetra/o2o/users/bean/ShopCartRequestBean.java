/*
 * Request payload of locId, a loc list of Double values, and ids, which maps each Integer key to a
 * list of strings.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShopCartRequestBean implements Serializable {

	public int locId;

	public List<Double> loc;

	public Map<Integer, List<String>> ids;
}
