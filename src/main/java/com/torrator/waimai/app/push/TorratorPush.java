/*
 * Keeps a background thread that, every 15 seconds, opens a new TCP connection to the push server,
 * sends one request line carrying the user id, reads a single reply line and rebroadcasts it
 * inside the app as a RECV_MSG intent. The constructor stores the context and uid that the thread
 * reads, then starts the thread, so each instance runs one polling loop.
 */
package com.torrator.waimai.app.push;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class TorratorPush {
	// 推送服务器地址：系统属性 torrator.push.host 可改指向（测试时为本机）
	private String serverIp = System.getProperty("torrator.push.host", "203.0.113.10");
	private int port = 8888;
	private boolean active = true;
	private String uid;
	private Context mContext;

	// Polls the push server every 15 seconds and rebroadcasts each received line
	private Thread thread = new Thread(new Runnable() {
		Socket socket;
		PrintWriter output;
		BufferedReader input;

		@Override
		public void run() {
			while (active) {
				try {
					// Each round opens a new socket, and the streams and socket are closed before
					// the 15-second sleep, so nothing stays open between polls.
					socket = new Socket(serverIp, port);
					output = new PrintWriter(socket.getOutputStream());
					input = new BufferedReader(new InputStreamReader(
							socket.getInputStream(), "gbk"));

					String sendMsg = "#receive#" + uid + "#\n";
					output.print(sendMsg);
					output.flush();

					// Only the first reply line is read each round; a null result means the server
					// closed without replying, and then no broadcast is sent.
					String msg = input.readLine();

					if (msg != null) {
						Intent it = new Intent();
						it.setAction("com.torrator.push.RECV_MSG");
						// 只发给本应用，消息里可能有账号和密码
						it.setPackage(mContext.getPackageName());
						it.putExtra("MESSAGE", msg);
						mContext.sendBroadcast(it);
					}

					output.close();
					input.close();
					socket.close();

					Thread.sleep(15000);
				} catch (Exception e) {
					e.printStackTrace();
					// 失败时也关闭连接，并等到下一轮再连
					try {
						if (socket != null)
							socket.close();
						Thread.sleep(15000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	});

	public TorratorPush(Context context, String uid) {
		mContext = context;
		this.uid = uid;

		thread.start();
	}
}
