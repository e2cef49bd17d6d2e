/*
 * Records a voice clip from the microphone into a timestamped AMR file in a record folder on
 * external storage, then uploads it with the address extras from the launching intent. One button
 * toggles between two states through the first flag. A tap while idle runs the permission check
 * and then startRecord, which shows the microphone popup and starts the 100 ms updateMicStatus
 * loop. The next tap dismisses the popup and runs stopRecord, which releases the recorder and
 * opens the upload prompt. Confirming calls upload, and UploadListener reads the JSON reply to
 * finish with RESULT_OK, show an error, or force a new login.
 */
package com.lorravo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.entity.SoundParam;
import com.welranex.financepay.entity.UploadParam;
import com.welranex.http.HttpCallback;
import com.welranex.http.HttpHelper;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

import java.io.File;
import java.io.IOException;

public class RecoderActivity extends BaseActivity {
    private static final int REQUEST_AUDIO_RECORD_PERMISSION = 124;
    private final String TAG = "RecoderActivity";

    /**
     * Recording cap passed to setMaxDuration, in milliseconds: 1000*30 is 30 seconds.
     */
    public static final int MAX_LENGTH=1000*30;
    private LinearLayout rl;
    private Button mButton;
    private File out;
    private long startTime;
    private String filePath;
    private long endTime;
    /**
     * True while idle. startRecord sets it false only after the recorder has started, so a failed
     * start leaves the next tap trying to record again; the stop branch sets it back to true.
     */
    private Boolean first = true;
    private RemindDialog dialog;
    private RemindDialog loginDialog;
    private String tokenId = "";
    private String soundPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.recoder_activity);
        setTitle("录音");
        showBackImage(true);
        // Read once here and sent with every upload from this screen.
        tokenId = PreferencesUtils.getInstance(this).get("tokenId");

        rl = (LinearLayout) findViewById(R.id.rl);
        mButton = (Button) findViewById(R.id.button_recoder);

        // This view holds the level icon and the elapsed-time text; mPop shows it in startRecord
        // and dismisses it on the stopping tap.
        final View view = View.inflate(this, R.layout.layout_microphone, null);

        mPop = new PopupWindowFactory(this, view);

        //开始录音
        mImageView = (ImageView) view.findViewById(R.id.iv_recording_icon);
        mTextView = (TextView) view.findViewById(R.id.tv_recording_time);

        audioStatusUpdateListener = new OnAudioStatusUpdateListener() {

            /**
             * 录音中...
             *
             * @param db   当前声音分贝
             * @param time 录音时长
             */
            public void onUpdate(double db, long time) {
                // Maps decibels onto the drawable level: 0 dB gives 3000, 50 dB gives 6000 and 100
                // dB gives 9000.
                mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                mTextView.setText(TimeUtils.long2String(time));
            }


            /**
             * 录音结束，
             * @param filePath 保存路径
             */
            public void onStop(String filePath) {
                // Resets the elapsed-time text to 00:00 once recording ends.
                mTextView.setText(TimeUtils.long2String(0));
            }

        };

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Idle state: recording starts at once if permissions are already held, or later
                // from onRequestPermissionsResult.
                if (first) {
                    Log.d(TAG, "555555555");
                    checkAudioRecordPermission();
                } else {
                    Log.d(TAG, "6666666666");
                    // Recording state: the popup is hidden and the flag reset before stopRecord,
                    // so the button returns to idle even if stopping fails.
                    mPop.dismiss();
                    first = true;
                    mButton.setText("点击录音");
                    stopRecord();


                }
            }
        });

    }

    /**
     * 取消录音
     */
    private void cancelSpeech() {
        try {
            // Returns quietly when no recorder exists; any exception from stop or release is only
            // printed, and the popup and label are left as they were.
            if (mMediaRecorder == null) {
                return;
            }
            mMediaRecorder.stop();
            mMediaRecorder.release();

            mPop.dismiss();
            mButton.setText("按住说话");
            Log.d(TAG, "结束录音");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 检查录取音频权限
     */
    private void checkAudioRecordPermission() {
        //Android6.0请求录音权限
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // Storage write is needed as well as the microphone because startRecord writes to
            // external storage; if either is missing, both are requested.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RecoderActivity.this, new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_AUDIO_RECORD_PERMISSION);
            } else {
                startRecord();
            }
        } else {
            startRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_AUDIO_RECORD_PERMISSION) {
            // Recording starts when the first result is granted, which is the RECORD_AUDIO entry
            // given the order requested above; otherwise a toast asks the user to enable it in
            // settings.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                showToast("需要录音的权限！请在手机设置中开启");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 设置第一次文件的保存路径
     */
    public String getfilePath() {
        // Creates the folder on first use. The returned path ends with a slash, so a file name can
        // be appended directly.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.d(TAG, path);
        return path;
    }

    public String getoutPath() {

        // Requires that startRecord has already assigned out; before that, this throws a
        // NullPointerException.
        return out.getAbsolutePath();
    }

    public interface OnAudioStatusUpdateListener {

        /**
         * @param db   分贝
         * @param time 录音时长
         *             <p>
         *             录音中...
         */

        void onUpdate(double db, long time);


        /**
         * 录音结束，
         *
         * @param filePath 文件路径
         */
        void onStop(String filePath);


    }

    //麦克风
    private ImageView mImageView;
    private TextView mTextView;
    private PopupWindowFactory mPop;

    private MediaRecorder mMediaRecorder;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    private final Handler mHandler = new Handler();
    /**
     * Each run samples the recorder once, and updateMicStatus reposts it, which forms the polling
     * loop.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * Reference amplitude for the decibel formula; with 1, the result is 20·log10 of the raw peak
     * amplitude.
     */
    private int BASE = 1;

    /**
     * Delay in milliseconds between amplitude samples.
     */
    private int SPACE = 100;//间隔取样时间

    private void showUpdate() {
        // The dialog is built once and reused, so every later stop shows the same confirm button
        // calling upload.
        if (dialog == null) {
            dialog = new RemindDialog(this, "是否上传", "确定",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            upload();
                        }
                    });
        }
        dialog.show();
    }

    private void upload() {
        showLoadingDialog(this, "正在上传");
        UploadParam param = new UploadParam();

        // The sender's mobile and the token come from stored preferences; address and addressPoint
        // come from the intent that opened this screen.
        param.setSendUser(PreferencesUtils.getInstance(this).get("uMobile"));
        Intent intentPath = getIntent();
        String address = intentPath.getStringExtra("address");
        String addressPoint = intentPath.getStringExtra("addressPoint");
        param.setAddress(address);
        param.setAddressPoint(addressPoint);
        param.setTokenId(tokenId);
        SoundParam sound = new SoundParam();
        // Uses the file from the latest startRecord; stopRecord clears filePath, so out is the
        // remaining reference to the recording.
        soundPath = getoutPath();
        sound.setPath(soundPath);
        param.setSoundParam(sound);

        HttpHelper.getInstance().upload("https://m.upload-host.example/zpay/mobile/free/addHighwayCondition.htm", param,
                new UploadListener());

    }

    class UploadListener extends HttpCallback {
        @Override
        public void onSuccess(String result) {
            // Parses the body as a JSON object and branches on its code field: the value error is
            // treated as a failure, and any other value counts as success.
            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
            JsonElement code = json.get("code");
            String codeString = code.getAsString();
            if ("error".equals(codeString)) {
                JsonElement message = json.get("message");
                String messageString = message.getAsString();
                // This message means the account is logged in elsewhere: stored preferences,
                // including the token, are wiped and the login dialog is shown.
                if ("重复登录".equals(messageString)) {
                    showLogin("您的账号已在另一台设备登录请重新登录");
                    PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(RecoderActivity.this);
                    preferencesUtils.put("uCode", "");
                    preferencesUtils.clearAll();
                    finalizeLoadingDialog();
                } else {
                    finalizeLoadingDialog();
                    showToast(messageString);
                }

            } else {
                showToast("上传成功");
                finalizeLoadingDialog();
                // Hands the launching intent back with RESULT_OK, so the caller learns the upload
                // finished before this screen closes.
                setResult(RESULT_OK, getIntent());
                finish();
            }

        }

        @Override
        public void onFailed() {
            finalizeLoadingDialog();
            showToast("上传失败");
        }

        @Override
        public void onProgress(long totalSize, long transferSize, int percent) {

        }
    }

    /**
     * ---------------start recoder--------------------
     */
    public void startRecord() {

        // A new recorder is created for each recording. The calls run in the order MediaRecorder
        // requires: source, format, encoder and output file, then prepare and start.
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The file name is the current time as yyyyMMddHHmmss digits plus .amr, inside the
            // record folder.
            filePath = getfilePath() + TimeUtils.getCurrentTime()+".amr";
            out = new File(filePath);
            mMediaRecorder.setOutputFile(out.getAbsolutePath());
            // MediaRecorder stops capturing once this duration is reached.
            mMediaRecorder.setMaxDuration(MAX_LENGTH);

            mMediaRecorder.prepare();
            mMediaRecorder.start();

            Log.d(TAG, "11111111");
            Log.e("fan", "startTime" + startTime);
        } catch (IllegalStateException e) {
            // On failure the recorder is released and nulled, so stopRecord and updateMicStatus
            // treat the screen as not recording, and first stays true.
            if (null != mMediaRecorder) {
                mMediaRecorder.release();
                mMediaRecorder = null;

            }
            return;
        } catch (IOException e) {
            if (null != mMediaRecorder) {
                mMediaRecorder.release();
                mMediaRecorder = null;

            }
            Log.d("CheckAudioPermission", "无法进入录音初始状态");
            return;
        }
        Log.d("第一次文件的长度是", "" + out.length());

        mPop.showAtLocation(rl, Gravity.CENTER, 0, 0);
        mButton.setText("点击结束");
        Log.d(TAG, "2222222");
        // Set just before the first sample, so the elapsed times passed to onUpdate count from
        // here.
        startTime = System.currentTimeMillis();
        Log.d(TAG, "333333333");
        updateMicStatus();
        // Reached only after a successful start, and it switches the button into its stop role.
        first = false;
    }


    /**
     * 停止录音
     */
    public void stopRecord() {
        try {
            if (mMediaRecorder == null) {
                return;
            }

            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example after a very short recording; the catch reports this as too short.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            // Nulling the recorder also ends the polling loop, because updateMicStatus stops
            // reposting when it finds no recorder.
            mMediaRecorder = null;

            // The upload prompt appears only when stop succeeded; the catch path skips it.
            showUpdate();

            //录音结束
            audioStatusUpdateListener.onStop(filePath);
            filePath = "";
        } catch (Exception e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            Toast.makeText(this, "录音时间太短，录音失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Removes any pending sample so the loop cannot run after the activity is gone, then
        // releases a recorder that is still held.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        super.onDestroy();
    }


    /**
     * 更新话筒状态
     */
    private void updateMicStatus() {
        // Runs only while a recorder exists and reschedules itself every SPACE ms; once stopRecord
        // nulls the recorder, the chain ends.
        if (mMediaRecorder != null) {
            // getMaxAmplitude returns the peak since the previous call. For example, a peak of
            // 1000 gives a ratio of 1000 and 20·log10(1000) = 60 dB. Peaks of 0 or 1 skip the
            // update, but the loop still reposts.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            if (ratio > 1) {
                double db = 20 * Math.log10(ratio);
                if (null != audioStatusUpdateListener) {
                    audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
                }
            }
            //相当于定时器，每0.1秒调用一次该方法。
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    private void showLogin(String content) {
        loginDialog = new RemindDialog(this, content, "登录", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecoderActivity.this, LoginActivity.class);
                // The two flags clear the task, so the login screen becomes the only activity and
                // Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        loginDialog.show();
    }

}
