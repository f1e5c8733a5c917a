package com.solvetra.o2o.users.util;

/**
 * 类型
 *
 */
public class TypeUtil {
}
