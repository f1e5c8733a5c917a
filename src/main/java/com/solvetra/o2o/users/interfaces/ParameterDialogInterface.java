package com.solvetra.o2o.users.interfaces;

/**
 * Refresh comes in two forms: with an int page, or with no argument.
 */
public interface ParameterDialogInterface {
    public abstract void Refresh(int page);

    public abstract void Refresh();
}
