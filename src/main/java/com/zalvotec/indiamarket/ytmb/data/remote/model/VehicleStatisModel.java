package com.zalvotec.indiamarket.ytmb.data.remote.model;

public class VehicleStatisModel {
//	{
//			ShowName:车辆状态,
//			RunStatus:字符串表示，未运行数（600）
//			Count: 未运行数（600）
//			Color:运行颜色（#afafaf）
//			Rate: 状态百分比（58.33%）
//	},
 public String ShowName,RunStatus,Count;
 /**
  * Count is a String here, while Color and Rate are numeric.
  */
 public int Color;
 public double Rate;
}
