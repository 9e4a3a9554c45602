package com.zalrebex.pinngleme.core.wrapper;

/**
 * Receiver for statistics updates: one method carries mixed int and double values, the other
 * carries three ints.
 */
public abstract interface UpdateStatisticListener
{
    public abstract void updateStatistic(int paramInt1, int paramInt2, double paramDouble1, double paramDouble2, double paramDouble3, int paramInt3, int paramInt4);

    public abstract void updateBCStatistic(int paramInt1, int paramInt2, int paramInt3);
}
