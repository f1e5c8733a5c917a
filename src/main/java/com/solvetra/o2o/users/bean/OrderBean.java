package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.adapter.OrderTrackProductAdapter;

import java.io.Serializable;
import java.util.List;

public class OrderBean extends OK implements Serializable {

	public int _id;

	public int num;// 商品总个数

	/**
	 * Total price is kept as text; parse it before summing.
	 */
	public String price;// 商品总钱

	public List<OrderStatusBean> status;

	public OrderShopBean _shopId;

	public List<OrderProductBean> products;

	/**
	 * If OrderTrackProductAdapter is not Serializable, writing this bean throws
	 * NotSerializableException while this field is non-null.
	 */
	public OrderTrackProductAdapter adapter;
}
