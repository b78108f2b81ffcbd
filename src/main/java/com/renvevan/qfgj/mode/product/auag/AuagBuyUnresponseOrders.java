/*
 * Loads one page of unanswered (未应答) buy applications. doRequest chooses the operation from the
 * stored product type: AU_BUY_UNRESPONSE for "au" and A_BUY_UNRESPONSE for "ag". It serializes the
 * paging Params with Gson and asks for the reply as AuagBuyUnresponseOrders, with records holding
 * UnresponseOrder rows and total given as text. Unlike its sibling list requests, it picks between
 * two operation constants instead of rewriting an ag path.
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
    public class AuagBuyUnresponseOrders extends BaseRes {
         private static final long serialVersionUID = -7210133598510485099L;
         
         /*
          * 未应答列表模型
          */
         public static class Params implements Serializable {
             private static final long serialVersionUID = 8323750359260330421L;
             /**
              * Serialized by Gson, so a Params left at defaults sends offset, limit, start_id,
              * from_time and to_time as 0.
              */
             public int offset;
             public int limit;
             public int start_id;
             public int from_time;
             public int to_time;
             
         }
         
         /*
          * 申请单模型
          */
         public static class UnresponseOrder implements Serializable {
             private static final long serialVersionUID = -706125341188523383L;
             public int id;
             public String pno; //投资人编号
             public String stock_name; //股票名称
             public String code; //股票代码
             public int operation_direction; //买(1)
             public int sub_type;  //申请中 0  成功  1 失败 3
             public float start_price; //申请价格
             public int start_time;   //申请时间
             public float cur_price; //最新价
             public float init_fund;//申请资金
             public float fund;  //现值
             public int amount;  //数量
             public float y_close;//昨收
             public int buy_way;//申购方式
             public int invester_id;
             public String invester_name;
             public int state;//状态
             public String state_name;
         }
         
         public String total;
         public ArrayList<UnresponseOrder> records;
         
         // ****************************************************************************************
         /*******************************
          * 网络请求
          *********************************************/
         public static void doRequest(Params params, NetworkRequest.ResponseCallback cb) {
             
             NetworkRequest nr = new NetworkRequest(cb);
             
             Gson gs = new Gson();
             
             // Stays empty when the product type is neither "au" nor "ag", and the empty path is
             // then passed to sendJsonRequest as it is.
             String servicePath = "";
             // String.equals is case-sensitive, so a value such as "AU" matches neither branch.
             if (App.userPrefs.getProductType().equals("au")) {
                 servicePath = RequestInfo.AU_BUY_UNRESPONSE.getOperationType();
             } else if (App.userPrefs.getProductType().equals("ag")) {
                 servicePath = RequestInfo.A_BUY_UNRESPONSE.getOperationType();
             }
             
             // Uses the same "list_fragment" tag and false arguments as AuagBuyUndealOrders and
             // AuagFailOrders.
             nr.sendJsonRequest(servicePath, ResourceUtils.getString(R.string.service_platform),
                     gs.toJson(params),
                     AuagBuyUnresponseOrders.class, "list_fragment", false,
                     false);
             
         }
         
     }
