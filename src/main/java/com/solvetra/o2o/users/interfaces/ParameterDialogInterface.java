package com.solvetra.o2o.users.interfaces;

/**
 * Refresh comes in two forms: with an int type, or with no argument.
 */
public interface ParameterDialogInterface {
    public abstract void Refresh(int type);

    public abstract void Refresh();
}
