package com.solvetra.o2o.users.interfaces;

/**
 * Callback for a price given as an int plus a unit string.
 */
public interface ParameterInterface{
    //设置价格
    public abstract void setPrice(int price,String unit);
}
