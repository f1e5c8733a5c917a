/*
 * Declares no methods, so implementing it requires no behavior.
 */
package com.solvetra.o2o.users.interfaces;

public interface StatisticsInterface {
}
