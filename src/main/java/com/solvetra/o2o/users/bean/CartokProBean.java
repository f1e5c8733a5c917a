/*
 * Same productId, cpropId and num fields as CartokNewProductBean, but without OK's b flag.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartokProBean implements Serializable {

	public int productId;

	public String cpropId;

	public int num;

}
