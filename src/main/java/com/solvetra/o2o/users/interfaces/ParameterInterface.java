package com.solvetra.o2o.users.interfaces;

/**
 * Callback for the value chosen in one property row, given by the row's position.
 */
public interface ParameterInterface{
    //设置价格
    public abstract void setPrice(int position,String value);
}
