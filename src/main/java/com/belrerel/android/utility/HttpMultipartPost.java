/*
 * Uploads one file to ApplicationConstants.UPLOAD_URL in a single multipart POST. The file bytes
 * go in the body as the part chunkPart, while FileDetails values and two fixed IDs travel as
 * request headers. The reply body is read fully as UTF-8 and returned as text. Failures do not
 * throw; they return the exception's class name, or "error" when the catch-all handler is reached.
 */
package com.belrerel.android.utility;

import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class is used to upload a file to the server.
 * 
 */
public class HttpMultipartPost {
	

	/**
	 * Header names the server receives; CHUNK_PART is used both as the multipart part name and as
	 * a header name.
	 */
	private static final String USERNAME = "Username";
	private static final String PASSWORD = "Password";
	private static final String COMPANY_ID = "CompanyId";
	private static final String FILEPATH = "Filepath";
	private static final String FILENAME = "Filename";
	private static final String CHUNK_NUMBER = "ChunkNumber";
	private static final String CHUNK_TOTAL = "ChunkTotal";
	private static final String CHUNK_SIZE = "ChunkSize";
	private static final String CHUNK_OFFSET = "ChunkOffset";
	private static final String FILEHASH = "Filehash";
	private static final String FILE_FORMAT = "Fileformat";
	private static final String CRC32 = "Crc32";
	private static final String DURATION = "Duration";
	private static final String APP_VERSION = "appversion";
	private static final String CHUNK_PART = "chunkPart";
	private static final String WORKTYPE_ID = "WorkTypeId";
	private static final String NOTES = "memo-notes";
	private static final String OTHERS ="memo-other";
	private static final String SITE = "Site";
	
	
	/**
	 * This method uploads the specified file to the server, along with the required
	 * metadata.
	 * @param fileToUpload File that is to be sent to the server.
	 * @param fileDetails Metadata related to this file.
	 * @return Server's response, or the exception class name if the upload failed
	 */
	public String executeMultipartPost(File fileToUpload, FileDetails fileDetails) {

		// Stays "error" only when the final catch-all swallows an exception before a response is
		// read.
		String uploadResponse = "error";
		try {
			HttpParams myParams = new BasicHttpParams();
			// The connect timeout bounds opening the connection, and the socket timeout bounds
			// each wait for data; exceeding either ends in one of the handlers below.
			HttpConnectionParams.setConnectionTimeout(myParams, ApplicationConstants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(myParams, ApplicationConstants.SO_TIMEOUT);
			HttpClient mHttpClient = HttpUtil
					.createHttpClient(myParams);

			HttpPost mHttpPost = new HttpPost(ApplicationConstants.UPLOAD_URL);

			FileBody bin = new FileBody(fileToUpload, "audio/wav");

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			reqEntity.addPart(CHUNK_PART, bin);
			// setHeader replaces any existing Username header. The calls after it use addHeader,
			// which appends, and each of them adds a different name.
			mHttpPost.setHeader(USERNAME, fileDetails.getUsername());
			mHttpPost.addHeader(PASSWORD, fileDetails.getPassword());
			// CompanyId here and WorkTypeId below are fixed at "1" rather than taken from
			// fileDetails.
			mHttpPost.addHeader(COMPANY_ID, "1");
			mHttpPost.addHeader(FILEPATH, fileDetails.getFilePath());
			mHttpPost.addHeader(FILENAME, fileDetails.getFileName());
			// Appending an empty string turns the numeric fields into decimal text; for example,
			// chunk 3 of 10 gives ChunkNumber "3" and ChunkTotal "10".
			mHttpPost.addHeader(CHUNK_NUMBER, fileDetails.getChunkNumber() + "");
			mHttpPost.addHeader(CHUNK_TOTAL, fileDetails.getChunkTotal() + "");
			mHttpPost.addHeader(CHUNK_SIZE, fileDetails.getChunkSize() + "");
			mHttpPost.addHeader(CHUNK_OFFSET, fileDetails.getChunkOffSet() + "");
			mHttpPost.addHeader(FILEHASH, fileDetails.getFileHash());
			mHttpPost.addHeader(FILE_FORMAT, fileDetails.getFileFormat());
			// String concatenation turns a null crc32 into the text "null" instead of passing
			// null.
			mHttpPost.addHeader(CRC32, fileDetails.getCrc32() + "");
			mHttpPost.addHeader(DURATION, fileDetails.getDuration() + "");
			mHttpPost.addHeader(APP_VERSION, fileDetails.getAppVersion());
			// This header carries only the text of bin.toString(); the file content travels in the
			// entity set below.
			mHttpPost.addHeader(CHUNK_PART, bin.toString());
			mHttpPost.addHeader(WORKTYPE_ID,"1");
			mHttpPost.addHeader(NOTES, fileDetails.getNotes());
			mHttpPost.addHeader(OTHERS, fileDetails.getOthers());
			mHttpPost.addHeader(SITE, fileDetails.getSite());

			mHttpPost.setEntity(reqEntity);

			HttpResponse response = mHttpClient.execute(mHttpPost);

			// readLine strips line breaks, so a reply whose two lines are OK and saved is returned
			// as OKsaved.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));

			String sResponse;
			StringBuilder s = new StringBuilder();

			while ((sResponse = reader.readLine()) != null) {
				s.append(sResponse);
			}

			uploadResponse = s.toString();
			
			reader.close();
		} catch (ClientProtocolException e) {
			// ClientProtocolException, NoHttpResponseException and ConnectTimeoutException are
			// subclasses of IOException, so they must be caught before it or Java rejects those
			// handlers as unreachable. Each handler logs the trace and returns the class name.
			e.printStackTrace();
			uploadResponse = e.getClass().getName();
		} catch (NoHttpResponseException e) {
			e.printStackTrace();
			uploadResponse = e.getClass().getName();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			uploadResponse = e.getClass().getName();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			uploadResponse = e.getClass().getName();
		} catch (IOException e) {
			e.printStackTrace();
			uploadResponse = e.getClass().getName();
		} catch (Exception e) {
		}
		// Returns the reply body, an exception class name such as
		// org.apache.http.conn.ConnectTimeoutException, or "error".
		return uploadResponse;
	}
}
