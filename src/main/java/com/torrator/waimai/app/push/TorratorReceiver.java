package com.torrator.waimai.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.UserInfo;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.NoticeUtil;
import com.torrator.waimai.app.utils.UIHelper;

public class TorratorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getExtras();

		if ("com.torrator.push.RECV_MSG".equals(intent.getAction())) {
			String m = intent.getStringExtra("MESSAGE");
			if (m != null && !m.equals("success") && !m.equals("null")) {

				/**
				 * 通知有订单更新信息
				 * 
				 * createuser&账号&密码&姓名 | orderid&状态&状态描述 | kefu&orderid
				 */

				if (m.startsWith("createuser")) {
					AppContext.getInstance().setChangePwd(context, false);
					UserInfo info = new UserInfo();
					info.setPhone(m.split("&")[1]);
					info.setPassword(m.split("&")[2]);
					info.setName(m.split("&")[3]);
					String json = JsonUtil.getJsonFromUserInfo(info);
					AppContext.getInstance().setUserDetailInfo(context, json);
					UIHelper.openNotifyForNewUser(context, "欢迎加入来点外卖", "您的登录账号为:"
							+ m.split("&")[1] + "，请及时修改密码",
							m.split("&")[1], m.split("&")[2]);
				} else if (m.startsWith("kefu")) {
					// 来点客服取消
					String[] stmp = m.split("&");
					String notifucontent = "外卖号：【" + stmp[1] + "】已被来点客服取消 ";
					DBUtil.updateOrderState(context, stmp[1],
							-5, "来点客服取消");
					if (AppContext.getInstance().isOrderDetail()) {
						// 发广播
						NoticeUtil.PlayRingTone(context, 2);
						Intent it3 = new Intent("com.torrator.waimai.orderstate");
						it3.putExtra("orderid", stmp[1]);
						it3.putExtra("state", -5);
						context.sendBroadcast(it3);
					} else {
						UIHelper.openNotify(context,
								context.getString(R.string.notify_title),
								notifucontent, stmp[1],
								-5);
					}
				} else {
					// id&状态&状态描述
					String[] strtmp = m.split("&");
					// 状态描述可能为空或缺省
					String why = strtmp.length > 2 ? strtmp[2] : "";
					String notifycontent = "外卖号：【" + strtmp[0];
					switch (Integer.parseInt(strtmp[1])) {
					case -1:
						notifycontent += "】 被取消（" + why + ")";
						break;
					case 0:
						notifycontent += "】 下单成功";
						break;
					case 1:
						notifycontent += "】 餐厅确认";
						break;
					case 2:
						notifycontent += "】 配送中";
						break;
					case 3:
						notifycontent += "】 订单完成";
						break;
					default:
						break;
					}
					// 修改数据库状态
					DBUtil.updateOrderState(context, strtmp[0],
							Integer.parseInt(strtmp[1]), why);
					if (AppContext.getInstance().isOrderDetail()) {
						// 发广播
						NoticeUtil.PlayRingTone(context, 2);
						Intent it3 = new Intent("com.torrator.waimai.orderstate");
						it3.putExtra("orderid", strtmp[0]);
						it3.putExtra("state", Integer.parseInt(strtmp[1]));
						context.sendBroadcast(it3);
					} else {
						UIHelper.openNotify(
								context,
								context.getString(R.string.notify_title),
								notifycontent, strtmp[0],
								Integer.parseInt(strtmp[1]));
					}
				}
			}
		}
	}

}
