/*
 * Serializable pair of to and from strings.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpStatEmitBean implements Serializable {
	public String to;
	public String from;
}
