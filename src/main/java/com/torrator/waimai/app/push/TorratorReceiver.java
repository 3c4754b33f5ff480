/*
 * Turns each pushed line that TorratorPush rebroadcasts into local effects, chosen by its prefix.
 * A createuser line saves new account details and shows a welcome notice. A kefu line marks an
 * order as cancelled by support. Any other line is read as an order id, a numeric state and an
 * optional reason. Order updates are written to the database first; then either a ringtone plays
 * and an orderstate broadcast goes out when an order detail screen is showing, or a system
 * notification is posted.
 */
package com.torrator.waimai.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.UserInfo;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.NoticeUtil;
import com.torrator.waimai.app.utils.States;
import com.torrator.waimai.app.utils.UIHelper;

public class TorratorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.torrator.push.RECV_MSG".equals(intent.getAction())) {
			String m = intent.getStringExtra("MESSAGE");
			// The literal replies success and null carry no event and are dropped.
			if (m != null && !m.equals("success") && !m.equals("null")) {

				/**
				 * 通知有订单更新信息
				 * 
				 * createuser&账号&密码&姓名 | orderid&状态&状态描述 | kefu&orderid
				 */

				if (m.startsWith("createuser")) {
					// Fields are taken by position after splitting on &: index 1 is the account, 2
					// the password and 3 the name; a line with fewer than four fields throws out
					// of onReceive.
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
					String[] parts = m.split("&");
					// For kefu&123, parts[1] is 123, which is used as the order id for both the
					// database update and the notice.
					String notifucontent = "外卖号：【" + parts[1] + "】已被来点客服取消 ";
					DBUtil.updateOrderState(context, parts[1],
							States.KEFU_CANCEL, "来点客服取消");
					if (AppContext.getInstance().isOrderDetail()) {
						// 发广播
						NoticeUtil.PlayRingTone(context, RingtoneManager.TYPE_NOTIFICATION);
						Intent it = new Intent("com.torrator.waimai.orderstate");
						it.putExtra("orderid", parts[1]);
						it.putExtra("state", States.KEFU_CANCEL);
						context.sendBroadcast(it);
					} else {
						UIHelper.openNotify(context,
								context.getString(R.string.notify_title),
								notifucontent, parts[1],
								States.KEFU_CANCEL);
					}
				} else {
					// id&状态&状态描述
					String[] parts = m.split("&");
					// 状态描述可能为空或缺省
					String why = parts.length > 2 ? parts[2] : "";
					// For 123&2&reason, parts[0] is the order id 123 and parts[1] is parsed as the
					// state; a non-numeric state throws NumberFormatException at the switch,
					// before anything is saved.
					String notifycontent = "外卖号：【" + parts[0];
					switch (Integer.parseInt(parts[1])) {
					case States.ORDER_SHOP_NO:
						notifycontent += "】 被取消（" + why + ")";
						break;
					case States.ORDER_SUBMIT_OK:
						notifycontent += "】 下单成功";
						break;
					case States.ORDER_SHOP_OK:
						notifycontent += "】 餐厅确认";
						break;
					case States.ORDER_DOING:
						notifycontent += "】 配送中";
						break;
					case States.ORDER_FINISH:
						notifycontent += "】 订单完成";
						break;
					default:
						break;
					}
					// 修改数据库状态
					DBUtil.updateOrderState(context, parts[0],
							Integer.parseInt(parts[1]), why);
					// isOrderDetail picks the route: an open detail screen gets the id and state
					// through the orderstate broadcast plus a ringtone, otherwise a notification
					// carries them.
					if (AppContext.getInstance().isOrderDetail()) {
						// 发广播
						NoticeUtil.PlayRingTone(context, RingtoneManager.TYPE_NOTIFICATION);
						Intent it = new Intent("com.torrator.waimai.orderstate");
						it.putExtra("orderid", parts[0]);
						it.putExtra("state", Integer.parseInt(parts[1]));
						context.sendBroadcast(it);
					} else {
						UIHelper.openNotify(
								context,
								context.getString(R.string.notify_title),
								notifycontent, parts[0],
								Integer.parseInt(parts[1]));
					}
				}
			}
		}
	}

}
