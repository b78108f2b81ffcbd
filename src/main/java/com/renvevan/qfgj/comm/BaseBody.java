/*
 * Serializable body type holding a single public head field.
 */
package com.renvevan.qfgj.comm;

import java.io.Serializable;

public class BaseBody implements Serializable {

	private static final long serialVersionUID = -450857240238031914L;

	public Head head;
}
