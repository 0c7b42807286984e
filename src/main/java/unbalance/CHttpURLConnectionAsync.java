package unbalance;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request of the account (UAC) API: params[0] is the body. The callback gets the response
 * text (the error body for codes of 400 and up) and the HTTP code; a failed connection gives null
 * and -1.
 */
public class CHttpURLConnectionAsync extends AsyncTask<String,Void,String> {
    interface Callback{
	void onFinished( CHttpURLConnectionAsync obj, String string, int responseCode );
    }
    static void STACK( Exception e )           { e.printStackTrace(); }
    static final int SEND_POST=1;	// sendType 0 is GET
    private final int m_sendType;
    private final String m_url;
    private final String m_token;
    private final int m_option1;	// 1: the body is a form (token refresh), else JSON
    private final int m_option2;	// 0: the token is sent as "Bearer <token>", 1: as given
    private final Callback m_cb;
    private int m_responseCode = -1;
    public CHttpURLConnectionAsync( int sendType, String url, String token, int option1, int option2, Callback cb )
    {
	m_sendType = sendType;
	m_url = url;
	m_token = token;
	m_option1 = option1;
	m_option2 = option2;
	m_cb = cb;
    }
    protected String doInBackground( String... params )
    {
	String body = (params != null && params.length > 0) ? params[0] : null;
	HttpURLConnection con = null;
	try{
	    con = (HttpURLConnection)new URL( m_url ).openConnection();
	    con.setRequestMethod( m_sendType == SEND_POST ? "POST" : "GET" );
	    con.setUseCaches(false);
	    // Same timeouts as CHttpAsyncTask.
	    con.setConnectTimeout( 10000 );
	    con.setReadTimeout( 30000 );
	    if( m_token != null )
		con.setRequestProperty( "Authorization", m_option2 == 0 ? "Bearer " + m_token : m_token );
	    if( m_sendType == SEND_POST ){
		con.setDoOutput( true );
		con.setRequestProperty( "Content-Type", m_option1 == 1 ? "application/x-www-form-urlencoded" : "application/json" );
		OutputStream os = con.getOutputStream();
		if( body != null ) os.write( body.getBytes( StandardCharsets.UTF_8 ) );
		os.close();
	    }
	    int code = con.getResponseCode();
	    InputStream is = ( code >= 400 ) ? con.getErrorStream() : con.getInputStream();
	    String text = null;
	    if( is != null ){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while( ( len = is.read( buf ) ) > 0 ) bytes.write( buf, 0, len );
		is.close();
		text = bytes.toString( "UTF-8" );
	    }
	    m_responseCode = code;
	    return text;
	}catch( Exception e ){
	    STACK( e );
	    m_responseCode = -1;
	    return null;
	}finally{
	    if( con != null ) con.disconnect();
	}
    }
    protected void onPostExecute( String sResult )
    {
	m_cb.onFinished( this, sResult, m_responseCode );
    }
}
