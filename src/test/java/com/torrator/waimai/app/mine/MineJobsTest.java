/*
 * Checks the "mine" screen of MineActivity. mine() opens it and waits for the asynchronously
 * filled version and address texts, and row() clicks a settings row and reports which activity it
 * started. One test logs a user in with a file on disk and follows each row down to logout.
 * Another accepts the update dialog, and the last pins FormetFileSize's unit bands.
 */
package com.torrator.waimai.app.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.user.AccoutActivity;
import com.torrator.waimai.app.user.AddressActivity;
import com.torrator.waimai.app.user.PwdActivity;
import com.torrator.waimai.app.view.ldcontainer.LDContainer;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;

public class MineJobsTest extends JobTest {
	static MineActivity mine() throws Exception {
		MineActivity m = open(MineActivity.class, new Intent());
		waitFor(() -> texts(m).contains("有新版本") && texts(m).contains("常用地址 | 您未设置默认地址"));
		return m;
	}

	/** clicks the i-th row of a settings box (rows are split by lines) */
	static String row(MineActivity m, int box, int i) {
		((LDContainer) m.findViewById(box)).getChildAt(2 * i).performClick();
		Intent it = shadowOf(m).getNextStartedActivity();
		// Null means the click started no activity, as with the clear-cache row.
		return it == null ? null : it.getComponent().getClassName();
	}

	@Test
	public void mineShowsAccountVersionCacheOpensItsPagesAndLogsOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setIsLogin(app, true);
		AppContext.getInstance().setUserDetailInfo(app, "{\"phone\":\"13800000000\",\"name\":\"张三\"}");
		// Writes a 1536-byte file into the app's private files so the cache row has a size to show
		// and then to clear.
		FileOutputStream f = app.openFileOutput("shops", 0);
		f.write(new byte[1536]);
		f.close();
		MineActivity m = mine();
		assertTrue(texts(m).contains("我的账号 | 13800000000 | 修改密码 | "));
		assertTrue(texts(m).contains("版本更新 | 1.0　有新版本 | 清除缓存 | 1.0K | 关于我们 | 退出登录"));
		assertEquals(AccoutActivity.class.getName(), row(m, R.id.user_container_mine, 0));
		assertEquals(PwdActivity.class.getName(), row(m, R.id.user_container_mine, 1));
		assertEquals(AddressActivity.class.getName(), row(m, R.id.user_container_mine, 2));
		// The clear-cache row starts nothing; its effect is that every private file is deleted and
		// the size drops to "0.0B".
		assertNull(row(m, R.id.app_container_mine, 1));
		assertEquals(0, app.fileList().length);
		assertTrue(texts(m).contains("清除缓存 | 0.0B"));
		assertEquals(ReadMeActivity.class.getName(), row(m, R.id.torrator_container_mine, 0));
		// The logout control is taken as the last child of the content root rather than found by
		// its text.
		ViewGroup root = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).performClick();
		// Logout clears the login flag, empties the stored user details (so the "x" default is not
		// what comes back) and finishes the screen.
		assertFalse(AppContext.getInstance().isLogin(app, true));
		assertEquals("", AppContext.getInstance().getUserDetailInfo(app, "x"));
		assertTrue(m.isFinishing());
	}

	@Test
	public void updateRowOffersTheNewVersionAndFetchesIt() throws Exception {
		// Requests from earlier tests are cleared so the APK download seen below belongs to this
		// test.
		StubServers.requests().clear();
		MineActivity m = mine();
		row(m, R.id.app_container_mine, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1，是否更新？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install activity starts only after the download, so it is awaited rather than read
		// at once.
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent it = shadowOf(m).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", it.getType());
		// A copy of the request list is streamed rather than the live list.
		assertTrue(new ArrayList<>(StubServers.requests()).stream().anyMatch(r -> "/updates/waimai.apk".equals(r.get("path"))));
	}

	@Test
	public void cacheSizeBands() throws Exception {
		MineActivity m = open(MineActivity.class, new Intent());
		// Bands: 500 stays in bytes and 1024 is exactly "1.0K". 1048575, one byte short of 1 M,
		// still shows "1023.0K", so the value is not rounded up into the next unit. 2147483648
		// needs the long argument.
		assertEquals("500.0B", m.FormetFileSize(500));
		assertEquals("1.0K", m.FormetFileSize(1024));
		assertEquals("1023.0K", m.FormetFileSize(1048575));
		assertEquals("3.0M", m.FormetFileSize(3145728));
		assertEquals("2.0G", m.FormetFileSize(2147483648L));
	}
}
