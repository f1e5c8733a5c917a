/*
 * Per-shop group of comments, delivery price, product lines and promotions; deliPrice is a boxed
 * Double, so it stays null until set instead of defaulting to 0.0 like a primitive.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class CartokNewShoppingcarBean extends OK implements Serializable {

    public int shopId;
    
    public String comments;
    
    public Double deliPrice;
    
    public List<CartokNewProductBean> products;
    
    public List<ShopCartokPromotionsBean> promotions;
    
}
