package com.renvevan.qfgj.comm;

import java.io.Serializable;

/**
 * Head of a serializable request body.
 */
public class Head implements Serializable {

	/**
	 * The serialized form's version stays fixed; change it when the fields change in an
	 * incompatible way.
	 */
	private static final long serialVersionUID = 1L;
}
