/*
 * Adds nothing to BaseParser; all of its behaviour is inherited.
 */
package com.renvevan.qfgj.mode.product.stock;

import unnamed.BaseParser;

public class StockSchemesParse extends BaseParser {

}
