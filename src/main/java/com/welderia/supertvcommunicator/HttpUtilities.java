/*
 * Sends one-off HTTP GET and POST requests and returns the trimmed UTF-8 body of a 200 reply, or
 * null on any other status or on any exception. Each send builds its own client through
 * createHttpClient, with a connect and read timeout and retries disabled. Each send also shuts
 * that client's connection manager down in a finally block, so no client outlives its request. The
 * overloads without a timeout delegate using DEFAULT_TIMEOUT.
 */
package com.welderia.supertvcommunicator;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

class HttpUtilities
{
   /**
    * In milliseconds, used for both the connect timeout and the socket read timeout, so 20000
    * allows 20 seconds for each.
    */
   private static final int DEFAULT_TIMEOUT = 20000;

   private static final String TAG = "HttpUtilities";

   /**
    * Create an instance of HttpClient with the default timeout and no request retries.
    * 
    * @return an instance of HttpClient.
    */
   @SuppressWarnings("deprecation")
   static DefaultHttpClient createHttpClient()
   {
      return createHttpClient(DEFAULT_TIMEOUT);
   }

   /**
    * Create an instance of HttpClient with the given timeout and no request retries.
    * 
    * @return an instance of HttpClient.
    */
   @SuppressWarnings("deprecation")
   static DefaultHttpClient createHttpClient(final int timeout)
   {
      final HttpParams params = new BasicHttpParams();
      // Set the timeout in milliseconds until a connection is
      // established. The default value is zero, that means the
      // timeout is not used.
      HttpConnectionParams.setConnectionTimeout(params, timeout);
      // Set the default socket timeout (SO_TIMEOUT) in milliseconds
      // which is the timeout for waiting for data.
      HttpConnectionParams.setSoTimeout(params, timeout);
      // Requests go out as HTTP/1.1, and the library's default content charset applies to bodies
      // that name none.
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);

      // Maps URLs without an explicit port to 80 for http and 443 for https.
      final SchemeRegistry schReg = new SchemeRegistry();
      schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      // A thread-safe manager lets the client run from any thread; whoever gets the client owns
      // this manager and must shut it down, as both send methods do.
      final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

      DefaultHttpClient defaultHttpClient;
      defaultHttpClient = new DefaultHttpClient(conMgr, params);
      // No retries and no resending of a request already sent, so a failure surfaces once instead
      // of repeating a command.
      defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

      return defaultHttpClient;
   }

   /**
    * Uses DEFAULT_TIMEOUT; returns null on failure or on a non-200 reply.
    */
   static String sendHTTPGet(String url)
   {
      return sendHTTPGet(url, DEFAULT_TIMEOUT);
   }

   static String sendHTTPGet(String url, int timeout)
   {
      final String TAG = "HttpUtilities";

      // Stays null unless a 200 reply is read.
      String responseStr = null;

      Log.d(TAG, "Invoking HTTP GET to url: " + url);

      DefaultHttpClient defaultHttpClient = HttpUtilities.createHttpClient(timeout);

      HttpGet httpGet = new HttpGet(url);

      try
      {
         // Blocks until a reply arrives or the timeout expires; a timeout or I/O error goes to the
         // catch and leaves the result null.
         HttpResponse httpResponse = defaultHttpClient.execute(httpGet);

         if (httpResponse != null)
         {
            int responseCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG, "Response code = " + responseCode);
            // Any status other than 200 leaves the result null, so callers cannot tell a non-OK
            // reply from a network failure.
            if (responseCode == HttpStatus.SC_OK)
            {
               HttpEntity httpEntity = httpResponse.getEntity();

               // Decoded as UTF-8 and trimmed, so leading and trailing whitespace and newlines
               // never reach the parser.
               responseStr = EntityUtils.toString(httpEntity, "UTF-8").trim();

               Log.d(TAG, "HTTP GET Response\n" + responseStr);
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         // Runs on success and failure alike, releasing the connections of this single-use client.
         defaultHttpClient.getConnectionManager().shutdown();
      }
      return responseStr;
   }

   /**
    * Uses DEFAULT_TIMEOUT; the message is sent as the request body.
    */
   static String sendHTTPPost(String url, String message)
   {
      return sendHTTPPost(url, message, DEFAULT_TIMEOUT);
   }

   static String sendHTTPPost(String url, String message, int timeout)
   {
      final String TAG = "HttpUtilities";

      String responseStr = null;

      Log.d(TAG, "Invoking HTTP POST to url: " + url);
      Log.d(TAG, "HTTP POST body: " + message);

      final HttpPost httpPost = new HttpPost(url);

      final HttpClient httpClient = createHttpClient(timeout);

      ((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

      // A fresh execution context for this one request.
      final HttpContext localContext = new BasicHttpContext();

      try
      {
         // The body is encoded as UTF-8, as the reply is decoded.
         httpPost.setEntity(new StringEntity(message, "UTF-8"));

         // The same timeout, status and null rules as the GET path apply here.
         final HttpResponse httpResponse = httpClient.execute(httpPost, localContext);

         if (httpResponse != null)
         {
            final int responseCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG, "Response code = " + responseCode);

            if (responseCode == HttpStatus.SC_OK)
            {
               final HttpEntity httpEntity = httpResponse.getEntity();

               responseStr = EntityUtils.toString(httpEntity, "UTF-8").trim();

               Log.d(TAG, "HTTP POST Response\n" + responseStr);
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         // Closes the connection manager built for this call, whether the request succeeded or
         // threw.
         httpClient.getConnectionManager().shutdown();
      }

      return responseStr;
   }
}
