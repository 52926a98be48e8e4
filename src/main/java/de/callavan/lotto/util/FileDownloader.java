/*
 * Fetches one URL over HTTP, either into a file in the app data directory or as text collected in
 * memory, retrying failed attempts. downloadWithRetries() is the entry point: each try runs
 * download(), which builds the URL, applies the timeouts and added headers, and then passes the
 * connection to writeToFile() when a local file name is set or to readResponse() when it is not.
 * After a failed try, partial text is cut back, a partial file is deleted and the error is kept
 * for getLastException(). Without setServerUrl() every try fails.
 */
package de.callavan.lotto.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads file or text from server.
 */
public class FileDownloader {

	private static final String TAG = AppUtils.getClassTag(FileDownloader.class); 

	/**
	 * Number of attempts, kept at 1 or more by setMaxTries(); each failed attempt is followed by a
	 * sleep of retryDelayMillis.
	 */
	private int maxTries = 3;
	private int retryDelayMillis = 3000;
	private String serverFileName;
	private String localFileName;
	private String encoding;
	private String targetDirectory;
	private String serverUrl;
	/**
	 * Filled by readResponse() and never cleared between calls, so a second successful text
	 * download appends to the first.
	 */
	private StringBuffer content;
	private Exception lastException;
	private List<Header> headers;

	public FileDownloader( String serverFileName, String localFileName ){
		this.serverFileName = serverFileName;
		this.localFileName = localFileName;
		this.targetDirectory = AppStorage.getDataDir();
		this.content = new StringBuffer();
		this.headers = new ArrayList<Header>();
	}

	public void setMaxTries( int maxTries ){
		if( maxTries < 1 ){
			throw new IllegalArgumentException("Invalid value = "+ maxTries + " for parm. maxTries in setMaxTries().");
		}
		this.maxTries = maxTries;
	}

	public void setEncoding( String encoding ){
		this.encoding = encoding;
	}

	/**
	 * Only the first given URL is kept; with no arguments the previous value stays.
	 */
	public void setServerUrl( String... serverUrls ){
		if( serverUrls.length > 0 )
			this.serverUrl = serverUrls[0];
	}

	public Exception getLastException(){
		return lastException;
	}

	private static class Header {
		String name;
		String value;
	}

	public void addHeader( String name, String value ){
		Header header = new Header();
		header.name = name;
		header.value = value;
		headers.add(header);
	}

	/**
	 * Starts downloading without retries.
	 */
	private void download() throws IOException {
		HttpURLConnection httpConn = null;
		String devFileUrl = buildUrl();
		URL url = new URL(devFileUrl);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setConnectTimeout(8000);
		httpConn.setReadTimeout(8000);
		httpConn.setRequestProperty("User-Agent", "FileDownloader");
		for( Header header : headers ){
			httpConn.setRequestProperty(header.name, header.value);
		}
		httpConn.setUseCaches(false);
		if( localFileName == null ){
			readResponse(httpConn, devFileUrl);
		} else {
			writeToFile(httpConn, devFileUrl);
		}
	}

	private String buildUrl(){
		if( serverFileName == null ){
			return serverUrl;
		}
		// Adds the separating slash once and stores it back in serverUrl, so later calls do not
		// add another.
		if( !serverUrl.endsWith("/") )
			serverUrl+= "/";
		return serverUrl + serverFileName;
	}

	/**
	 * Downloads file from server. Method considers maxTries and retryDelayMillis.
	 * 
	 * @sideeffect stores lastException. Consumer can retrieve this by getLastException(). 
	 * The exception is deleted by the next subsequent call of this method.
	 * @returns true on success, else false. Also then Exception must be set.
	 */
	public boolean downloadWithRetries(){
		this.lastException = null;
		for( int i=0; i < maxTries; i++ ){
			// Length before this try, so text appended by a failed read can be cut off while
			// earlier content is kept.
			int contentLength = content.length();
			try{
				download();
				return true;
			}catch( Exception e ){
				content.setLength(contentLength);
				lastException = e;
				String info = (i < maxTries-1)? " Sleeping " + retryDelayMillis + " msces before next retry": "";
				Log.e(TAG, "FileDownloader failed. Retry " + i + " (of " + (maxTries-1) + ")." + info, e);
				// A failed file download may leave a partial file, which is removed before the
				// next try.
				if( localFileName != null )
					new File(this.targetDirectory, localFileName).delete();
				try{
					// Also runs after the final try, so with the defaults of 3 tries and 3000 ms a
					// total failure spends at least 9 seconds sleeping.
					Thread.sleep(retryDelayMillis);
				}catch(Exception e2){
					Log.e(TAG, "Thread.sleep() failed.", e);
				}
			}
		}
		Log.e(TAG, "Downloading server file \"" + serverFileName + "\" failed.");
		return false;
	}

	/**
	 * Returns the text read from the server when no local file name is set.
	 */
	public String getContent(){
		return content.toString();
	}

	private void writeToFile( HttpURLConnection httpConn, String devFileUrl ) throws IOException {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try{
			int bufferIncrement = 1024;
			String filePath = new File(this.targetDirectory, localFileName).getPath();
			outputStream = new FileOutputStream(filePath);
			inputStream = httpConn.getInputStream();
			int bytesRead = -1;
			byte[] buffer = new byte[bufferIncrement];
			// Copies in 1024-byte chunks until read() signals end of stream with -1; each chunk
			// writes only the bytes actually read.
			while( (bytesRead = inputStream.read(buffer, 0, bufferIncrement)) != -1 ){
				outputStream.write(buffer, 0, bytesRead);
			}
		}finally{
			if( inputStream != null ) try { inputStream.close(); } catch( Exception e ){ }
			if( outputStream != null ) try { outputStream.close(); } catch( Exception e ){ }
		}
		if( AppUtils.isDeveloperMode() ){
			Log.i(TAG, "Develop mode: File \"" + localFileName + "\" successfully downloaded from " + devFileUrl);
		}else{
			Log.i(TAG, "File \"" + localFileName + "\" successfully downloaded from server.");
		}
	}

	private void readResponse( HttpURLConnection httpConn, String devFileUrl ) throws IOException {
		InputStream servletInputStream = null;
		try{
			servletInputStream = httpConn.getInputStream();
			// Without an encoding, the platform default charset decodes the body.
			BufferedReader in = this.encoding == null?
				new BufferedReader(new InputStreamReader(servletInputStream)):
				new BufferedReader(new InputStreamReader(servletInputStream, this.encoding));
			String line = null;
			while( (line = in.readLine()) != null ){
				// readLine() drops the original line terminators, so every line, the last
				// included, ends with a single newline.
				this.content.append(line).append('\n');
			}
		}finally{
			if( servletInputStream != null ) try { servletInputStream.close(); } catch( Exception e ){ }
		}
		if( AppUtils.isDeveloperMode() ){
			Log.i(TAG, "Develop mode: \"" + devFileUrl + "\" successfully downloaded.");
		}else{
			Log.i(TAG, "Server file \"" + serverFileName + "\" successfully downloaded.");
		}
	}

}
