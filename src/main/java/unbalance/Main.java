/*
 * Hosts a portrait-locked OpenGL game view and connects it to Android services: in-app purchases,
 * Firebase messaging and analytics, ads, the clipboard, HTTP fetches and Storage Access Framework
 * files. Results that arrive on Android callbacks are either handed to the game view through
 * GLView.queueEvent Runnables that call App, or stored in fields that App-side code polls
 * (isHttpBusy, isBusySAF and their getters). The static mApp, set in onCreate, lets other classes
 * reach this activity and its view through app() and view(). ScreenLock keeps GLView pause and
 * resume paired when the activity resumes behind the keyguard. Screenshot shows a frozen,
 * vertically flipped copy of the GL frame as an overlay and later fades it out.
 */
package unbalance;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.unbalance.android.gocsdllite.R;
import jp.co.unbalance.android.unbads.UnbAds;

public class Main extends PurchaseActivity implements UnbAds.Delegate
{
	static final boolean USE_LANDSCAPE_FIT = false;
	static final boolean USE_PORTRAIT_ONLY = true;
	/**
	 * Read only through isImmersiveFullscreen; it gates the sticky immersive flags in onCreate and
	 * onWindowFocusChanged and the FLAG_FULLSCREEN toggling in onConfigurationChanged.
	 */
	static final boolean USE_IMMERSIVE_FULLSCREEN = false;

	static final boolean DEBUG_LOG = false;
	static final String TAG_APP = "gocsdllite";

	/**
	 * Forwards to Util.TRACE; inside Screenshot the name resolves instead to that class's empty
	 * TRACE.
	 */
	static void TRACE(final String format, Object... args) {
		Util.TRACE(format, args);
	}

	///////////////////////////////////////////////////

	static Main mApp;
	static Main app() { return mApp; }
	GLView view() { return mGLView; }

	private GLView mGLView;
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		TRACE("onCreate");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //縦画面固定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Assigned before App.init and the rest of setup, so static app() returns this activity
		// from here on.
		mApp = this;
		App.init();

		setStartUpSgfText();
		initSAF(); //SAF
		initFirebaseAnalytics();
		// The GL view must be the content before m_screenshot.init, whose addContentView stacks
		// the screenshot layout above it.
		setContentView(mGLView = new GLView(this));

		setPurchaseCallback(paCallback);
		m_screenshot.init(this);
		AndroidView.init();
		UnbAds.start(this.getApplicationContext());
		UnbAds.obj().startDownload(getString(R.string.unb_ads_url));
		// Re-creating a channel with an existing id does not create a second channel, so repeated
		// onCreate calls are harmless.
		String channelId  = getString(R.string.default_notification_channel_id);
		String channelName = getString(R.string.default_notification_channel_name);
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
		}

		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							return;
						}
						// Stored only on success; getFirebaseToken returns null until this
						// callback has succeeded.
						firebaseToken = task.getResult();
						TRACE("firebase トークン:%s", firebaseToken);
					}
				});

		// 全画面表示切替
		if (isImmersiveFullscreen()) {
			mGLView.setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int flags) {
							// システムバーが表示されたら再び隠す
							if ((flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_FULLSCREEN)) !=
									(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
											View.SYSTEM_UI_FLAG_FULLSCREEN)) {
								mGLView.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												| View.SYSTEM_UI_FLAG_FULLSCREEN
												| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								);
							}
						}
					}
			);
		}
	}

	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		TRACE("onNewIntent");
		setStartUpSgfText();
	}

	/**
	 * Runs on both onCreate and onNewIntent; a null text from CAppData is passed to App as "" so
	 * App always receives a non-null string.
	 */
	void setStartUpSgfText()
	{
		m_AppData = (CAppData)getApplication();
		String sgfText = m_AppData.getSgfText();
		m_AppData.initSgfText();

		TRACE("sgfText: %s", sgfText);
		App.setStartUpSgfText((sgfText == null) ? "" : sgfText);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// The SAF request codes go to SAF; others go only to the superclass.
		if (requestCode == CStorageAccessFramework.REQUEST_OPEN || requestCode == CStorageAccessFramework.REQUEST_SAVE) { //SAF
			onActivityResultSAF(requestCode, resultCode, intent);
		}
	}

	@Override protected void onPause(){
		super.onPause();

		// If onResume found the keyguard up, it skipped GLView.onResume, so this unregisters the
		// receiver and also skips GLView.onPause to keep the two calls paired.
		if (m_screenLock.onPause()) {
			return;
		}
		mGLView.onPause();

		TRACE("onPause");

		// Only a finishing activity deletes cache files and drops the SAF helper; after that the
		// SAF getters return their defaults (-1, null, false).
		if (isFinishing()) {
			TRACE("isFinishing");
			Util.removeCacheFiles();
			releaseSAF(); //SAF
		}

	}

	@Override protected void onResume() {
		super.onResume();

		// Under the keyguard, GLView.onResume and the click-listener registration are deferred
		// until ScreenLock receives ACTION_USER_PRESENT.
		if (m_screenLock.onResume()) {
			return;
		}
		mGLView.onResume();

		setFiamClickListener();
	}

	@Override public void onLowMemory(){
		super.onLowMemory();
		mGLView.onLowMemory();
	}

	  @Override public void onConfigurationChanged(Configuration config) {
	  	super.onConfigurationChanged(config);

		// With immersive mode off, FLAG_FULLSCREEN is added for any non-portrait orientation and
		// cleared for portrait.
		if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
			TRACE("横画面");
			if (!Main.isImmersiveFullscreen()) app().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			TRACE("縦画面");
			if (!Main.isImmersiveFullscreen()) app().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	  }

	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		// The GL view sees each key event first; returning true consumes it so the default
		// handling never runs.
		if (mGLView.onKeyEvent(event)) return true;
		return super.dispatchKeyEvent(event);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isImmersiveFullscreen()) {
			if (hasFocus) {
				if (mGLView != null) {
					mGLView.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					);
				}
			}
		}
	}

	///////////////////////////////////////////////////

	private class ScreenLock extends BroadcastReceiver {
		/**
		 * True only while this receiver is registered; onPause and onReceive each unregister once
		 * and clear it, so unregisterReceiver is never called twice.
		 */
		boolean m_isScreenLocked = false;

		boolean onResume() {
			// 画面ロック解除イベントを捕らえる
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			if (!km.inKeyguardRestrictedInputMode()) return false;
			TRACE("ScreenLock::onResume:");
			Main.this.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
			m_isScreenLocked = true;
			return true;
		}

		boolean onPause() {
			if (!m_isScreenLocked) return false;
			TRACE("ScreenLock::onPause:");
			Main.this.unregisterReceiver(this);
			m_isScreenLocked = false;
			return true;
		}

		@Override public void onReceive(Context context, Intent intent) {
			TRACE("ScreenLock::onReceive:");
			Main.this.unregisterReceiver(this);
			m_isScreenLocked = false;
			// Completes the resume that onResume skipped while the device was locked.
			mGLView.onResume();
			setFiamClickListener();
		}
	}

	private ScreenLock m_screenLock = new ScreenLock();

	//////////////////////////////////////////////////
	//
	//FIAMクリックリスナー
	//[課金DLG] open_purchase:// カスタムURL
	//
	//////////////////////////////////////////////////
	private void setFiamClickListener() {
		TRACE("FIAM.InAppMessaging　クリックリスナー登録");
		// Clearing all listeners first keeps repeated resumes from stacking duplicate click
		// listeners.
		FirebaseInAppMessaging.getInstance().removeAllListeners();
		FirebaseInAppMessaging.getInstance().addClickListener(listener);
	}

	public class MyClickListener implements FirebaseInAppMessagingClickListener {
		@Override
		public void messageClicked(InAppMessage inAppMessage, Action action) {
			String url = action.getActionUrl();
			inAppMessage.getCampaignMetadata();
			TRACE("FIAM.InAppMessaging　スキーム:%s", url);
			// Every message click updates the open-ads count, whatever its action URL.
			m_AppData.setInvalidCountOpenAds();
			if (url != null && "open_purchase://".equals(url)){
				TRACE("FIAM.InAppMessaging　課金DLG表示:%s", url);
				view().queueEvent(new setReqestTypeQueue(1));
			}
		}
	}

	/**
	 * Carries the request type into a Runnable so App.setReqestType is called when the view runs
	 * its queued event, not inside the click callback.
	 */
	class setReqestTypeQueue implements Runnable{
		int type;
		public setReqestTypeQueue(int type) {this.type=type;}
		public void run(){ App.setReqestType(type);}
	}

	//////////////////////////////////////////////////
	MyClickListener listener = new MyClickListener();

	//////////////////////////////////////////////////
	//
	//スクリーンショット
	//
	//////////////////////////////////////////////////
	class Screenshot {
		Bitmap m_bitmap;
		RelativeLayout m_layout;
		ImageView m_view;
		/**
		 * Holds the requested orientation saved in takeAsync so hide can restore it.
		 */
		int m_orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		boolean m_isVisible;

		void init(final Context c){
			TRACE("Screenshot::init()");

			// The null checks make init idempotent, so a second call neither adds another overlay
			// layout nor replaces the image view.
			if (m_layout == null) {
				m_layout = new RelativeLayout(c);
				Main.this.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			if (m_view == null) {
				m_view = new ImageView(c);
				m_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

		void start(){
		}

		void stop(){
			// Returns at once unless takeAsync marked the shot visible, so repeated stop calls
			// request the hide only once.
			if (!m_isVisible) return;
			m_isVisible = false;
			TRACE("Screenshot::stop()");

			hideAsync();
		}

		//GL_FRAMEカラーバッファー保存をOpenGLスレッドに依頼する
		void takeAsync(){
			TRACE("Screenshot::takeAsync()");

			m_isVisible = true;
			// Saves the current request, then pins the sensor variant of the present orientation
			// so the frozen image is not rotated while it is shown; hide puts the saved request
			// back.
			m_orientation = Main.this.getRequestedOrientation();
			Configuration config = Main.app().getResources().getConfiguration();
			switch(config.orientation){
			case Configuration.ORIENTATION_PORTRAIT: Main.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); break;
			case Configuration.ORIENTATION_LANDSCAPE: Main.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); break;
			}

			app().view().takeScreenshot();
		}

		//GL_FRAMEバッファーをBitmap作成
		void onTake(GL10 gl, int w, int h){
			TRACE("Screenshot::onTake() w=%d h=%d", w, h);

			// RGBA with unsigned bytes takes 4 bytes per pixel, so a 720x1280 frame needs
			// 720*1280*4 = 3,686,400 bytes.
			ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
			gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);

			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(pixels);

			//上下反転
			Matrix mtx = new Matrix();
			// glReadPixels fills rows from the bottom of the frame upward, so a -1 y scale turns
			// the image upright.
			mtx.preScale(1f, -1f);

			m_bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
			bitmap.recycle();

			//GL_FRAMEバッファー保存の終了を通知
			synchronized (this) { notify(); }
		}

		//スクリーンショットを表示する
		void show(){
			TRACE("Screenshot::show()");

			m_view.setImageBitmap(m_bitmap);
			// Adds the image view only when it is not already a child, so repeated show calls do
			// not add it twice.
			if (m_layout.indexOfChild(m_view) < 0) m_layout.addView(m_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}

		//OpenGLスレッドにスクリーンショット表示を抑制する命令を送る
		void hideAsync(){
			TRACE("Screenshot::hideAsync()");

			app().view().hideScreenshot();
		}

		//Bitmapを非表示にすることを通知
		void onHide(){
			TRACE("Screenshot::onHide()");

			// Posted through AndroidView's handler because fadeout touches views and starts an
			// animation.
			AndroidView.m_handler.post(new Runnable() { @Override public void run(){ fadeout(); } });
		}

		//スクリーンショットをフェードアウトする
		void fadeout(){
			TRACE("Screenshot::fadeout()");

			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			// A 100 ms fade from opaque to transparent; its end callback runs hide.
			anim.setDuration(100);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation){}
				public void onAnimationRepeat(Animation animation){}
				public void onAnimationEnd(Animation animation){ hide(); }
			});
			// If the image view is not attached no animation starts, so hide is not reached from
			// here.
			if (m_layout.indexOfChild(m_view) >= 0) m_view.startAnimation(anim);
		}

		//スクリーンショットを非表示にする
		void hide(){
			TRACE("Screenshot::hide()");

			int orientation = Main.this.getRequestedOrientation();
			// Restores the orientation request saved by takeAsync, skipping the call when it is
			// already in place.
			if (orientation != m_orientation) Main.this.setRequestedOrientation(m_orientation);

			if (m_layout.indexOfChild(m_view) >= 0) m_layout.removeView(m_view);
			m_view.setImageBitmap(null);
			// The bitmap is recycled only after the image view has released it, then cleared so a
			// later hide does not recycle it again.
			if (m_bitmap != null) {
				m_bitmap.recycle();
				m_bitmap = null;
			}
		}

		void TRACE(final String format, Object... args){}
	}
	Screenshot m_screenshot = new Screenshot();

	//////////////////////////////////////////////////
	//
	//課金関連
	//
	//////////////////////////////////////////////////

	PurchaseActivity.Callback paCallback = new PurchaseActivity.Callback() {
		// Each purchase callback forwards its values to App through queueEvent instead of calling
		// App directly.
		public void onPurchaseEnd(final int err){
			view().queueEvent(new endPurchaseEventQueue(err));
		}
		public void onPurchaseAddInfo(final String id, final String price){
			view().queueEvent(new addPurchaseEventQueue(id, price));
		}
		// 課金状態に応じてレジューム広告を切り替える
		public void onPurchaseSetState(final String id, final String state){
			// Open ads are enabled only when the id is exactly "none"; any other id disables them,
			// and the state is then passed to App either way.
			if (id.equals("none")){
				m_AppData.setUseOpenAds(true);
				TRACE("admob レジューム広告有効に");
			}
			else {
				m_AppData.setUseOpenAds(false);
				TRACE("admob レジューム広告無効に");
			}
			view().queueEvent(new setPurchaseStateEventQueue(id, state));
		}
	};

	class endPurchaseEventQueue implements Runnable{
		int res;
		public endPurchaseEventQueue(int res) {this.res=res;}
		public void run(){ App.endPurchase(res); }
	}

	class addPurchaseEventQueue implements Runnable{
		String code, price;
		public addPurchaseEventQueue(String code, String price) {this.code=code; this.price=price;}
		public void run(){ App.addPurchasePrice(code, price); }
	}

	/**
	 * Forwards to CAppData.
	 */
	void setTemporarilyInvalidOpenAds(boolean status) {
		m_AppData.setTemporarilyInvalidOpenAds(status);
	}

	//////////////////////////////////////////////////

	class setPurchaseStateEventQueue implements Runnable {
		String code, vcode;
		public setPurchaseStateEventQueue(String code, String vcode) {this.code=code; this.vcode=vcode;}
		public void run(){ App.setPurchaseState(code, vcode); }
	}

	//////////////////////////////////////////////////
	//
	//Firebase
	//
	//////////////////////////////////////////////////
	String firebaseToken;
	String getFirebaseToken(){return firebaseToken;}
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Called from onCreate; the fbaLogEvent methods depend on firebaseAnalytics having been set
	 * here.
	 */
	public void initFirebaseAnalytics() {
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	public void fbaLogEventSelectContent(String itemType, String itemId) {
		TRACE("CONTENT_TYPE;%s ITEM_ID:%s", itemType, itemId);
		Bundle params = new Bundle();//アナリティクス用パラメータ受け渡しクラス
		params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemType);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params); // イベントの記録
	}

	/**
	 * The given type string itself is the event name, and the event is logged with no parameters.
	 */
	public void fbaLogEventWithName(String type) {
		TRACE("InAppMessaging CONTENT_TYPE;%s", type);
		firebaseAnalytics.logEvent(type, null); // イベントの記録
	}

	//////////////////////////////////////////////////
	//
	//クリップボード
	//
	//////////////////////////////////////////////////
	public String getClipBoardText() {
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData cd = cm.getPrimaryClip();
		String paste_data = null;
		// Returns null when there is no clip or its first item has no text; only the first item is
		// read, and non-text items give null.
		if (cd != null) {
			CharSequence text = cd.getItemAt(0).getText();
			if (text != null) paste_data = text.toString();
		}
		return paste_data;
	}

	public void setClipBoardString(String string) {
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Replaces the primary clip with a plain-text clip under the label "label".
		ClipData cd = ClipData.newPlainText("label", string);
		cm.setPrimaryClip(cd);
	}

	//////////////////////////////////////////////////
	//
	//非同期HTTP要求
	//
	//////////////////////////////////////////////////
	CAppData m_AppData;
	private String m_HttpText;
	private int m_errCode;
	private boolean m_bHttpBusy;

	public void startHttpAsync(String urlString) {
		// RESULT_CANCEL marks a request still pending. Callers poll isHttpBusy; starting a new
		// request discards any earlier result.
		m_bHttpBusy = true;
		m_HttpText = null;
		m_errCode = CHttpAsyncTask.RESULT_CANCEL;
		CHttpAsyncTask task = new CHttpAsyncTask(new CHttpAsyncTask.Callback() {
			@Override public void onFinished(CHttpAsyncTask task, String sgfText, int err) { stopHttpAsync(sgfText, err); }
		});
		task.execute(urlString);
		TRACE("開始 startHttpAsync: %s", urlString);
	}

	/**
	 * Called by CHttpAsyncTask when the request ends; text and error code are stored before the
	 * busy flag is cleared, so a poller that sees isHttpBusy false reads this request's values.
	 */
	public void stopHttpAsync(String sgfText, int err) {
		TRACE("終了 stopHttpAsync err code: %d", err);
		TRACE("sgfText: %s", sgfText);
		m_HttpText = sgfText;
		m_errCode = err;
		m_bHttpBusy = false;
	}

	public String getHttpText() { return m_HttpText; }
	public int getHttpErrCode() { return m_errCode; }
	public boolean isHttpBusy() { return m_bHttpBusy; }

	//////////////////////////////////////////////////
	//
	//SAF(Storage Access Framework)
	//
	//////////////////////////////////////////////////
	private CStorageAccessFramework m_SAF = null;

	private void initSAF() {
		// Creates the helper only once; releaseSAF clears it when the activity finishes.
		if (m_SAF == null) m_SAF = new CStorageAccessFramework(this);
	}
	private void releaseSAF() {
		m_SAF = null;
	}

	private static boolean isKitKatOrNewer() {
		return true;
	}

	public void startStorageAccessFrameworkOpen() {
		// Does nothing when the SAF helper has not been created or has been released.
		if (m_SAF != null) {
			if (!isKitKatOrNewer())
			{
				m_SAF.startErrorAndroidVer();
				// The stop call is posted, so stopErrorAndroidVer runs after startErrorAndroidVer
				// has returned.
				AndroidView.m_handler.post(new Runnable() { @Override public void run(){ m_SAF.stopErrorAndroidVer(); } });
			}
			else m_SAF.startOpen();
		}
	}

	public void startStorageAccessFrameworkSave(String from, String suggested) {
		if (m_SAF != null) {
			if (!isKitKatOrNewer())
			{
				m_SAF.startErrorAndroidVer();
				AndroidView.m_handler.post(new Runnable() { @Override public void run(){ m_SAF.stopErrorAndroidVer(); } });
			}
			else m_SAF.startSave(from,suggested);
		}
	}

	public String getDataTextSAF(){
		return (m_SAF != null) ? m_SAF.getDataText() : null;
	}

	public int getResultSAF(){
		return (m_SAF != null) ? m_SAF.getResult() : -1;
	}

	public boolean isBusySAF(){
		return (m_SAF != null) ? m_SAF.isBusy() : false;
	}

	/**
	 * Reached from onActivityResult only for REQUEST_OPEN and REQUEST_SAVE.
	 */
	private void onActivityResultSAF(int requestCode, int resultCode, Intent data) {
		if (m_SAF != null) m_SAF.onActivityResult(requestCode, resultCode, data);
	}

	//////////////////////////////////////////////////
	//
	//UnbAds
	//
	//////////////////////////////////////////////////
	private int m_unbAdsType;

	public void startSetting(int settingID)
	{
		// Reset to -1 before each request; onStart sets it to 0 when the delegate type is Ads.
		m_unbAdsType = -1;
		UnbAds.obj().startSetting(settingID, this, this);
		TRACE("startSetting %d(-1:なし 0:広告要求)", m_unbAdsType);
	}

	public int getUnbAdsVersion() { return UnbAds.obj().getVersion(); }

	@Override public void onStart(Activity activity, UnbAds.DelegateType type) {
		TRACE("onStart (%d)", UnbAds.obj().m_settingID);

		switch (type) {
		case All:
			// All opens the URL from R.string.unb_app_url with an ACTION_VIEW intent started from
			// the activity the ad library supplies.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.unb_app_url))));
			break;
		case Ads:
			TRACE("インタースティシャル広告 (%d)", UnbAds.obj().m_settingID);
			m_unbAdsType = 0;
			// showInterstitial is posted to the handler instead of being called inside this
			// callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showInterstitial();
				}
			});
			break;
		}
	}


	@Override public void onStop(Activity activity, UnbAds.DelegateWhich which) {
		TRACE("onStop (%d)", UnbAds.obj().m_settingID);

		switch (which) {
		// Close and Next are only logged.
		case Close: TRACE("閉じる (%d)", UnbAds.obj().m_settingID); break;
		case Next: TRACE("次へ (%d)", UnbAds.obj().m_settingID); break;
		}
	}

	//////////////////
	//AdMob
	//////////////////
	private Handler handler = new Handler();

	///////////////////////////////////////////////////
	//
	//全画面表示切替
	//
	///////////////////////////////////////////////////
	public static boolean isImmersiveFullscreen() {
		// Returns the compile-time constant, so the immersive branches run only when
		// USE_IMMERSIVE_FULLSCREEN is true.
		return Main.USE_IMMERSIVE_FULLSCREEN;
	}
}
