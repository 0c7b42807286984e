/*
 * Abstract base activity that runs two kinds of polled background work: HTTP calls to fixed API
 * endpoints, and text-input dialogs. Each tracked start method resets a busy flag and a result
 * slot, then launches the work; a callback later fills the slot and clears the flag, and callers
 * poll the matching getters until the flag is false. The activity also opens WebActivity, in one
 * case for a result, and hands the returned authorization URL to App.startUacAuth.
 * Shared-preference string helpers complete the class.
 */
package unbalance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

public abstract class UnbUtilActivity extends Activity
{
	/**
	 * Request code passed to startActivityForResult by showWebViewForResult and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_AUTH = 3000;

	private static final String URL_AC_GET_AUTH_INFO			= "https://api.example/minna_igo/api/v1/auth_info";
	private static final String URL_AC_POST_AUTHORIZE			= "https://api.example/minna_igo/api/v1/authorize";
	private static final String URL_AC_GET_CODE_TO_TOKEN		= "https://api.example/minna_igo/api/v1/auth/CodeToToken/";
	private static final String URL_AC_GET_USERS_DATA			= "https://api.example/minna_igo/api/v1/users/data";
	private static final String URL_AC_POST_REFRESH_TOKEN		= "https://auth.example/oauth/api/v1/refresh";
	private static final String URL_AC_POST_USERS_DATA			= "https://api.example/minna_igo/api/v1/users/data";
	private static final String URL_AC_GET_USERS_MYPAGE			= "https://api.example/minna_igo/api/v1/users/mypage";
	private static final String URL_AC_POST_USERS_SESSION_START	= "https://api.example/minna_igo/api/v1/users/session_start";
	private static final String URL_AC_POST_USERS_SESSION_CHECK	= "https://api.example/minna_igo/api/v1/users/session_check";
	private static final String URL_AC_GET_USERS_DATA_TEST		= "https://api.example/minna_igo/api/v1/users/test_result_data";
	private static final String URL_AC_POST_USERS_DATA_TEST		= "https://api.example/minna_igo/api/v1/users/test_result_data";
	private static final String URL_AC_GET_USERS_LICENSE		= "https://api.example/minna_igo/api/v1/users/license";
	private static final String URL_AC_POST_USERS_NICKNAME		= "https://api.example/minna_igo/api/v1/users/nickname";
	private static final String URL_AC_POST_USERS_SGF			= "https://api.example/minna_igo/api/v1/users/sgf";

	private Handler     handler = new Handler();
	/**
	 * Holds REQUEST_CODE_AUTH only while a result-returning web view is outstanding; 0 otherwise.
	 */
	private int			m_requestCode;

	// UACIface
	private String			m_strUacText;
	private int				m_nUacRes;
	/**
	 * Volatile because it is written by the request callback and read by polling callers. Text and
	 * code are written before this flag is cleared, so a reader that sees false also sees those
	 * two values.
	 */
	private volatile boolean	m_bUacBusy;

	// TextInputIface
	private String			m_strTiText;
	private int				m_nTiRes;
	private volatile boolean	m_bTiBusy;
	
	private static void TRACE( String format, Object... args )
	{
	}



	///////////////////////////////////////////////////////////////////////////////////////////////// Activityの処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_requestCode = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		TRACE("requestCode:%d m_requestCode:%d", requestCode, m_requestCode );

		// A result is acted on only if its code matches and this activity set m_requestCode to the
		// same value.
		switch (requestCode) {
		case REQUEST_CODE_AUTH:
			if ( requestCode == m_requestCode  ) {
				if ( resultCode == RESULT_OK ) {
					TRACE("認証OK" );
					Uri u = data.getData();
					String url = u.toString();
					String query = u.getQuery();
					TRACE("url:%s",url);
					// A returned URI without a query string is treated as a cancelled
					// authorization.
					if ( url != null ) {
						if ( query != null ) {
							App.startUacAuth( url );
						} else {
							TRACE("認証キャンセル query null");
						}
					}
				} else {
					TRACE("認証キャンセル");
				}
			}
			break;
		}
		// Reset for every result, so a later unrelated result cannot match the auth case.
		m_requestCode = 0;
	}

	//////////////////////////////////////////////////////////////////////////////////// WEB関係

	public void showWebView( String title, String url )
	{
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra( "TITLE_STR", title );
		intent.putExtra( "URL_STR", url );
		startActivity(intent);
	}

	/**
	 * The only launcher that records m_requestCode; WebActivity returns a URI through setResult
	 * when it sees the app's callback prefix.
	 */
	public void showWebViewForResult( String title, String url )
	{
		m_requestCode = REQUEST_CODE_AUTH;
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra( "TITLE_STR", title );
		intent.putExtra( "URL_STR", url );
		startActivityForResult(intent,m_requestCode);
	}

	public void showWebViewPost( String title, String url, String post_body )
	{
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra( "TITLE_STR", title );
		intent.putExtra( "URL_STR", url );
		intent.putExtra( "POST_BODY", post_body );
		startActivity(intent);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////// Http共通のイリップス
	///////////////////////////////////////////////////////////////////////////////////////
	
	private void initUacInfo()
	{
		// Result code stays -1 until the callback runs, so a poller can tell an unfinished request
		// from a real HTTP status.
		m_bUacBusy  = true;
		m_strUacText= null;
		m_nUacRes	= -1;
	}

	/**
	 * Valid only once isUacBusy returns false; it is null beforehand.
	 */
	public String getUacStr()
	{
		return m_strUacText;
	}

	public int getUacRes()
	{
		return m_nUacRes;
	}

	public boolean isUacBusy()
	{
		return m_bUacBusy;
	}

	
	// nSendType 0:GET 1:POST
	private void startHttpAsync( String strURL, String strToken, String strData, final int nSendType, int option1, int option2 )
	{
		// ここでスレッドが実行され始める
		initUacInfo();
		new CHttpURLConnectionAsync( nSendType, strURL, strToken, option1, option2, new CHttpURLConnectionAsync.Callback()
		{
			@Override
			public void onFinished(CHttpURLConnectionAsync obj, String string, int responseCode )
			{
				TRACE("終了: resCode:%d", responseCode);
				TRACE("テキスト:%s", string);
				m_strUacText    = string;
				m_nUacRes       = responseCode;
				m_bUacBusy      = false;
			}
		}).execute( strData );
		TRACE("接続先:%s",strURL);
		TRACE(">> 開始 sendType:%d token: %s body:%s", nSendType, strToken, strData);
	}
	
	/**
	 * Uses no busy flag or result slot, so it can run while a tracked request is pending without
	 * disturbing it; its response is only traced.
	 */
	private void startHttpAsyncNoWait( String strURL, String strToken, String strData, final int nSendType, int option1, int option2 )
	{
		// コールバック待たずに開始して終了する
			new CHttpURLConnectionAsync( nSendType, strURL, strToken, option1, option2, new CHttpURLConnectionAsync.Callback()
		{
			@Override
			public void onFinished(CHttpURLConnectionAsync obj, String string, int responseCode )
			{
				TRACE("NoWait終了: resCode:%d", responseCode);
				TRACE("NoWaitテキスト:%s", string);
			}
		}).execute( strData );
		TRACE("NoWait接続先:%s",strURL);
		TRACE(">> NoWait開始 sendType:%d token: %s body:%s", nSendType, strToken, strData);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////// UAC API
	///////////////////////////////////////////////////////////////////////////////////////
	
	public void startGetUacAuthInfo()
	{
		startHttpAsync( URL_AC_GET_AUTH_INFO, null, null, 0, 0, 0 );
	}

	public void startPostUacAuthorize( String strBody )
	{
		startHttpAsync( URL_AC_POST_AUTHORIZE, null, strBody, 1, 0, 0  );
	}

	public void startGetUacCodeToToken( String code, String session_id ) {
		// Code is a path segment and the session id a query parameter; for code "abc" and session
		// "s1" the URL ends in "CodeToToken/abc?session_id=s1". Neither value is encoded here.
		startHttpAsync( URL_AC_GET_CODE_TO_TOKEN + code + "?session_id=" + session_id, null, null, 0, 0, 0  );
	}
		
	public void startGetUacUsersData( String token, String userId )
	{
		startHttpAsync( URL_AC_GET_USERS_DATA + "/" + userId, token, null, 0, 0, 0  );
	}
	
	public void startPostUacRefreshToken( String strBody )
	{
		// The only call that passes option1 as 1, and it sends no token.
		startHttpAsync( URL_AC_POST_REFRESH_TOKEN, null, strBody, 1, 1, 0 );
	}

	public void startPostUacUsersData( String token, String body )
	{
		startHttpAsync( URL_AC_POST_USERS_DATA, token, body, 1, 0, 0  );
	}
	
	public void startGetUacUsersMypage( String token, String userId )
	{
		startHttpAsync( URL_AC_GET_USERS_MYPAGE + "/" + userId, token, null, 0, 0, 0  );
	}
	
	public void startPostUacSessionStart( String token, String body )
	{
		startHttpAsync( URL_AC_POST_USERS_SESSION_START, token, body, 1, 0, 0  );
	}

	public void startPostUacSessionCheck( String token, String body )
	{
		startHttpAsync( URL_AC_POST_USERS_SESSION_CHECK, token, body, 1, 0, 0  );
	}
	
	/**
	 * A GET on the session-start path with the session id appended, unlike the POST form above,
	 * which sends a body to the bare path.
	 */
	public void startGetUacSessionStart( String token, String sessionId )
	{
		startHttpAsync( URL_AC_POST_USERS_SESSION_START + "/" + sessionId, token, null, 0, 0, 0  );
	}

	public void startGetUacSessionCheck( String token, String sessionId )
	{
		startHttpAsync( URL_AC_POST_USERS_SESSION_CHECK + "/" + sessionId, token, null, 0, 0, 0  );
	}

	public void startGetUacUsersTestResData( String token, String userId )
	{
		startHttpAsync( URL_AC_GET_USERS_DATA_TEST + "/" + userId, token, null, 0, 0, 0  );
	}
	
	public void startPostUacUsersTestResData( String token, String body )
	{
		startHttpAsync( URL_AC_POST_USERS_DATA_TEST, token, body, 1, 0, 0  );
	}

	public void startGetUacUsersLicense( String token, String userId )
	{
		startHttpAsync( URL_AC_GET_USERS_LICENSE + "/" + userId, token, null, 0, 0, 0  );
	}

	public void startPostUacUsersNickName( String token, String body )
	{
		startHttpAsync( URL_AC_POST_USERS_NICKNAME, token, body, 1, 0, 0  );
	}
	
	public void startPostUacUsersSgfSend( String token, String body )
	{
		// Untracked: isUacBusy and getUacRes do not reflect this upload.
		startHttpAsyncNoWait( URL_AC_POST_USERS_SGF, token, body, 1, 0, 1  );
	}

	///////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////// OPの組み込み
	///////////////////////////////////////////////////////////////////////////////////////
	
	public void startPostJsonHeaderBasic( String url, String token, String body )
	{
		// These generic entry points pass option2 as 1, as the SGF upload does; the fixed
		// endpoints above pass 0.
		startHttpAsync( url, token, body, 1, 0, 1 );
	}

	public void startPostJsonHeaderBasicNoWait( String url, String token, String body )
	{
		startHttpAsyncNoWait( url, token, body, 1, 0, 1 );
	}
	
	public void startGetHttp( String strURL )
	{
		startHttpAsync( strURL, null, null, 0, 0, 1 );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////


	public void setPreferenceStr( String strData, String strKey )
	{
	    SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = data.edit();
	    editor.putString( strKey, strData );
	    // commit writes synchronously and blocks the calling thread until the write is done.
	    editor.commit();
	}

	public String getPreferenceStr( String strKey )
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns null when the key has never been stored or was removed.
		return data.getString(strKey, null);
	}
	public void removePreferenceStr( String strKey )
	{

	    SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = data.edit();
	    editor.remove(strKey);
		editor.commit();
	}

	////////////////////////////////////////////////////////////////////////////////// テキスト入力
	// IFインスタンスなど
	private void initTextInputInfo()
	{
		m_bTiBusy   = true;
		m_strTiText = null;
		// Preset to the cancel code, so polling before the dialog closes reads as cancelled, not
		// as success.
		m_nTiRes    = CHttpAsyncTask.RESULT_CANCEL;
	}

	public String getStrInputText()
	{
		return m_strTiText;
	}

	public int getResCodeInputText()
	{
		return m_nTiRes;
	}

	public boolean isBusyInputText()
	{
		return m_bTiBusy;
	}

	public void startInputName( final String title, final String msg, final String ok, final String ng  )
	{
		initTextInputInfo();
		// The Handler was created with the activity, so it uses the activity's creating thread;
		// posting lets callers on other threads open a dialog.
		handler.post( new Runnable() {
			@Override
			public void run() {
				alertDialogInputName( title, msg, ok, ng );
			}
		} );
	}

	
	private void alertDialogInputName(  String title, String msg,String ok, String ng  )
	{
		new CInputAlertDialog( UnbUtilActivity.this, new CInputAlertDialog.Callback()
		{
			@Override
			public void onFinished(String text, int res )
			{
				m_strTiText = text;
				m_nTiRes = res;
				m_bTiBusy = false;
			}
		}).start( title, msg, ok, ng, 0 );
	}

	public void startInputMatchingPassword( final String title, final String msg, final String ok, final String ng  )
	{
		initTextInputInfo();
		handler.post( new Runnable() {
			@Override
			public void run() {
				alertDialogInputMatchingPassword( title, msg, ok, ng );
			}
		} );
	}

	private void alertDialogInputMatchingPassword(  String title, String msg,String ok, String ng )
	{
		new CInputAlertDialog( UnbUtilActivity.this, new CInputAlertDialog.Callback() {
			@Override
			public void onFinished( String text, int res ) {
				m_strTiText = text;
				m_nTiRes 	= res;
				m_bTiBusy 	= false;
			}
		} ).start( title, msg, ok, ng, CInputAlertDialog.MODE_PASSWORD );
	}
}
