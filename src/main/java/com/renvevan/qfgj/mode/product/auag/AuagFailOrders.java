/*
 * Loads one page of failed buy orders. doRequest serializes the paging and time-range Params with
 * Gson and targets A_FAIL_ORDER, moved to the au path when App.isAg() is false. It maps the reply
 * to AuagFailOrders, whose records list holds FailOrder rows, with total given as text. FailOrder
 * matches UndealOrder except that it lacks cur_price, y_close and the investor fields but carries
 * state_name.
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
      public class AuagFailOrders extends BaseRes {
          private static final long serialVersionUID = -541651213313919364L;

          /*
           * 失败列表模型
           */
          public static class Params implements Serializable {
              private static final long serialVersionUID = 127668147845454436L;
              
              /**
               * Gson writes every int field, so unset paging and time fields go out as 0.
               */
              public int offset;
              public int limit;
              public int start_id;
              public int from_time;
              public int to_time;
          }
          
          /*
           * 失败单模型
           */
          public static class FailOrder implements Serializable {
              private static final long serialVersionUID = 5988493209048553430L;
              public int id;
              public String pno;
              public String stock_name;
              public String code;
              public int operation_direction;
              public int sub_type; //成功 1 申请中 0 失败 2
              public float start_price;
              public int start_time;
              public float init_fund; //申购价份数
              public float fund; //申购金额
              public int amount;
              public int buy_way; //申购方式
              public int state ;  //1代表成功 2代表失败
              public String state_name;
          }
          
          public String total;
          public ArrayList<FailOrder> records;
          
          // ****************************************************************************************
          /*******************************
           * 网络请求
           *********************************************/
          public static void doRequest(Params params, NetworkRequest.ResponseCallback cb) {
              
              NetworkRequest nr = new NetworkRequest(cb);
              
              Gson gs = new Gson();
              
              String servicePath = RequestInfo.A_FAIL_ORDER.getOperationType();
              
              // replace changes every "/ag/" segment, so "x/ag/fail" would become "x/au/fail"; a
              // path without one is unchanged.
              if (!App.isAg()) {
                  servicePath = servicePath.replace("/ag/", "/au/");
              }
              // Same "list_fragment" tag and false arguments as the other list requests.
              nr.sendJsonRequest(servicePath, ResourceUtils.getString(R.string.service_platform),
                      gs.toJson(params), AuagFailOrders.class,
                      "list_fragment", false, false);
              
          }
          
      }
