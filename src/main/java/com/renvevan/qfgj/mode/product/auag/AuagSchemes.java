/*
 * A response type with no fields beyond those inherited from BaseRes.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.renvevan.qfgj.comm.BaseRes;

@SuppressWarnings("serial")
public class AuagSchemes extends BaseRes{
}
