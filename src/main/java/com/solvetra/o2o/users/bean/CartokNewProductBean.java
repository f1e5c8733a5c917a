/*
 * Product line of productId, a cpropId string and an integer num, listed by
 * CartokNewShoppingcarBean.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartokNewProductBean extends OK implements Serializable {

	public int productId;

	public String cpropId;

	public int num;

}
