/*
 * Loads one page of not-yet-dealt (未成交) buy orders. doRequest serializes the paging and time-range
 * Params with Gson and targets A_BUY_UNREPORT, switched from the ag to the au path when App.isAg()
 * is false. It asks for the reply as AuagBuyUndealOrders, whose records list holds UndealOrder
 * rows, with total given as text. The request is tagged "list_fragment" and ends with false,
 * false, like the other list requests here.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

@SuppressWarnings("serial")
     public class AuagBuyUndealOrders extends BaseRes {
         private static final long serialVersionUID = -7210133598510485099L;
       
         /*
          * 未成交列表模型
          */
         public static class Params implements Serializable {
             private static final long serialVersionUID = 8323750359260330421L;
             /**
              * Gson writes every int field, so unset offset, limit, start_id, from_time and
              * to_time all go out as 0.
              */
             public int offset;
             public int limit;
             public int start_id;
             public int from_time;
             public int to_time;
         }
         
         /*
          * 未成交单模型
          */
         public static class UndealOrder implements Serializable {
             private static final long serialVersionUID = -706125341188523383L;
             public int id;
             public String pno; // 投资人编号
             public String stock_name; // 股票名称
             public String code; // 股票代码
             public int operation_direction; // 买(1)
             public int sub_type; // 申请中 0 成功 1 失败 3
             public float start_price; // 申请价格
             public int start_time; // 申请时间
             public float cur_price; // 最新价
             public float init_fund;// 申请资金
             public float fund; // 现值
             public int amount; // 数量
             public float y_close; // 昨收
             public int buy_way; // 申购方式 0 1 2 3 4
             public int invester_id;
             public String invester_name;
             public int state;
         }
         
         public String total;
         public ArrayList<UndealOrder> records;
         
         // ****************************************************************************************
         /*******************************
          * 网络请求
          *********************************************/
         public static void doRequest(Params params, NetworkRequest.ResponseCallback cb) {
             
             NetworkRequest nr = new NetworkRequest(cb);
             
             Gson gs = new Gson();
             
             String servicePath = RequestInfo.A_BUY_UNREPORT
                     .getOperationType();
             
             // Only an "/ag/" segment in the operation type is swapped, and every occurrence is
             // replaced, so "x/ag/list" becomes "x/au/list".
             if (!App.isAg()) {
                 servicePath = servicePath.replace("/ag/", "/au/");
             }
             // Unlike the order and status requests, which pass null and true, this call passes
             // the "list_fragment" tag and false for the last two arguments.
             nr.sendJsonRequest(servicePath, ResourceUtils.getString(R.string.service_platform),
                     gs.toJson(params), AuagBuyUndealOrders.class,
                     "list_fragment", false, false);
             
         }
         
     }
