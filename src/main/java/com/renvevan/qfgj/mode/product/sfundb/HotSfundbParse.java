package com.renvevan.qfgj.mode.product.sfundb;

import unnamed.BaseParser;

/**
 * 行情解析
 */
public class HotSfundbParse extends BaseParser {
}
