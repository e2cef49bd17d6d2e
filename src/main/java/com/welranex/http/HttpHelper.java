/*
 * Builds multipart and plain HTTP requests on one shared OkHttpClient, sends them asynchronously,
 * and returns results to a caller-supplied HttpCallback through an Android Handler. Each file part
 * is wrapped in a ProgressRequestBody. As OkHttp writes a part, that part's Progress object sums
 * the remaining bytes across every part of the same request and posts the totals, which handleMsg
 * turns into a percentage. MyCallback decrypts successful bodies with DesUtil before posting them;
 * transport failures and non-2xx responses post CODE_FAILED. Every message carries its
 * HttpCallback as obj and its data in a Bundle.
 */
package com.welranex.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welranex.financepay.entity.FeedbackParam;
import com.welranex.financepay.entity.ImgParam;
import com.welranex.financepay.entity.RequestReportRoadParam;
import com.welranex.financepay.entity.SoundParam;
import com.welranex.financepay.entity.UploadParam;
import com.welranex.financepay.entity.VideoParam;
import com.welranex.utils.DesUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传工具类
 * 
 * 
 */
public class HttpHelper {
	/**
	 * Created lazily by getInstance and then reused for every request.
	 */
	private static HttpHelper helper;
	/**
	 * Values of Message.what that handleMsg switches on.
	 */
	private static final int CODE_PROGRESS = 0, CODE_SUCCESS = 1,
			CODE_FAILED = -1;
	public static final String TAG = "HttpHelper";

	private OkHttpClient client;
	// 用于回传信息
	private UploadHandler handler;

	private HttpHelper() {
		client = new OkHttpClient();

		// The handler holds the helper only weakly, so messages still queued do not keep it
		// reachable.
		WeakReference<HttpHelper> reference = new WeakReference<HttpHelper>(
				this);
		this.handler = new UploadHandler(reference);
	}

	private static class UploadHandler extends Handler {

		private WeakReference<HttpHelper> reference;

		public UploadHandler(WeakReference<HttpHelper> reference) {
			this.reference = reference;
		}

		@Override
		public void handleMessage(Message msg) {

			if (reference == null) {
				return;
			}

			HttpHelper helper = reference.get();

			if (helper == null) {
				// HttpHelper 已被回收则不作处理
				return;
			}

			helper.handleMsg(msg);
		}

	}

	private void handleMsg(Message msg) {
		// Every code sets obj to the request's HttpCallback, so this cast holds for all three
		// branches.
		HttpCallback callback = (HttpCallback) msg.obj;
		switch (msg.what) {
		case CODE_PROGRESS:
			Bundle bundle = msg.getData();
			long total = bundle.getLong("length");
			long left = bundle.getLong("left");
			int int_parcentage;
			// left 0 means every byte has been written. Otherwise the integer division rounds the
			// remaining share down, e.g. total 5000 and left 1200 give 1200*100/5000 = 24, so the
			// result is 76.
			if (left == 0l) {
				int_parcentage = 100;
			} else {
				int_parcentage = (int) (100L - left * 100L / total);
			}
			callback.onProgress(total, left, int_parcentage);
            Log.v(TAG, total + "-----" + left + "-----%" + int_parcentage);
			break;
		case CODE_SUCCESS:
			String reback_msg = msg.getData().getString("response");
			Log.d(TAG, "handler:" + reback_msg);
			callback.onSuccess(reback_msg);
			break;
		case CODE_FAILED:
			callback.onFailed();
			Bundle data = msg.getData();
			break;
		default:
			break;
		}
	}

	/**
	 * The first call must come from a thread with a Looper, because the constructor's no-argument
	 * Handler binds to it; all callbacks then run on that thread.
	 */
	public static HttpHelper getInstance() {
		if (helper == null) {
			helper = new HttpHelper();
		}
		return helper;
	}

	/**
	 * Adds the text fields, then the sound file, the video thumbnail and video, and finally each
	 * image under the shared name "Img". Empty strings and missing or empty files are left out.
	 * All file parts share progressSet, so progress reports cover the whole request.
	 */
	public void upload(String url, UploadParam param,
					   final HttpCallback callback) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		// 设置为表单类型
		builder.setType(MultipartBody.FORM);

		// 保存所有进度信息
		Set<Progress> progressSet = new HashSet<Progress>();

		String sendUser = param.getSendUser();
		String content = param.getContent();
		String address = param.getAddress();
		String addressPoint = param.getAddressPoint();
		VideoParam videoParam = param.getVideoParam();
		SoundParam soundParam = param.getSoundParam();
		String tokenId = param.getTokenId();
		List<ImgParam> imgParams = param.getImgParams();

		loadString("sendUser", sendUser, builder);
		loadString("content", content, builder);
		loadString("address", address, builder);
		loadString("tokenId", tokenId, builder);
		loadString("addressPoint", addressPoint, builder);

		if (soundParam != null) {
			String soundSize = soundParam.getSoundSize();
			loadString("soundSize", soundSize, builder);
			loadFile("sc", soundParam.getPath(), builder, callback, progressSet);
		}
		if (videoParam != null) {
			// 视频相关
			String vdSize = videoParam.getVideoSize();
			loadString("videoSize", vdSize, builder);

			loadFile("thumbnail", videoParam.getThumbnailPath(), builder,
					callback, progressSet);
			loadFile("vp", videoParam.getPath(), builder, callback, progressSet);
		}

		// 图片相关
		if (imgParams != null && imgParams.size() != 0) {
			Iterator<ImgParam> it = imgParams.iterator();
			while (it.hasNext()) {
				ImgParam ip = it.next();
				// Null entries in the image list are skipped instead of failing the upload.
				if (ip == null) {
					continue;
				}
				loadFile("Img", ip.getPath(), builder, callback, progressSet);
			}
		}

		MultipartBody body = builder.build();

		Request request = (new Request.Builder()).url(url).post(body).build();
		Call call = client.newCall(request);
		// OkHttp runs the call on its own worker thread; MyCallback only posts the outcome back to
		// the handler.
		call.enqueue(new MyCallback(callback));
	}

	/**
	 * Works like upload, with the feedback text fields and images only.
	 */
	public void feedback(String url, FeedbackParam param,
						 final HttpCallback callback) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		// 设置为表单类型
		builder.setType(MultipartBody.FORM);

		// 保存所有进度信息
		Set<Progress> progressSet = new HashSet<Progress>();

		String time = param.getIdeaTime();
		String idea = param.getIdea();
		String ideaUser = param.getIdeaUser();
		String tokenId = param.getTokenId();
		String ideaType = param.getIdeaType();
		List<ImgParam> imgParams = param.getImgParams();

		loadString("ideaTime", time, builder);
		loadString("idea", idea, builder);
		loadString("ideaUser", ideaUser, builder);
		loadString("tokenId", tokenId, builder);
		loadString("ideaType", ideaType, builder);
		String conCode = param.getConCode();
		// Both branches end in loadString, which drops empty values, so a null or empty conCode
		// sends no conCode part.
		if (TextUtils.isEmpty(conCode)) {
			loadString("conCode", "", builder);
		} else {
			loadString("conCode", conCode, builder);
		}
		// 图片相关
		if (imgParams != null && imgParams.size() != 0) {
			Iterator<ImgParam> it = imgParams.iterator();
			while (it.hasNext()) {
				ImgParam ip = it.next();
				if (ip == null) {
					continue;
				}
				loadFile("Img", ip.getPath(), builder, callback, progressSet);
			}
		}

		Log.d("HTTP", param.toString());
		MultipartBody body = builder.build();

		Request request = (new Request.Builder()).url(url).post(body).build();
		Call call = client.newCall(request);
		call.enqueue(new MyCallback(callback));
	}

	/**
	 * A null or empty value adds no part, so the server sees the field as absent rather than
	 * blank.
	 */
	private void loadString(String name, String value,
			MultipartBody.Builder builder) {

		if (TextUtils.isEmpty(value)) {
			return;
		}

		builder.addFormDataPart(name, value);
	}

	/**
	 * Skips an empty path and any file that is missing or zero-length. This keeps every counted
	 * Progress length above zero.
	 */
	private void loadFile(String name, String path, MultipartBody.Builder builder,
			HttpCallback callback, Set<Progress> progressSet) {
		Log.d(TAG, "上传文件的路径：" + path);
		Progress p;
		File file;

		if (TextUtils.isEmpty(path)) {
			return;
		}
		file = new File(path);

		if (!file.exists() || file.length() == 0) {
			return;
		}
		// left starts equal to length, so a part not yet written counts as fully remaining in the
		// totals.
		p = new Progress(callback, progressSet, file.length(), file.length());

		progressSet.add(p);
		ProgressRequestBody requestBody = new ProgressRequestBody(
				MediaType.parse("application/octet-stream"),
				p, file);

		builder.addFormDataPart(name, file.getName(), requestBody);
	}

	/**
	 * A plain GET with no body, whose response still goes through MyCallback's decryption.
	 */
	public void getUpdate(String url, final HttpCallback callback) {
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		Request request = builder.build();
		Call call = client.newCall(request);
		call.enqueue(new MyCallback(callback));
	}

	/**
	 * Sends only sendUser and tokenId. Errors while building the request, such as an invalid url
	 * or an empty form when both values are blank (OkHttp refuses a multipart body with no parts),
	 * are reported to the callback as CODE_FAILED.
	 */
	public void post(String url, RequestReportRoadParam param,
			final HttpCallback callback) {
		try {
			Request.Builder builder = new Request.Builder();
			builder.url(url);

			MultipartBody.Builder formBody = new MultipartBody.Builder();
			formBody.setType(MultipartBody.FORM);
			String sendUser = param.getSendUser();
			String tokenId = param.getTokenId();

			loadString("sendUser", sendUser, formBody);
			loadString("tokenId", tokenId, formBody);

			builder.post(formBody.build());
			Request request = builder.build();
			Call call = client.newCall(request);
			call.enqueue(new MyCallback(callback));

		} catch (Exception e) {
			Log.e(TAG, "post请求出错：" + e.getMessage());
			e.printStackTrace();
			handler.obtainMessage(CODE_FAILED, callback).sendToTarget();
		}
	}

	// 处理回调
	class MyCallback implements okhttp3.Callback {
		private HttpCallback callback;

		public MyCallback(HttpCallback callback) {
			this.callback = callback;
		}

		private void sendSuccessData(final String result) {
			Message msg = handler.obtainMessage();
			msg.what = CODE_SUCCESS;
			msg.obj = callback;

			Bundle bundle = new Bundle();
			bundle.putString("response", result);
			Log.d(TAG, result);
			msg.setData(bundle);

			msg.sendToTarget();
		}

		private void sendFailedData() {
			Message msg = handler.obtainMessage();
			msg.what = CODE_FAILED;
			msg.obj = callback;

			msg.sendToTarget();
		}

		@Override
		public void onFailure(Call call, IOException e) {
			Log.e(TAG, "onFailure!:" + e.getMessage());
			sendFailedData();
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			// The body can be read only once. onSuccess receives the decrypted text, not the raw
			// body.
			if (response.isSuccessful()) {
				String result = response.body().string();
				// 响应内容经 DES 加密，先解密
				String realRespone = DesUtil.doWork(result, "DES_KEY_PLACEHOLDER", 1);
				Log.d(TAG, "realRespone:" + realRespone);
				sendSuccessData(realRespone);
			} else {
				// The error body is read here only for the log.
				Log.e(TAG, "notSuccess!" + response.message() + "----"
						+ response.body().string());
				sendFailedData();
			}
		}

	}

	/**
	 * One instance per file part; it shares progressSet with the other parts of the same request
	 * so that totals span all files.
	 */
	private class Progress {
		private long length;
		private long left;
		private HttpCallback callback;
		private Set<Progress> progressSet;

		public Progress(HttpCallback callback, Set<Progress> progressSet,
				long length, long left) {
			this.callback = callback;
			this.progressSet = progressSet;
			this.length = length;
			this.left = left;
		}

		public long getLength() {
			return length;
		}

		public void setLength(long length) {
			this.length = length;
		}

		public long getLeft() {
			return left;
		}

		/**
		 * Stores this part's remainder and then posts the sums over all parts. For example, files
		 * of 3000 and 2000 bytes, with 1000 left in the first and the second untouched, post
		 * length 5000 and left 3000, which handleMsg shows as 40%.
		 */
		public void setLeft(long left) {
			this.left = left;

			Message msg = handler.obtainMessage();
			msg.what = CODE_PROGRESS;
			msg.obj = callback;
			Bundle bundle = new Bundle();

			long l = 0, k = 0;

			for (Progress p : progressSet) {
				l += p.getLength();
				k += p.getLeft();
			}

			bundle.putLong("length", l);
			bundle.putLong("left", k);

			msg.setData(bundle);

			msg.sendToTarget();
		}

		public HttpCallback getCallback() {
			return callback;
		}

		public void setCallback(HttpCallback callback) {
			this.callback = callback;
		}
	}

	/**
	 * Streams the file into the request from disk and reports the remaining byte count after each
	 * chunk.
	 */
	class ProgressRequestBody extends RequestBody {
		private MediaType contentType;
		private Progress listener;
		private File file;

		public ProgressRequestBody(MediaType contentType, Progress listener,
				File file) {
			this.contentType = contentType;
			this.listener = listener;
			this.file = file;
		}

		@Override
		public long contentLength() throws IOException {
			return file.length();
		}

		@Override
		public MediaType contentType() {
			return contentType;
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {

			Source source = Okio.source(file);
			try {
				Buffer buffer = new Buffer();
				Long current = contentLength();
				// Each read takes at most 2048 bytes, so a 5000-byte file reports 2952, 904 and
				// then 0 left.
				for (long readSize; (readSize = source.read(buffer, 2048)) != -1;) {
					sink.write(buffer, readSize);
					current -= readSize;
					Log.d("progress", contentLength() + "-------" + current + ":"
							+ (1 - current * 100 / contentLength()));
					listener.setLeft(current);
				}
			} finally {
				// Closing in finally releases the file even when writing to the sink throws.
				source.close();
			}
		}
	}

	/**
	 * Reads a millisecond timestamp from the file name, between the last '/' and ".jpg", keeping
	 * only the part after the first '-' if there is one, and formats it as yyyyMMddHHmmss. The
	 * path argument is appended before ".jpg" only when the full path contains '-'.
	 */
	public String getFileName(String path, File file) {
		String filePath = file.getAbsolutePath();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);

		// 文件名中的时间戳（毫秒）
		String curTime = filePath.substring(filePath.lastIndexOf("/") + 1,
				filePath.indexOf(".jpg"));

		if (curTime.contains("-")) {
			curTime = curTime.split("-")[1];
		}

		String format = sdf.format(new Date(Long.valueOf(curTime)));

		Log.d(TAG, "上传的文件名" + format);
		if (filePath.contains("-")) {
			return format + path + ".jpg";
		}
		return format + ".jpg";
	}

}
