package de.callavan.lotto.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Manages POST request with arbitrary text or binary data.
 */
public class FileUploader {

	private static final String TAG = AppUtils.getClassTag(FileUploader.class); 

	private int connectTimeoutSeconds = 10;
	private int readTimeoutSeconds = 30;

	/**
	 * Uploads binary data to server.
	 * 
	 * @param page Web page to post to; if it starts with ":" the current server address is put in front
	 * @param data to be sent to server in POST request
	 * @param fileName sent in the header "Device-Info"
	 * @param fileType sent in the header "File-Type"
	 */
	public void upload( String page, byte[] data, final String fileName, final String fileType ){
		try {
			String urlString = page;
			if( page.startsWith(":") ){
				//retrieve the current address of the server:
				String serverIp;
				try{
					serverIp = PublicIpFetcher.fetchPublicIp();
					// page is appended right after the fetched address, so its leading ":" becomes
					// the separator to a port.
					urlString = "http://" + serverIp + page;
				}catch(Exception e){
					Log.e(TAG, "Retrieving the current address of the examplesoft server failed.");
					// Rethrown so the upload fails instead of posting to a partial URL.
					throw e;
				}
			}
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			Log.dm(TAG, "Uploading file \"" + fileName + "." + fileType + "\" to: " + url.toExternalForm());
			// The timeouts are stored in seconds and converted to milliseconds here.
			conn.setConnectTimeout(this.connectTimeoutSeconds * 1000);
			conn.setReadTimeout(this.readTimeoutSeconds * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString(data.length));
			conn.setRequestProperty("Device-Info", fileName);
			conn.setRequestProperty("File-Type", fileType);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
			try{
				outputStream.write(data);
				outputStream.flush();

				Log.d(TAG, "uploadFileToServer(): All file bytes written to socket. Stream flushed.");

				// getResponseCode waits for the server's reply after the body is sent. Any code
				// other than 200, including other 2xx codes, counts as failure.
				if( conn.getResponseCode() != HttpURLConnection.HTTP_OK ){
					StringBuffer errCode = new StringBuffer();
					InputStream errorStream = null;
					try{
						errorStream = conn.getErrorStream();
						BufferedReader in = new BufferedReader(new InputStreamReader(errorStream));
						String line = null;
						while( (line = in.readLine()) != null ){
							errCode.append(line).append('\n');
						}
					}catch(Exception e){
					}finally{
						if( errorStream != null ) try { errorStream.close(); } catch( Exception e ){ }
					}
					String errMsg = "Uploading file to server results in HTTP response code " + conn.getResponseCode();
					Log.e(TAG, errMsg + ". Error msg: " + errCode.toString());
					// Thrown inside the try, so the stream is closed and the connection
					// disconnected before it leaves.
					throw new Exception(errMsg);
				}
			}finally{
				try { outputStream.close(); } catch( Exception e ){ }
				conn.disconnect();
			}
		} catch( Exception e ){
			// Rethrows the original exception unchanged, checked ones included, although upload
			// declares none. The throw keyword only satisfies the compiler; sneakyThrow never
			// returns.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Sets a connect timeout.
	 * @param timeout - The new connection timeout value in seconds.
	 */
	public void setConnectTimeoutSeconds( int timeout ){
		this.connectTimeoutSeconds = timeout; 
	}

	/**
	 * Sets a read timeout.
	 * @param timeout - timeout in seconds
	 */
	public void setReadTimeoutSeconds( int timeout ){
		this.readTimeoutSeconds = timeout; 
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException at the call site, and the cast is not checked at
		// runtime because of erasure.
		throw (T) t;
	}	

}
