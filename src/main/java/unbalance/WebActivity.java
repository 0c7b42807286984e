/*
 * Portrait activity that shows one page in a WebView created at runtime. The title comes from
 * TITLE_STR, and URL_STR is loaded with GET, or with POST when POST_BODY is present. A custom
 * client sends mail, tel, store and urlto links to other apps. A URL with the app's callback
 * prefix goes back to the caller as the result data, which UnbUtilActivity.onActivityResult reads.
 */
package unbalance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.unbalance.android.gocsdllite.R;

public class WebActivity extends Activity
{

	private WebView	mWebView	= null;	
	static void TRACE( String format, Object... args )
	{
		Util.TRACE(format, args );
	}

	/**
	 * Stops loading and drops both clients before detaching and destroying the view, so no
	 * callback reaches a destroyed WebView.
	 */
	void releaseWeb() {
		if ( mWebView != null )
		{
			mWebView.stopLoading();
			mWebView.clearCache(true);
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if ( parent != null )
				parent.removeView( mWebView );
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		TRACE("AppListActivity onCreate >>>>>");
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// Must precede setContentView; Android rejects window features requested after content is
		// added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		Intent intent    = getIntent();

		// 表示そのものの設定
		setTitle( R.string.app_name );
		setContentView( R.layout.web );
		((TextView)findViewById(R.id.textView1)).setText( intent.getStringExtra( "TITLE_STR" ) );
		FrameLayout fl	 = findViewById( R.id.frameLayout1 );
		
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new MyWebViewClient());
		fl.addView(mWebView);
		// No cache, so each open fetches the page fresh.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);


		// 画面処理
		String strUrl	= intent.getStringExtra( "URL_STR" );
		String strBody 	= intent.getStringExtra( "POST_BODY" );
		if ( strBody == null ) {
			TRACE(">>>>>>>>>> bodyがないよ！！！！！！！！！！！！！！！！！！！！！！！！");
			mWebView.loadUrl( strUrl );
		}
		else
		{
			TRACE(">>>>>>>>>> bodyあり:%s",strUrl );
			// The body is encoded with the platform default charset.
			mWebView.postUrl( strUrl, strBody.getBytes() );
		}
	}

	@Override
	protected void onRestart()
	{
		TRACE( getLocalClassName() + "::onRestart" );
		super.onRestart();
	}

	@Override
	protected void onStart()
	{
		TRACE( getLocalClassName() + "::onStart" );
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		TRACE( getLocalClassName() + "::onResume" );
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		TRACE( getLocalClassName() + "::onPause" );
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		TRACE( getLocalClassName() + "::onStop" );
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		TRACE( getLocalClassName() + "::onDestroy" );
		releaseWeb();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Orientation is fixed to portrait in onCreate.
	    super.onConfigurationChanged(newConfig);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////// 独自の処理など
	public void onClickClose( View v)   
	{
		// Finishes with no result set, so a caller that used startActivityForResult receives
		// RESULT_CANCELED.
		finish();
	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			TRACE(  toString() + "::onPageFinished" );
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			TRACE(  toString() +" >> %s", url);
			// Prefix match only, so any URL beginning with these letters is routed here; the
			// chooser asks which mail app to use.
			if ( url.startsWith( "mailto" ) )
			{
				Intent intent = new Intent();
				intent.setAction( Intent.ACTION_SENDTO );
				intent.setData( Uri.parse(url) );
				startActivity(Intent.createChooser(intent, null));
				return true;
			}
			else if ( url.startsWith( "tel" ) )
			{
				Intent intent = new Intent();
				intent.setAction( Intent.ACTION_VIEW );
				intent.setData( Uri.parse(url) );
				// A device with no dialer (or, below, no store) has nothing to open the link with.
				try {
					startActivity( intent );
				} catch ( ActivityNotFoundException e ) {
					TRACE( "[ERROR] %s", e.getMessage() );
				}
				return true;
			}
			else if ( url.startsWith( "urlto://?param=" ))
			{
				String value = url.substring( 15 );
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( value ) );
				startActivity( intent );
				return true;
			}
			else if ( url.startsWith( "market" ) )   	// Android Market
			{
				Intent intent = new Intent();
				intent.setAction( Intent.ACTION_VIEW );
				intent.setData( Uri.parse(url) );
				try {
					startActivity( intent );
				} catch ( ActivityNotFoundException e ) {
					TRACE( "[ERROR] %s", e.getMessage() );
				}
				// Closes even when no store app was found.
				finish();	
				return true;
			}
			else if ( url.startsWith( "jp.co.unbalance.gocsdllite" ) )  	// 認証結果を呼び出し元へ返す
			{
				// Returns the whole callback URL; the caller reads its query to complete
				// authorization.
				Intent intent = new Intent();
				intent.setData( Uri.parse(url) );
				setResult(RESULT_OK, intent);
				finish();
				return true;
			}
			// Any other URL is left to the default client behaviour.
			return super.shouldOverrideUrlLoading( view, url );
		}
	}
}
