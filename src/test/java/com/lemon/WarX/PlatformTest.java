/*
 * Checks how the activity's platform calls answer Unity. Each test calls the activity, or a
 * listener the platform holds, and compares the captured stdout with the expected UnitySendMessage
 * lines. That output keeps growing through a test.
 */
package com.lemon.WarX;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.base.SkuDetailsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;

public class PlatformTest extends GameTestBase {
	@Test
	public void gmPageCloseReachesUnityButAWebPageCloseDoesNot() {
		activity.OnOpenWebView("https://example.invalid/survey");
		activity.ntCloseWebView();
		assertFalse(unity().contains("GmPageCloseListener"));
		activity.ntOpenGMPage();
		activity.ntCloseWebView();
		activity.ntOpenGMPageWithUrl("https://example.invalid/gm");
		activity.ntCloseWebView();
		// Exact equality also shows that the opens and the first close printed nothing: two GM
		// page closes give two lines.
		assertEquals("UnitySendMessage CallbackUnity.GmPageCloseListener()\n".repeat(2), unity());
	}

	@Test
	public void realNameDialogAnswersUnity() {
		activity.NtRealNameDialog();
		assertEquals("UnitySendMessage CallbackUnity.RealNameVerifiedCallBack()\n", unity());
	}

	@Test
	public void webPageCallsReachUnityAndCloseRemovesThePage() throws Exception {
		activity.OnOpenWebView("https://example.invalid/survey");
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 of the content view is the UnityPlayer, so the web page is added after it, at
		// index 1.
		WebView page = (WebView) content.getChildAt(1);
		assertEquals("https://example.invalid/survey", shadowOf(page).getLastLoadedUrl());
		Object bridge = shadowOf(page).getJavascriptInterface("UniSDK");
		Method nativeCall = bridge.getClass().getMethod("nativeCall", String.class, String.class);
		// The bridge's class need not be public; setAccessible lets the reflective call through
		// either way.
		nativeCall.setAccessible(true);
		nativeCall.invoke(bridge, "finish", "{}");
		// Only nativeCall's first argument, the method name, reaches Unity; the "{}" payload does
		// not appear.
		assertEquals("UnitySendMessage CallbackUnity.OnFinishWenjuan(finish)\n", unity());
		activity.ntCloseWebView();
		// Closing removes the page, leaving only the UnityPlayer.
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void shareResultsReachUnity() {
		activity.SetNtShareListener();
		OnShareListener share = (OnShareListener) field(platform(), "shareListener");
		share.onShareFinished(true);
		share.onShareFinished(false);
		// A finished share gives 0 and a failed one gives -1.
		assertEquals("UnitySendMessage CallbackUnity.NtShareCallBack(0)\n"
				+ "UnitySendMessage CallbackUnity.NtShareCallBack(-1)\n", unity());
	}

	@Test
	public void qrCodeIsCreatedWithAndWithoutLogoAndReadBackFromTheAlbum() throws Exception {
		activity.ntCreateQRCode("{\"content\":\"warx://invite/7\",\"width\":240,\"height\":240,\"fileName\":\"invite.png\",\"logoPath\":\"\"}");
		// A bare fileName lands in getFilesDir(), while the second call's absolute path is used as
		// given.
		File code = new File(activity.getFilesDir(), "invite.png");
		assertEquals("UnitySendMessage CallbackUnity.OnCreateQRCode(" + code.getPath() + ")\n", unity());
		File logo = new File(activity.getFilesDir(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(logo)) {
			Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File withLogo = new File(activity.getFilesDir(), "logo-code.png");
		activity.ntCreateQRCode("{\"content\":\"warx://invite/7\",\"width\":240,\"height\":240,\"fileName\":\""
				+ withLogo.getPath() + "\",\"logoPath\":\"" + logo.getPath() + "\"}");
		// endsWith, because unity() still holds everything printed earlier in the test.
		assertTrue(unity().endsWith("OnCreateQRCode(" + withLogo.getPath() + ")\n"));

		activity.ntScanQRCodeAlbum();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image is the first code, so the scan reads back its content.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(code)));
		assertTrue(unity().endsWith("UnitySendMessage CallbackUnity.OnScanQRCode(warx://invite/7)\n"));
		activity.ntScanQRCodeAlbum();
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// An image without a code answers OnScanQRCode with no argument.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
		assertTrue(unity().endsWith("UnitySendMessage CallbackUnity.OnScanQRCode()\n"));
		activity.ntScanQRCodeCamera();
		// The camera scan starts no activity here and answers at once with no result, hence the
		// two bare callbacks in a row.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(unity().endsWith("OnScanQRCode()\nUnitySendMessage CallbackUnity.OnScanQRCode()\n"));
	}

	@Test
	public void skuDetailsReachUnityAsJson() {
		OnQuerySkuDetailsListener billing = (OnQuerySkuDetailsListener) field(platform(), "querySkuDetailsListener");
		billing.querySkuDetailsFinished(Collections.singletonList(
				new SkuDetailsInfo("gem_60", "60 gems", "A pouch", "$0.99", "USD", 990000L)));
		// Compared as an exact string, so the key order is part of what is tested; 990000 micros
		// is the 0.99 of the listed price.
		assertEquals("UnitySendMessage CallbackUnity.OnQuerySkuDetailsCallback([{\"priceCurrencyCode\":\"USD\","
				+ "\"title\":\"60 gems\",\"priceAmountMicros\":990000,\"price\":\"$0.99\",\"productId\":\"gem_60\","
				+ "\"description\":\"A pouch\"}])\n", unity());
	}

	@Test
	public void adTrackEventReachesTheSdk() {
		activity.ntAdTrackEvent("{\"eventName\":\"level_up\",\"eventJson\":\"{\\\"level\\\":5}\"}");
		// The eventJson string reaches the SDK unescaped, logged after the event name.
		assertLogged("UniSDK: ntTrackCustomEvent level_up {\"level\":5}");
	}

	@Test
	public void voiceChannelInitsAnswersAndLogsInOnlyThroughSignIn() {
		SdkU3d.init();
		SdkBase voice = voiceChannel();
		assertEquals("1.1.0", voice.getSDKVersion());
		// Pausing and stopping reach the voice channel too, as its onStop log line shows.
		controller.pause().stop();
		assertLogged("SdkU3d: ngvoice_extend finishInit 0", "SdkNgVoiceExtend: onStop");
		// Until UIN and SESSION are set the session reads "not_login", and exit() returns it to
		// that value.
		assertEquals("", voice.getLoginUid());
		assertEquals("not_login", voice.getLoginSession());
		voice.setPropStr("UIN", "u1");
		voice.setPropStr("SESSION", "s1");
		assertEquals("u1", voice.getLoginUid());
		assertEquals("s1", voice.getLoginSession());
		voice.exit();
		assertEquals("not_login", voice.getLoginSession());
	}
}
