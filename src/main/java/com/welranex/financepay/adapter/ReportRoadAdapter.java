/*
 * Lists road reports in a RecyclerView and picks one of four row layouts from each report's own
 * type value: text only, media only, text plus media, or a voice clip. Media rows turn the
 * report's video path and image URLs into ChooseUploadParam entries and show them in a nested
 * three-column grid; that grid's adapter is created once per row view and refilled on later binds.
 * Voice rows share one MediaPlayer. Tapping a row's label prepares its clip asynchronously, and a
 * PlayHandler then rewrites that row's label with elapsed and total milliseconds every second
 * until completion, a stop tap or a switch to another clip resets it. releaseMediaPlayer frees the
 * player and cancels pending progress updates.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.financepay.entity.ReportRoadResponseInfo;
import com.welranex.utils.SizeUtils;
import com.welranex.view.GridItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReportRoadAdapter extends RecyclerView.Adapter<ReportRoadAdapter.BaseViewHolder> implements MediaPlayer.OnErrorListener {

    private static final String TAG = "report_road";

    /**
     * Rows are bound straight from this list, and progress text is written back into its entries,
     * so the adapter and its owner work on the same objects.
     */
    private List<ReportRoadResponseInfo> infoList;

    private Context context;

    private OnMediaItemClickListener onMediaItemClickListener;

    /**
     * These values have to match what ReportRoadResponseInfo.getType() returns, because
     * getItemViewType passes that value through unchanged.
     */
    public static final int TYPE_ONLY_CONTENT = 0;
    public static final int TYPE_VIDEO_IMG = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_SPEECH = 3;

    public ReportRoadAdapter(Context context, List<ReportRoadResponseInfo> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    /**
     * Only swaps the reference; the caller has to call a notify method for the RecyclerView to
     * rebind.
     */
    public void setInfoList(List<ReportRoadResponseInfo> infoList) {
        this.infoList = infoList;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder = null;
        View view = null;
        // Each view type inflates its own layout with a null parent, and the matching holder then
        // sets the root's size. A type value outside the four constants matches no case, and null
        // is returned.
        switch (viewType) {
            case TYPE_ONLY_CONTENT:
                view = View.inflate(context, R.layout.item_report_road_only_content, null);
                holder = new OnlyContentViewHolder(view);
                break;
            case TYPE_VIDEO_IMG:
                view = View.inflate(context, R.layout.item_report_road_video_img, null);
                holder = new VideoImgViewHolder(view);
                break;
            case TYPE_NORMAL:
                view = View.inflate(context, R.layout.item_report_road_normal, null);
                holder = new NormalViewHolder(view);
                break;
            case TYPE_SPEECH:
                view = View.inflate(context, R.layout.item_report_road_speech, null);
                holder = new SpeechViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Location and date are set for every type because all four layouts contain tv_loc and
        // tv_date, which BaseViewHolder looks up once.
        ReportRoadResponseInfo info = infoList.get(position);
        String address = info.getAddress();
        holder.tv_loc.setText(address);
        String date = info.getSendTime();
        holder.tv_date.setText(date);

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_NORMAL: {
                NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                String content = info.getContent();
                normalViewHolder.tv_content.setText(content);

                // For a report with a video path and two image URLs this yields three entries: the
                // video at index 0, then the images in their list order.
                ArrayList<ChooseUploadParam> chooseParams = getChooseParams(info);

                initItemGallery(normalViewHolder.rv_video_img, chooseParams);

            }
            break;
            case TYPE_VIDEO_IMG:
                VideoImgViewHolder videoImgViewHolder = (VideoImgViewHolder) holder;

                ArrayList<ChooseUploadParam> chooseParams = getChooseParams(info);

                initItemGallery(videoImgViewHolder.rv_video_img, chooseParams);
                break;
            case TYPE_ONLY_CONTENT:
                OnlyContentViewHolder onlyContentViewHolder = (OnlyContentViewHolder) holder;
                String onlyContent = info.getContent();
                onlyContentViewHolder.tv_content.setText(onlyContent);
                break;
            case TYPE_SPEECH:
                SpeechViewHolder speechViewHolder = (SpeechViewHolder) holder;

                // The speech label shows soundContent, which updatePlayingProgress overwrites with
                // progress text or the idle label; the rebind after its notifyDataSetChanged is
                // what makes the progress visible.
                String soundContent = info.getSoundContent();
                speechViewHolder.temp.setText(soundContent);
                break;
        }
    }

    private ArrayList<ChooseUploadParam> getChooseParams(ReportRoadResponseInfo info) {
        // An empty video path together with a null or empty image list gives an empty list. That
        // list still goes to initItemGallery, which empties a reused grid.
        ArrayList<ChooseUploadParam> params = new ArrayList<>();

        String videoPath = info.getVideoPath();

        if (!TextUtils.isEmpty(videoPath)) {
            ChooseUploadParam v = new ChooseUploadParam();
            // 1: video
            v.setType(1);
            v.setPath(videoPath);
            params.add(v);
        }

        List<String> imageUrl = info.getImageUrl();
        if (imageUrl != null && imageUrl.size() != 0) {
            for (String url : imageUrl) {
                ChooseUploadParam i = new ChooseUploadParam();
                // 2: image
                i.setType(2);
                i.setPath(url);
                params.add(i);
            }
        }
        return params;
    }

    private void initItemGallery(RecyclerView rv, ArrayList<ChooseUploadParam> params) {

        // A recycled row keeps its nested RecyclerView and adapter, so only the data is replaced.
        // The decoration is added only on first setup because each addItemDecoration call would
        // stack another spacing.
        ItemGalleryAdapter adapter = (ItemGalleryAdapter) rv.getAdapter();

        if (adapter != null) {
            adapter.setParams(params);
            adapter.notifyDataSetChanged();
        } else {

            rv.setLayoutManager(new GridLayoutManager(context, 3));
            // 20 dp is converted to pixels for the current screen density before being passed as
            // the grid spacing.
            int padding = SizeUtils.dp2px(context, 20);
            rv.addItemDecoration(new GridItemDecoration(padding));
            ItemGalleryAdapter itemGalleryAdapter = new ItemGalleryAdapter(context, params);
            rv.setAdapter(itemGalleryAdapter);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return infoList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public void setOnMediaItemClickListener(OnMediaItemClickListener onMediaItemClickListener) {
        this.onMediaItemClickListener = onMediaItemClickListener;

    }

    /**
     * Base holder for all four row types. Width is read from the default display in each
     * constructor, so every row is as wide as the screen.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_loc;
        public TextView tv_date;
        public View itemView;
        protected int width;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tv_loc = itemView.findViewById(R.id.tv_loc);
            tv_date = itemView.findViewById(R.id.tv_date);

            Point point = new Point();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = wm.getDefaultDisplay();
            defaultDisplay.getSize(point);
            width = point.x;

            // Rows are inflated without a parent and so have no layout params of their own;
            // setting them here gives the RecyclerView an explicit width and a wrapped height.
            setSize(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Builds fresh params on each call, so a later call replaces the earlier size instead of
         * adjusting it.
         */
        protected void setSize(int height) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            itemView.setLayoutParams(params);
        }
    }

    class OnlyContentViewHolder extends BaseViewHolder {

        public TextView tv_content;

        public OnlyContentViewHolder(View itemView) {
            super(itemView);

            tv_content = itemView.findViewById(R.id.tv_content);
            setSize(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    class VideoImgViewHolder extends BaseViewHolder {

        public RecyclerView rv_video_img;

        public VideoImgViewHolder(View itemView) {
            super(itemView);

            rv_video_img = itemView.findViewById(R.id.rv_video_img);
        }
    }

    class NormalViewHolder extends BaseViewHolder {

        public TextView tv_content;
        public RecyclerView rv_video_img;

        public NormalViewHolder(View itemView) {
            super(itemView);

            tv_content = itemView.findViewById(R.id.tv_content);
            rv_video_img = itemView.findViewById(R.id.rv_video_img);
        }
    }

    /**
     * The click listener sits on temp, the label that shows the progress text, so tapping that
     * label toggles playback for this row.
     */
    class SpeechViewHolder extends BaseViewHolder implements View.OnClickListener {

        public TextView temp;

        public SpeechViewHolder(View itemView) {
            super(itemView);
            setSize(ViewGroup.LayoutParams.WRAP_CONTENT);

            temp = itemView.findViewById(R.id.temp);

            temp.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's index as currently laid out, and playSound uses it
            // to look up the report in infoList.
            playSound(getLayoutPosition());
        }
    }

    public interface OnMediaItemClickListener {
        void onGalleryItemClick(int position, List<ChooseUploadParam> list);

        void onSpeechItemClick(String path);
    }

    /**
     * One player, one last path and one handler serve every speech row, so only one clip plays at
     * a time.
     */
    private MediaPlayer mp;
    /**
     * Set only once a clip has been prepared and started, and cleared by releaseMediaPlayer;
     * playSound compares it with the tapped path to detect a stop tap.
     */
    private String lastSoundPath;
    private PlayHandler handler;

    private void playSound(int position) {
        ReportRoadResponseInfo info = infoList.get(position);
        String soundPath = info.getSoundPath();
        if (TextUtils.isEmpty(soundPath)) {
            Log.d(TAG, "要播放的语音路径为空！");
            return;
        }
        if (handler == null) {
            // The handler holds the adapter only weakly, so queued progress messages do not keep
            // the adapter alive. It is created on first use, on the thread that handles the tap.
            WeakReference<ReportRoadAdapter> reference = new WeakReference<>(this);
            handler = new PlayHandler(reference);
        }

        // Clicking the item that is currently playing stops it
        if (soundPath.equals(lastSoundPath) && mp.isPlaying()) {
            mp.stop();
            handler.sendCompleteMsg(position);
        } else {
            // Starting a new clip: a clip that is already playing is stopped, and a reset message
            // sets every row back to the idle label before the new clip is prepared.
            Uri uri = Uri.parse(soundPath);
            try {
                //1.创建mediaplayer
                if (mp == null) {
                    mp = new MediaPlayer();
                } else if (mp.isPlaying()) {
                    mp.stop();
                    handler.sendResetMsg();
                }
                //2.初始化数据源
                mp.reset();
                // reset() on the line above puts the player back in the idle state, the only state
                // in which setDataSource is allowed, so a player reused after a finished or
                // stopped clip can take a new source.
                mp.setDataSource(context, uri);
                //3.准备播放音频
                mp.setOnErrorListener(this);

                // Both listeners are created once and afterwards only get a new path and position,
                // so the player always reports for the most recently tapped row.
                if (preparedListener == null) {
                    preparedListener = new MyPreparedListener(soundPath, position);
                } else {
                    preparedListener.setPath(soundPath);
                    preparedListener.setPosition(position);
                }

                mp.setOnPreparedListener(preparedListener);

                if (completionListener == null) {
                    completionListener = new MyCompletionListener(position);
                } else {
                    completionListener.setPosition(position);
                }

                mp.setOnCompletionListener(completionListener);

                //同步--阻塞  异步--不阻塞
                mp.prepareAsync();
            } catch (Exception e) {
                // When setDataSource or prepareAsync throws, the error is logged and no progress
                // message is sent for this row.
                Log.e(TAG, "播放语音出错---[" + soundPath + "]:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private MyPreparedListener preparedListener;

    class MyPreparedListener implements MediaPlayer.OnPreparedListener {

        private String path;

        public void setPath(String path) {
            this.path = path;
        }

        private int position;

        public MyPreparedListener(String path, int position) {
            this.path = path;
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Because the path is recorded only here, the stop branch in playSound applies only to
            // a clip that has actually started.
            lastSoundPath = path;
            //进行播放
            mp.start();
            //设置当前正在播放的按钮
            handler.sendUpdateMsg(false, position);
        }
    }

    class MyCompletionListener implements MediaPlayer.OnCompletionListener {

        private int position;

        public MyCompletionListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the progress loop and puts this row back to the idle label.
            handler.sendCompleteMsg(position);
        }
    }

    private MyCompletionListener completionListener;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "播放语音出错了：" + what + ":" + extra);
        return false;
    }

    private static class PlayHandler extends Handler {
        public static final int CODE_UPDATE = 1;
        public static final int CODE_COMPLETE = 2;
        public static final int CODE_RESET = 3;
        /**
         * Delay between progress refreshes, in milliseconds.
         */
        public static final long UPDATE_DURATION = 1000;

        private WeakReference<ReportRoadAdapter> reference;

        public PlayHandler(WeakReference<ReportRoadAdapter> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the adapter has been garbage-collected, the message is dropped.
            ReportRoadAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.updatePlayingProgress(msg);
            }
        }

        /**
         * The first update is sent at once when playback starts; each update then schedules the
         * next one UPDATE_DURATION later, which forms a one-second loop.
         */
        public void sendUpdateMsg(boolean delay, int position) {
            Message msg = obtainMessage();
            msg.what = CODE_UPDATE;
            msg.arg1 = position;
            if (delay) {
                sendMessageDelayed(msg, UPDATE_DURATION);
            } else {
                msg.sendToTarget();
            }
        }

        public void sendCompleteMsg(int position) {
            Message msg = obtainMessage();
            msg.what = CODE_COMPLETE;
            msg.arg1 = position;
            msg.sendToTarget();
        }

        public void sendResetMsg() {
            Message msg = obtainMessage();
            msg.what = CODE_RESET;
            msg.sendToTarget();
        }
    }

    /**
     * arg1 carries the row index captured when playback was requested; CODE_RESET does not use it.
     */
    private void updatePlayingProgress(Message msg) {
        int position = msg.arg1;

        switch (msg.what) {
            // Update the progress text of the playing item
            case PlayHandler.CODE_UPDATE:
                // Both values are in milliseconds, so a point 3.5 s into a 12 s clip shows
                // "3500/12000".
                int currentPosition = mp.getCurrentPosition();
                int duration = mp.getDuration();
                String text = currentPosition + "/" + duration;

                infoList.get(position).setSoundContent(text);

                notifyDataSetChanged();

                handler.sendUpdateMsg(true, position);
                break;

            case PlayHandler.CODE_COMPLETE:
                // Removing the pending CODE_UPDATE message ends the one-second loop; without it,
                // the next update would overwrite the idle label with progress text again.
                handler.removeMessages(PlayHandler.CODE_UPDATE);

                infoList.get(position).setSoundContent("点击播放");
                notifyDataSetChanged();
                break;

            case PlayHandler.CODE_RESET:
                handler.removeMessages(PlayHandler.CODE_UPDATE);

                // Reset touches every entry because the message does not carry the index of the
                // row that was playing before the switch.
                for (ReportRoadResponseInfo info : infoList) {
                    info.setSoundContent("点击播放");
                }
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Returns at once when no player exists, so it can be called whether or not anything was ever
     * played.
     */
    public void releaseMediaPlayer() {
        if (mp == null) return;
        if (mp.isPlaying()) {
            mp.pause();
            mp.stop();
        }
        mp.release();
        // Nulling the player and the path makes the next tap build a new MediaPlayer. Cancelling
        // CODE_UPDATE keeps a pending update from reading the player after it is gone.
        mp = null;
        lastSoundPath = null;
        if (handler != null) {
            handler.removeMessages(PlayHandler.CODE_UPDATE);
        }
    }
}
