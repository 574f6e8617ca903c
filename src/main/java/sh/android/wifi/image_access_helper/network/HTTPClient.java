/*
 * Sends HTTP requests for the app and keeps the received response text and Set-Cookie values in
 * instance fields between calls. The two XML posts and getByteArrayFromURL each try up to three
 * times and drain error streams before disconnecting. The XML posts append a 200 body to response,
 * which getResponse hands over and clears. doPostWEB also stores the Set-Cookie values, which
 * getCookies hands over and resets. The form-posting doPost makes one attempt and returns the body
 * directly, using setSslAccess, setParameter and getStreamData.
 */
package sh.android.wifi.image_access_helper.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import sh.android.wifi.image_access_helper.iah.ApplicationBase;
import sh.android.wifi.image_access_helper.util.LogUtil;

/**
 WebAPIへのアクセス処理を行うクラス
 */
public class HTTPClient {

	/** タグ */
	private final String TAG = this.getClass().toString();

	/** 応答文字列 */
	String response = "";

	/** 受信したSet-Cookieヘッダの値 */
	List<String>cookies = new ArrayList<String>();

	/** プロトコル(HTTPS) */
	public static final String PROTOCOL_HTTPS = "https";

    /**
     * Milliseconds slept after each XML-post attempt that does not return, so three failed
     * attempts add 6000 ms of sleep on top of any timeouts.
     */
    final int NETWORK_UNREACHABLE_SLEEP_TIME = 2000;


	/**
	 コンストラクタ
	 */
	public HTTPClient() {
	}

	/**
	 引数のURLにXMLをPOSTする<br>
	 UTF-8でエンコードされたXMLとして送信する
	 @param urlString 送信先URL
	 @param xmlString 送信データ
	 @return HTTPステータス
	 */
	public int doPost(String urlString, String cookie, String xmlString) {
		URL url;
		InputStream is = null;
		HttpURLConnection httpURLConnection = null;
		BufferedReader streamReader = null;
		OutputStreamWriter outStream = null;
		int httpStatusCode = 0;

		// Up to three attempts: a 200 returns at once, while another status or an exception goes
		// on to the sleep and the next attempt. httpStatusCode keeps the last code received, so
		// attempts giving 500, then two exceptions, return 500; three exceptions return 0.
		for(int i = 0; i < 3; ++i){
			try {
				url = new URL(urlString);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				// Every attempt opens a fresh connection, and this header asks the server not to
				// keep the socket alive.
				httpURLConnection.setRequestProperty("connection", "close");

				// The protocol check runs before the cast to HttpsURLConnection, which would fail
				// for a plain http connection; the helper is reached only in debuggable builds.
				if (ApplicationBase.isDebuggable()
						&& PROTOCOL_HTTPS.equals(url.getProtocol())) {
					SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection) httpURLConnection);
				}

				// timeout 設定
                httpURLConnection.setConnectTimeout(30000);
                // A connect over 30 s or a read stall over 60 s raises SocketTimeoutException,
                // which is caught below and leads to another attempt.
                httpURLConnection.setReadTimeout(60000);

				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
				httpURLConnection.setRequestProperty("Cookie", cookie);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.connect();

				// データ設定
				outStream = new OutputStreamWriter(httpURLConnection.getOutputStream());
				// No charset is given, so the platform default is used; on Android that is UTF-8,
				// matching the declared Content-Type.
				outStream.write(xmlString);
				outStream.flush();
				outStream.close();
				// Nulling the writer keeps the finally block from closing it a second time.
				outStream = null;

				// 応答受信
				httpStatusCode = httpURLConnection.getResponseCode();

				// 通信が成功なら情報を取得
				if (HttpURLConnection.HTTP_OK == httpStatusCode) {
					LogUtil.d(TAG, "doPost()  http status code : " + httpStatusCode);
					is = httpURLConnection.getInputStream();
					streamReader = new BufferedReader(new InputStreamReader(is));
					String str;
					while ((str = streamReader.readLine()) != null) {
						// readLine strips line ends, so a body "<a>\n<b/>\n</a>" is appended as
						// "<a><b/></a>". The field is not cleared first, so text piles up across
						// calls until getResponse or a failed attempt resets it.
						response += str;
					}

					streamReader.close();
					is.close();
					// Returning here still runs the finally block, which closes and disconnects,
					// but skips the sleep.
					return httpStatusCode;
				} else {
					LogUtil.d(TAG, "doPost()  http status code : " + httpStatusCode);

					// エラーストリームを読み捨てる
					if (httpURLConnection != null) {
						// getErrorStream gives null when there is no error body; otherwise the
						// body is read to the end in 64-byte chunks and dropped.
						InputStream errInput = httpURLConnection.getErrorStream();
						if (errInput != null) {
							try {
								byte[] b = new byte[64];
								while (errInput.read(b) > 0) {
								}

								errInput.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (SocketTimeoutException e) {
				LogUtil.d(TAG, "SocketTimeoutException occurred");
				// This also drops any text kept from earlier calls, not just from this attempt.
				response = "";
			} catch (Exception e) {
				e.printStackTrace();
				response = "";

				// エラーストリームを読み捨てる
				if (httpURLConnection != null) {
					InputStream errInput = httpURLConnection.getErrorStream();
					if (errInput != null) {
						try {
							byte[] b = new byte[64];
							while (errInput.read(b) > 0) {
							}

							errInput.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			} finally {
				// Runs on every attempt; if one close throws IOException, the later closes and the
				// disconnect in this block are skipped.
				try {
					if (streamReader != null) {
						streamReader.close();
						streamReader = null;
					}
					if (is != null) {
						is.close();
						is = null;
					}
					if (outStream != null) {
						outStream.close();
						outStream = null;
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// The sleep also follows the third attempt. After an interrupt the flag is set
				// again, so any later sleep throws at once and the remaining attempts run without
				// a pause.
				Thread.sleep(NETWORK_UNREACHABLE_SLEEP_TIME);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
		return httpStatusCode;
	}

	/**
	 引数のURLにXMLをPOSTする<br>
	 UTF-8でエンコードされたXMLとして送信する
	 @param urlString 送信先URL
	 @param xmlString 送信データ
	 @return HTTPステータス
	 */
	public int doPostWEB(String urlString, String cookie, String xmlString) {
		URL url;
		InputStream is = null;
		HttpURLConnection httpURLConnection = null;
		BufferedReader streamReader = null;
		OutputStreamWriter outStream = null;
		int httpStatusCode = 0;

		// Same attempt flow as the three-argument doPost; the only difference is reading
		// Set-Cookie after a 200.
		for(int i = 0; i < 3; ++i){
			try {
				url = new URL(urlString);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestProperty("connection", "close");

				if (ApplicationBase.isDebuggable()
						&& PROTOCOL_HTTPS.equals(url.getProtocol())) {
					SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection) httpURLConnection);
				}

				// timeout 設定
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(60000);

				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
				httpURLConnection.setRequestProperty("Cookie", cookie);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.connect();

				// データ設定
				outStream = new OutputStreamWriter(httpURLConnection.getOutputStream());
				outStream.write(xmlString);
				outStream.flush();
				outStream.close();
				outStream = null;

				// 応答受信
				httpStatusCode = httpURLConnection.getResponseCode();

				// 通信が成功なら情報を取得
				if (HttpURLConnection.HTTP_OK == httpStatusCode) {
					LogUtil.d(TAG, "doPost()  http status code : " + httpStatusCode);
					is = httpURLConnection.getInputStream();
					streamReader = new BufferedReader(new InputStreamReader(is));
					String str;
					while ((str = streamReader.readLine()) != null) {
						response += str;
					}

					streamReader.close();
					is.close();

					//セッションのクッキーを管理
					Map<String, List<String>> header = httpURLConnection.getHeaderFields();
					for ( String headerName : header.keySet() ) {
						if ("Set-Cookie".equalsIgnoreCase(headerName)) {
							//ヘッダー情報を取得し、クッキーをセット
							cookies = header.get(headerName);
						}
					}
					return httpStatusCode;

				} else {
					LogUtil.d(TAG, "doPost()  http status code : " + httpStatusCode);

					// エラーストリームを読み捨てる
					if (httpURLConnection != null) {
						InputStream errInput = httpURLConnection.getErrorStream();
						if (errInput != null) {
							try {
								byte[] b = new byte[64];
								while (errInput.read(b) > 0) {
								}

								errInput.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (SocketTimeoutException e) {
				LogUtil.d(TAG, "SocketTimeoutException occurred");
				response = "";
			} catch (Exception e) {
				e.printStackTrace();
				response = "";

				// エラーストリームを読み捨てる
				if (httpURLConnection != null) {
					InputStream errInput = httpURLConnection.getErrorStream();
					if (errInput != null) {
						try {
							byte[] b = new byte[64];
							while (errInput.read(b) > 0) {
							}

							errInput.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			} finally {
				try {
					if (streamReader != null) {
						streamReader.close();
						streamReader = null;
					}
					if (is != null) {
						is.close();
						is = null;
					}
					if (outStream != null) {
						outStream.close();
						outStream = null;
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(NETWORK_UNREACHABLE_SLEEP_TIME);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
		return httpStatusCode;
	}

	/**
	 応答文字列取得
	 @return 応答文字列
	 */
	public String getResponse() {
		// Hand-over-and-clear: a second call returns "" until another request appends text.
		String ret = response;
		response = "";
		return ret;
	}

	public List<String> getCookies() {
		// The caller gets the stored list, and a new empty list takes its place for later
		// requests.
		List<String> ret = cookies;
		cookies = new ArrayList<String>();
		return ret;
	}

	/**
	 指定URLからデータをバイト配列で取得する
	 @param urlString 取得先URL
	 @return 取得データ、取得できなかった場合はnull
	 */
	public byte[]getByteArrayFromURL(String urlString){
		URL url;
		HttpURLConnection httpURL = null;
		InputStream is = null;
		byte[] bytArray = null;
		ByteArrayOutputStream bos = null;

		// Up to three GETs with no pause between them. The first 200 returns its bytes, and other
		// statuses or exceptions move on to the next attempt.
		for(int i = 0; i < 3; ++i){
			try {
				url = new URL(urlString);
				httpURL = (HttpURLConnection) url.openConnection();
				httpURL.setRequestProperty("connection", "close");

				if (ApplicationBase.isDebuggable()
						&& PROTOCOL_HTTPS.equals(url.getProtocol())) {
					SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection) httpURL);
				}

				// timeout 設定
                httpURL.setConnectTimeout(30000);
                httpURL.setReadTimeout(60000);

				httpURL.setRequestMethod("GET");
				httpURL.setUseCaches(false);
				httpURL.setDoInput(true);
				httpURL.connect();

				// 応答受信
				int httpStatusCode = httpURL.getResponseCode();

				if (HttpURLConnection.HTTP_OK == httpStatusCode) {
					LogUtil.d(TAG, "getByteArrayFromURL()  http status code:" + httpStatusCode);
					is = httpURL.getInputStream();

					bos = new ByteArrayOutputStream();
					// Copies the body in chunks of up to 512 bytes until read gives -1; a
					// 1300-byte body arrives as 512, 512 and 276.
					byte[] buffer = new byte[512];
					int readLength;
					while ((readLength = is.read(buffer)) != -1) {
						bos.write(buffer, 0, readLength);
					}
					bytArray = bos.toByteArray();
					return bytArray;
				} else {
					LogUtil.d(TAG, "getByteArrayFromURL()  http status code:" + httpStatusCode);
					// Logs the current time in milliseconds.
					LogUtil.d(TAG, "connect end timeout" + System.currentTimeMillis());
				}
			} catch (SocketTimeoutException e) {
				LogUtil.d(TAG, "SocketTimeoutException occurred");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// エラーストリームを読み捨てる
				if (httpURL != null) {
					// This block runs in finally, so it follows every attempt, including a
					// successful one, where a 200 leaves no error stream to read.
					InputStream errInput = httpURL.getErrorStream();
					if (errInput != null) {
						try {
							byte[] b = new byte[64];
							while (errInput.read(b) > 0) {
							}

							errInput.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				try {
					if (is != null) {
						is.close();
					}
					if (bos != null) {
						// The byte array has already been copied out by toByteArray, so closing
						// bos does not affect the returned data.
						bos.close();
						bos = null;
					}
					if (httpURL != null) {
						httpURL.disconnect();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				is = null;
			}
		}
		// Reached only after three attempts without a 200, and bytArray is then still null.
		return bytArray;
	}
	/**
	 * HTTPリクエスト(POST)を行う
	 * @param url 送信先url
	 * @param parameter 送信するパラメータ
	 * @return レスポンス文字列、失敗時はnull
	 */
	public String doPost(String url, Map<String, String>parameter){

		// A single attempt with no retry, using form encoding instead of XML.
		HttpURLConnection con = null;

		try {
			// リクエストの作成
			final URL u = new URL(url);

			con = (HttpURLConnection)u.openConnection();
			setSslAccess(u, con);

			// timeout 設定
            con.setRequestProperty("connection", "close");
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			con.setUseCaches(false);
			// When parameters are given, getOutputStream in setParameter already opens the
			// connection, making the connect call below a no-op; with no parameters, connect opens
			// it and no body is sent.
			setParameter(con, parameter);

			// 送信
			con.connect();

			final int statusCode = con.getResponseCode();

			//レスポンスの作成
			if(statusCode == HttpURLConnection.HTTP_OK){
				return getStreamData(con.getInputStream());
			}else{
				Log.e("doPost Error", "statusCode => " + statusCode);
				// If the server sent no error body, getErrorStream gives null. InputStreamReader
				// then throws a NullPointerException, which the catch below logs, and null is
				// returned.
				Log.e("doPost Error", getStreamData(con.getErrorStream()));
			}
		} catch (Exception e) {
			Log.e("doPost Error", "例外発生", e);
		}finally{
			if(con != null){
				con.disconnect();
			}
		}

		// Null on any status other than 200 or on any exception.
		return null;
	}

	/**
	 * Uses the same debug-and-https condition as the other methods and passes on the helper's
	 * checked exceptions.
	 */
	private void setSslAccess(URL url, HttpURLConnection con) throws KeyManagementException, NoSuchAlgorithmException {
		if (ApplicationBase.isDebuggable()
				&& PROTOCOL_HTTPS.equals(url.getProtocol())) {
			SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection) con);
		}
	}

	/**
	 * リクエストのパラメータを設定
	 * @param con HttpURLConnection
	 * @param parameter パラメータ
	 * @throws IOException
	 */
	private void setParameter(HttpURLConnection con, Map<String, String>parameter) throws IOException{

		// A null or empty map writes nothing, so the request goes out with no body.
		if(parameter != null && !parameter.isEmpty()){

			// Closing the PrintWriter also closes the connection's output stream and flushes the
			// query string, so the body is complete before the response code is read.
			final PrintWriter writer = new PrintWriter(con.getOutputStream());

			writer.print(WebAppUrlUtil.createQueryString(parameter));

			writer.close();
		}
	}


	/**
	 * StreamData取得
	 * @param stream InputStream
	 * @return stream data
	 * @throws IOException
	 */
	private String getStreamData(InputStream stream) throws IOException{
		// Joins lines without separators, like the XML posts, and closes the stream before the
		// reader.
		final StringBuilder ret = new StringBuilder();
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while( (line = reader.readLine()) != null){
				ret.append(line);
			}
		}finally{
			try{
				// The nested finally makes sure the reader is still closed if closing the raw
				// stream throws.
				if(stream != null){
					stream.close();
				}
			}finally{
				if(reader != null){
					reader.close();
				}
			}
		}

		return ret.toString();
	}
}
