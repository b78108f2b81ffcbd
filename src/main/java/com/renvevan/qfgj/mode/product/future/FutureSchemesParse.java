package com.renvevan.qfgj.mode.product.future;

import unnamed.BaseParser;

/**
 * 期指解析
 */
public class FutureSchemesParse extends BaseParser {
}
