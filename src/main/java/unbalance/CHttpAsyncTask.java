/*
 * Downloads one URL by HTTP GET on a background thread and hands the decoded text and a status
 * code to a Callback. doInBackground rejects non-200 responses and bodies whose declared length is
 * missing or above MAX_SIZE. It picks Shift_JIS or UTF-8 decoding from Util.chkTextCodeNo.
 * onPostExecute then marks the result as OK only if the bytes received match the declared length.
 * The fields m_size, m_total and m_ErrCode carry state from the background work to the completion
 * step.
 */
package unbalance;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CHttpAsyncTask extends AsyncTask<String,Void,String> {
    interface Callback{
	void onFinished( CHttpAsyncTask task, String sResult, int err);
    }
    static void TRACE( String s, Object... v ) { Main.TRACE(s,v); }
    static void STACK( Exception e )           { e.printStackTrace(); }
    private Callback   m_cb;
    static final int RESULT_CANCEL=-2;
    static final int RESULT_ERROR=-1;
    static final int RESULT_OK=0;
    static final int MAX_SIZE=1024*1024;
    private int m_ErrCode;
    private int m_size;
    private int m_total;
    public CHttpAsyncTask( Callback cb )
    {
	m_cb = cb;
	// Starts as CANCEL. Every failure path sets ERROR, and onPostExecute replaces any other value
	// with OK or ERROR.
	m_ErrCode = RESULT_CANCEL;
    }
    protected String doInBackground( String... params )
    {
	byte[] buf = new byte[1024];
	m_total = 0;
	HttpURLConnection con = null;
	InputStream is = null;
	ByteArrayOutputStream os = null;
	byte[] body = null;
	URL url;
	try{
	    // Only the first parameter is used, as the URL.
	    url = new URL( params[0] );
	}catch( Exception e ){
	    STACK(e);
	    m_ErrCode = RESULT_ERROR;
	    return null;
	}
	try{
	    con = (HttpURLConnection)url.openConnection();
	    con.setRequestMethod( "GET" );
	    con.setUseCaches(false);
	    con.setConnectTimeout( 10000 );
	    con.setReadTimeout( 30000 );
	    con.connect();
	    int code = con.getResponseCode();
	    TRACE( "レスポンスコード: %d", code );
	    if( code != HttpURLConnection.HTTP_OK ){
		m_ErrCode = RESULT_ERROR;
		return null;
	    }
	    m_size = con.getContentLength();
	    TRACE( "コンテンツサイズ: %d", m_size );
	    // A missing Content-Length gives -1 and is rejected. Example: a declared 2,000,000 bytes
	    // exceeds 1,048,576 and is also rejected.
	    if( m_size < 0 || m_size > MAX_SIZE ){
		m_ErrCode = RESULT_ERROR;
		return null;
	    }
	    is = con.getInputStream();
	    os = new ByteArrayOutputStream();
	    int len;
	    // The loop stops when read returns -1 at the end of the stream, and m_total counts every
	    // byte that was written.
	    while( ( len = is.read( buf ) ) > 0 ){
		os.write( buf, 0, len );
		m_total += len;
	    }
	    body = os.toByteArray();
	    // Returning here leaves m_ErrCode at CANCEL; the finally block still disconnects and
	    // closes the streams.
	    return (Util.chkTextCodeNo(body)==1) ? Util.getStringData(body,"Shift_JIS") : Util.getStringData(body,"UTF8");
	}catch( Exception e ){
	    STACK( e );
	    m_ErrCode = RESULT_ERROR;
	}finally{
	    try{
		if( con != null ) con.disconnect();
		if( is  != null ) is.close();
		if( os  != null ) os.close();
	    }catch( Exception e ){
		STACK( e );
	    }
	}
	// Reached only after an exception in the download block.
	return null;
    }
    protected void onPostExecute( String sResult )
    {
	TRACE( "コンテンツサイズ: %d  total: %d", m_size, m_total );
	// 受信サイズがコンテンツサイズと一致しなければエラー
	if( m_ErrCode != RESULT_ERROR )
	    m_ErrCode = (m_size != m_total) ? RESULT_ERROR : RESULT_OK;
	m_cb.onFinished( this, sResult, m_ErrCode );
    }
}
