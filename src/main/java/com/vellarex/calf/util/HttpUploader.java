/*
 * Sends one multipart/form-data POST per call over a new HttpURLConnection. Each text parameter
 * becomes its own part, then the file follows under the field "file" with a type guessed from its
 * extension, then the closing boundary. The reply is read fully as UTF-8, from the error stream
 * when the status is 400 or above. Missing arguments, a missing file or any IOException give "",
 * and an opened connection is disconnected in finally. The call blocks for the whole exchange, so
 * it belongs off the Android main thread.
 */
package com.vellarex.calf.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：以 multipart/form-data POST 文本字段和一个文件，返回服务器的响应正文。
 */
public final class HttpUploader {

	private static final String TAG = "HttpUploader";

	/** 文件部分的字段名 */
	public static final String FILE_FIELD = "file";

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * Milliseconds: 15 s to connect and 30 s for each read wait.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private HttpUploader() {
	}

	/**
	 * 上传文件
	 *
	 * @param params 文本字段，可为 null
	 * @param filePath 本地文件路径
	 * @param url 上传地址
	 * @return 响应正文（服务器返回错误码时是错误正文）；文件不存在或网络出错时返回 ""，
	 *         调用者解析 JSON 失败即按上传失败处理
	 */
	public static String uploadFile(Map<String, String> params, String filePath, String url) {
		if (filePath == null || url == null) {
			Log.e(TAG, "缺少文件路径或地址");
			return "";
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			Log.e(TAG, "文件不存在: " + filePath);
			return "";
		}
		// A fresh random boundary for each request; with the dashes removed it is 32 hex
		// characters, which makes it unlikely to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// Opening the output stream starts the request, so every header has to be set before
			// this line.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// 文本字段
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					sb.append(LINE_END);
					// A null value is sent as an empty part rather than as the text "null".
					sb.append(entry.getValue() == null ? "" : entry.getValue());
					sb.append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			// 文件
			StringBuilder head = new StringBuilder();
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(FILE_FIELD).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: ").append(contentType(file.getName())).append(LINE_END);
			head.append(LINE_END);
			out.write(head.toString().getBytes("UTF-8"));
			// The file is streamed in 8 KB chunks instead of being read whole, and it is closed
			// even if a write fails.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(LINE_END.getBytes("UTF-8"));
			// Closing delimiter: with boundary "ab" the body ends "\r\n--ab--\r\n", where the
			// first CRLF ends the file part.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			Log.i(TAG, "上传返回码: " + code);
			// getErrorStream can be null when the error reply has no body, and that case gives "".
			InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return body == null ? "" : readAll(body);
		} catch (IOException e) {
			Log.e(TAG, "上传失败: " + url, e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读完输入流，按 UTF-8 转成文本 */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 按扩展名猜文件类型 */
	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
