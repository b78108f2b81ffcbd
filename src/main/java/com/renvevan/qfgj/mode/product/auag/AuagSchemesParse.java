/*
 * A parser that adds nothing, so all its parsing behaviour comes from BaseParser.
 */
package com.renvevan.qfgj.mode.product.auag;

import unnamed.BaseParser;

public class AuagSchemesParse extends BaseParser{
	 

	 

}
