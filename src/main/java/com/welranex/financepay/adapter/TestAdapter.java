/*
 * Feeds a RecyclerView with a header row followed by message cards built from a list of Message
 * objects. getItemViewType maps each position either to a header type from sHeaderTypes or to one
 * of five card types, chosen by the message's info type. onCreateViewHolder then inflates the
 * matching layout and holder, and onBindViewHolder parses the message's JSON detail with Gson into
 * Recharge or CardInfo to fill the card. Rows after the header read datas at position minus one.
 * Clicks go out through three listener interfaces that the owner sets, and two screens are started
 * directly from mContext.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.financepay.activity.StationActivity;
import com.welranex.financepay.entity.CardInfo;
import com.welranex.financepay.entity.Message;
import com.welranex.financepay.entity.Recharge;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.SizeUtils;
import com.welranex.utils.ToastUtils;
import com.welranex.view.RippleDrawable;

import java.util.ArrayList;
import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Message rows shown after the header. Row position p reads datas.get(p - 1). The constructor
     * and setDatas store the caller's list reference itself, so later changes to that list show up
     * here.
     */
    private List<Message> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Read only by appointment cards in the out state. Empty or "Y" hides the navigation bar, and
     * any other value offers the return and repeat booking buttons.
     */
    private String tripOpenFlag = "";
    /**
     * View type 0 is the header, and onCreateViewHolder builds a VHolder for it from mHeaderViews.
     * sHeaderTypes must hold 0 at the header's index for the header row to get this type.
     */
    public static final  int HEADER_ONE        = 0;
    /**
     * Message card types chosen from the info type: 1 for recharge, 2 for enter, 3 for out, 5 for
     * wait, and 4 for any other value.
     */
    private static final int TYPE1=1;
    private static final int TYPE2=2;
    private static final int TYPE3=3;
    private static final int TYPE4=4;
    private static final int TYPE5=5;
    /**
     * Stays -1 until setDrawright runs. Only the value 1 is tested, and it switches the header's
     * payment label and which ripple runs.
     */
    private int drawright=-1;
    /**
     * Its size is the header count. It decides where message rows begin and how many extra rows
     * getItemCount adds.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    /**
     * Header view type for each header position, indexed the same way as mHeaderViews.
     */
    private List<Integer>   sHeaderTypes = new ArrayList<>();
    private Context mContext;
    private carmeListener carmeListener=null;
    private IsLogin isLogin=null;
    /**
     * Held by the adapter rather than the holder. Each is built once, on the first header bind
     * that needs it, and later binds only start or stop it.
     */
    private RippleDrawable rippleDrawableleft,rippleDrawableright;
    /**
     * Refreshes every row so the header picks up the new payment label and ripple state.
     */
    public void setDrawright(int i){
        drawright=i;
        notifyDataSetChanged();
    }
    /**
     * Stores the list and context as given. Header views, header types and listeners are supplied
     * later through their setters.
     */
    public TestAdapter(List<Message> data, Context mContext) {
        this.datas=data;
        this.mContext=mContext;
    }
    /**
     * Swaps the list without notifying RecyclerView, so a notify call must follow before the rows
     * redraw.
     */
    public void setDatas(List<Message> datas) {
        this.datas = datas;
    }

    public void setTripOpenFlag(String msg) {
        this.tripOpenFlag = msg;
    }

    /**
     * Positions below the header count are headers. With one header view, only position 0
     * qualifies.
     */
    public boolean isHeader(int pos) {
        return pos < mHeaderViews.size();
    }
    public void setmHeaderViews(ArrayList<View> mHeaderViews) {
        this.mHeaderViews = mHeaderViews;
    }
    public void setsHeaderTypes(List<Integer> sHeaderTypes) {
        this.sHeaderTypes = sHeaderTypes;
    }
    /**
     * Compares the toString text of the info type against fixed words, so a null info type throws
     * here. Example with one header: position 3 reads datas.get(2); if its info type is "wait" the
     * row gets type 5, and a value such as "refund" falls through to type 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return sHeaderTypes.get(position);
        }

        if("recharge".equals(datas.get(position - 1).getInfoType().toString())){
            return TYPE1;
        }else if("enter".equals(datas.get(position - 1).getInfoType().toString())){
            return TYPE2;
        }else  if("out".equals(datas.get(position - 1).getInfoType().toString())){
            return TYPE3;
        }else if("wait".equals(datas.get(position - 1).getInfoType().toString())){
            return TYPE5;
        }else {
            return TYPE4;
        }
    }
    /**
     * 获取Header数量
     *
     * @return
     */
    public int getHeaderCount() {
        return mHeaderViews.size();
    }
    /**
     * Each message type inflates its own layout into a new holder, with the parent passed but
     * attachToRoot false, as RecyclerView expects. A view type outside 0 to 5 returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType==HEADER_ONE){
            // The header holder wraps a view supplied through setmHeaderViews rather than a
            // freshly inflated layout.
            return  new VHolder(getHeaderViewByType(viewType));
        }else if (viewType== TYPE1){
            return new OHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_recharge_station,parent,false));
        }else if (viewType== TYPE2){
            return  new THolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_enter_station,parent,false));
        }else if (viewType== TYPE3){
            return  new TRHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_out_station,parent,false));
        }else if (viewType== TYPE4){
            return new FHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_appiontment,parent,false));
        }else if (viewType== TYPE5){
            return new WHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_wait_station,parent,false));
        }
        return null;
    }
    /**
     * Recomputes the view type to pick a branch. Holders are reused across rows, so each card
     * branch clears its texts before filling them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Message message1;
        switch (viewType) {
            case HEADER_ONE:
                VHolder vHolder=((VHolder)holder);
                // A stored isExistBindCar of "Y" switches the car entry label. Any other stored
                // value, or none, shows the plain car label.
                if("Y".equals(PreferencesUtils.getInstance(mContext).get("isExistBindCar"))){
                    vHolder.t_bind_car.setText(R.string.car_binder);
                }else {
                    vHolder.t_bind_car.setText(R.string.mycar);
                }
                if (drawright==1){
                    vHolder.t_bind_card.setText(R.string.setting_payment);
                }else {
                    vHolder.t_bind_card.setText(R.string.payment);
                }
                // UserCar comes from setUserCar. When it is empty the row asks the user to add a
                // car and the action reads "choose"; otherwise it shows the car text and the
                // action reads "change".
                if (TextUtils.isEmpty(UserCar)){
                    vHolder.tv_account_home.setText("请添加车辆");
                    vHolder.text_usecar.setText("选择");
                }else {
                    vHolder.tv_account_home.setText(UserCar);
                    vHolder.text_usecar.setText("更换");

                }
                // At most one ripple runs at a time. With a bound car, the right one runs only
                // when drawright is 1 and the left one is stopped; without a bound car, the left
                // one runs and the right one is stopped.
                if ("Y".equals(PreferencesUtils.getInstance(mContext).get("isExistBindCar"))){
                    if (drawright==1){
                        if (rippleDrawableright==null){
                            rippleDrawableright = new RippleDrawable(Color.parseColor("#82ccd5"), true);
                            ViewCompat.setBackground(vHolder.root2, rippleDrawableright);
                            // The bounds are a fixed 90 dp square, converted to pixels.
                            rippleDrawableright.setBounds(0, 0, SizeUtils.dp2px(90),SizeUtils.dp2px(90));
                        }
                            rippleDrawableright.startRipple();
                    }
                    else {
                        if (rippleDrawableright!=null&&rippleDrawableright.isRippling()){
                            rippleDrawableright.stopRipple();
                        }
                    }
                    if (rippleDrawableleft!=null&&rippleDrawableleft.isRippling()){
                        rippleDrawableleft.stopRipple();
                    }

                }else {
                    if (rippleDrawableleft==null){
                        rippleDrawableleft = new RippleDrawable(Color.parseColor("#f3e226"), true);
                        ViewCompat.setBackground(vHolder.root, rippleDrawableleft);
                        rippleDrawableleft.setBounds(0, 0, SizeUtils.dp2px(90), SizeUtils.dp2px(90));
                    }
                        rippleDrawableleft.startRipple();
                    if (rippleDrawableright!=null&&rippleDrawableright.isRippling()){
                        rippleDrawableright.stopRipple();
                    }
                }
                break;
            case TYPE1:
                OHolder oHolder=(OHolder) holder;
                // Each message case binds inside a try block that catches the exception. A failed
                // parse or a null field stops binding at that point. Fields set earlier keep their
                // new text, and the rest stay as cleared first.
                try {
                    oHolder.message_recharge.setText("");
                    oHolder.message_recharge_name.setText("");
                    oHolder.recharge_message_time.setText("");
                    // The regex removes every "//" pair from the JSON text before Gson parses it.
                    // For example, a//b becomes ab.
                    String msg1=datas.get(position-1).getDetail().toString().replaceAll("/\\/","");
                    Recharge recharge=new Gson().fromJson(msg1,Recharge.class);
                    // An empty field keeps the cleared text, because TextUtils.isEmpty only skips
                    // the setText call.
                    if (!TextUtils.isEmpty(recharge.getRcTypeStr().toString())){
                        oHolder.message_recharge.setText(recharge.getRcTypeStr().toString());
                    }
                    if (!TextUtils.isEmpty(recharge.getRcRealMoney().toString())){
                        // The amount gets a yen sign in front, so 12.5 shows as ¥12.5.
                        oHolder.message_recharge_name.setText("¥"+recharge.getRcRealMoney().toString());
                    }
                    if (!TextUtils.isEmpty(recharge.getRcDateStr().toString())){
                        oHolder.recharge_message_time.setText(recharge.getRcDateStr().toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case TYPE2:
                THolder tHolder=((THolder) holder);
                tHolder.message_time.setText("");
                tHolder.message_station_name.setText("");
                tHolder.message_station_num.setText("");
                tHolder.message_carnum.setText("");
                tHolder.message_carpathnum.setText("");
                // This is set before the try block, so the scan button still matches the message
                // state when the detail fails to parse. String.valueOf turns a null state into the
                // text "null", which leaves the button visible.
                tHolder.tv_scan_butn.setVisibility("close".equals(String.valueOf(datas.get(position-1).getState())) ? View.GONE : View.VISIBLE);
                try {
                    message1=datas.get(position-1);
                    String msg2=message1.getDetail().toString().replaceAll("/\\/","");
                    CardInfo msg=new Gson().fromJson(msg2, CardInfo.class);
                    tHolder.message_title.setText("车辆进站信息");
                    // Logs the entry time under tag "9". A null entry time throws here, before any
                    // card field is filled.
                    Log.d("9",msg.getEsTime().toString());
                    if (!TextUtils.isEmpty(msg.getEsTime().toString())){
                        tHolder.message_time.setText(msg.getEsTime().toString());
                    }
                    if (!TextUtils.isEmpty(msg.getEnterStationName().toString())){
                        tHolder.message_station_name.setText(msg.getEnterStationName().toString());
                    }
                    tHolder.tv_message_station_name.setText("收费站名称");
                    if (!TextUtils.isEmpty(msg.getEnterStationNo().toString())){
                        tHolder.message_station_num.setText(msg.getEnterStationNo().toString());
                    }
                    tHolder.tv_message_station_num.setText("收费站编号");
                    if (!TextUtils.isEmpty(msg.getCarNo().toString())){
                        tHolder.message_carnum.setText(msg.getCarNo().toString());
                    }
                    tHolder.tv_message_carnum.setText("车牌号");
                    if (!TextUtils.isEmpty(msg.getEsLane().toString())){
                        tHolder.message_carpathnum.setText(msg.getEsLane().toString());
                    }
                    tHolder.tv_carpathnum.setText("车道号");
                    if ("close".equals(datas.get(position-1).getState().toString())){
                       tHolder.tv_scan_butn.setVisibility(View.GONE);
                    }else {
                        tHolder.tv_scan_butn.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The listener captures position - 1, the data index at bind time. Every bind
                // replaces the listener, so the index stays in step with the row each time it is
                // bound.
                tHolder.tv_scan_butn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (carmeListener!=null){
                            carmeListener.carmeClick(view,position-1);
                        }
                    }
                });

                break;
            case TYPE3:
                TRHolder trHolder=(TRHolder) holder;
                trHolder.message_time.setText("");
                trHolder.message_station_name.setText("");
                trHolder.message_station_num.setText("");
                trHolder.message_carnum.setText("");
                trHolder.message_carpathnum.setText("");
                // Out cards never show the scan button. It is hidden here and again at the end of
                // the try block.
                trHolder.tv_scan_butn.setVisibility(View.GONE);
                try {
                    trHolder.message_title.setText("车辆出站信息");
                    message1=datas.get(position-1);
                    String msg3=message1.getDetail().toString().replaceAll("/\\/","");
                    CardInfo msg3m=new Gson().fromJson(msg3, CardInfo.class);
                    // These checks call String.isEmpty directly, so a null field throws and the
                    // rest of the card keeps its cleared text.
                    if (!msg3m.getOutStationTime().isEmpty()){
                        trHolder.message_time.setText(msg3m.getOutStationTime().toString());
                    }
                    if (!msg3m.getOutStationName().isEmpty()){
                        trHolder.message_station_name.setText(msg3m.getOutStationName().toString());
                    }
                    trHolder.tv_message_station_name.setText("收费站名称");
                    // These checks are independent ifs on distinct codes, so at most one of them
                    // matches. An unlisted pay method leaves the label empty.
                    if ("USER_ACCOUNT".equals(msg3m.getPayMethod().toString())){
                        trHolder.message_station_num.setText("余额");
                    }if ("ALIPAY".equals(msg3m.getPayMethod().toString())||"ALIPAYDK".equals(msg3m.getPayMethod().toString())){
                                trHolder.message_station_num.setText("支付宝");
                    }if ("WEIXIN".equals(msg3m.getPayMethod().toString())||"WEIXINGZH".equals(msg3m.getPayMethod().toString())||"WEIXINDK".equals(msg3m.getPayMethod().toString())){
                                trHolder.message_station_num.setText("微信");
                    }
                    if ("XINYONGKA".equals(msg3m.getPayMethod().toString())){
                        trHolder.message_station_num.setText("信用卡");
                    }if ("CARONWERDK".equals(msg3m.getPayMethod().toString())){
                                trHolder.message_station_num.setText("微信车主平台");
                    }
                    if ("MONTH_TICKET".equals(msg3m.getPayMethod().toString())){
                        trHolder.message_station_num.setText("月票");
                    }
                    trHolder.tv_message_station_num.setText("付款方式");
                    if (!msg3m.getCarNo().isEmpty()){
                        trHolder.message_carnum.setText(msg3m.getCarNo().toString());
                    }
                    trHolder.tv_message_carnum.setText("车牌号");
                    if (!msg3m.getFee().isEmpty()){
                        // The fee also gets a yen sign, so a fee of 8 shows as ¥8.
                        trHolder.message_carpathnum.setText("¥"+msg3m.getFee().toString());
                    }
                    trHolder.tv_carpathnum.setText("收费金额");
                    trHolder.tv_scan_butn.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                 break;
            case TYPE4:
                FHolder fHolder=(FHolder) holder;
                fHolder.time.setText("");
                fHolder.enterstation.setText("");
                fHolder.outstation.setText("");
                fHolder.carNo.setText("");
                fHolder.fee.setText("");
                try {
                    String msg4=datas.get(position-1).getDetail().toString().replaceAll("/\\/","");
                    // The appointment state comes from the Message itself and is copied onto the
                    // parsed CardInfo; it is not read from the JSON detail.
                    CardInfo appInfo=new Gson().fromJson(msg4, CardInfo.class);
                    appInfo.setCurrentState(datas.get(position-1).getCurrentState());
                    if (!TextUtils.isEmpty(appInfo.getAppointmentTime().toString())){
                        fHolder.time.setText(appInfo.getAppointmentTime().toString());
                    }
                    if (!TextUtils.isEmpty(appInfo.getEnterStationName().toString())){
                        fHolder.enterstation.setText(appInfo.getEnterStationName().toString());
                    }
                    if (!TextUtils.isEmpty(appInfo.getOutStationName().toString())){
                        fHolder.outstation.setText(appInfo.getOutStationName().toString());
                    }
                    if (!TextUtils.isEmpty(appInfo.getCarNo().toString())){
                        fHolder.carNo.setText(appInfo.getCarNo().toString());
                    }
                    if (!TextUtils.isEmpty(appInfo.getFee().toString())){
                        fHolder.fee.setText("￥"+appInfo.getFee().toString());
                    }
                    // An empty state changes nothing below. The status text and button visibility
                    // stay as an earlier bind of this holder left them.
                    if (!TextUtils.isEmpty(appInfo.getCurrentState())){
                        if ("close".equals(appInfo.getCurrentState())){
                            fHolder.currentState.setText("状态跟踪:"+"已失效");
                            fHolder.navigation.setVisibility(View.GONE);
                            fHolder.tv_roadstate.setVisibility(View.GONE);
                        } else if ("enter".equals(appInfo.getCurrentState())){
                            fHolder.currentState.setText("状态跟踪:"+"已进站");
                            fHolder.navigation.setVisibility(View.VISIBLE);
                            fHolder.tv_roadstate.setVisibility(View.VISIBLE);
                            fHolder.tv_cancel.setText("取消");
                            fHolder.tv_roadstate.setText("扫码出站");
                        } else if("out".equals(appInfo.getCurrentState())){
                            fHolder.currentState.setText("状态跟踪:"+"已出站");
                            // An empty or "Y" trip flag hides the navigation bar but leaves
                            // tv_roadstate's visibility and both button texts untouched. Any other
                            // flag shows the return booking and repeat booking buttons.
                            if (TextUtils.isEmpty(tripOpenFlag)||"Y".equals(tripOpenFlag)){
                                fHolder.navigation.setVisibility(View.GONE);
                            }else {
                                fHolder.navigation.setVisibility(View.VISIBLE);
                                fHolder.tv_roadstate.setVisibility(View.VISIBLE);
                                fHolder.tv_roadstate.setText("返程预约");
                                fHolder.tv_cancel.setText("再次预约");

                            }
                        }else {
                            // Any other non-empty state counts as not yet entered and offers the
                            // navigation and cancel buttons.
                            fHolder.currentState.setText("状态跟踪:"+"未入站");
                            fHolder.navigation.setVisibility(View.VISIBLE);
                            fHolder.tv_roadstate.setVisibility(View.VISIBLE);
                            fHolder.tv_roadstate.setText("导航");
                            fHolder.tv_cancel.setText("取消");
                        }
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
                 break;
            case TYPE5:
                 WHolder wHolder=(WHolder)holder;
                wHolder.time.setText("");
                // The pay listener is cleared first, so a reused holder whose detail fails to
                // parse carries no listener from an earlier row.
                wHolder.message_pay.setOnClickListener(null);
                try {
                    String msg5=datas.get(position-1).getDetail().toString().replaceAll("/\\/","");
                    CardInfo msg5m=new Gson().fromJson(msg5, CardInfo.class);
                    if (!msg5m.getEsTime().isEmpty()){
                        wHolder.time.setText(msg5m.getEsTime().toString());
                    }
                    // The listener captures the parsed CardInfo. It starts PaymentActivity only
                    // when an IsLogin listener is set, passing the getConCode value under the
                    // extra key "test". FLAG_ACTIVITY_NEW_TASK lets the start work from a Context
                    // that is not an Activity.
                    wHolder.message_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isLogin!=null){
                                Intent intent = new Intent(mContext, PaymentActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("test",msg5m.getConCode());
                                mContext.startActivity(intent);
                            }


                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
                default:
                    break;
        }
    }
    /***
     *
     * @return Header数量 + 展示的数据数量
     */
    @Override
    public int getItemCount() {
        // With no header list, only messages count. Otherwise the count is one row per header view
        // plus one per message; for example, 1 header and 4 messages give 5 rows.
        if(mHeaderViews == null) {
            return datas.size();
        }

        return datas.size() + getHeaderCount();
    }
    /**
     * True only when at least one header view exists and the type appears in sHeaderTypes.
     */
    private boolean isHeaderType(int type) {
        return mHeaderViews.size() > 0 && sHeaderTypes.contains(type);
    }

    /**
     * Returns the first header view for any listed header type, so every header type shares that
     * single view. An unlisted type, or an empty header list, gives null.
     */
    private View getHeaderViewByType(int type) {
        if (!isHeaderType(type)) {
            return null;
        }
        return mHeaderViews.get(0);
    }
    /**
     * Receives scan button clicks from enter cards, along with the data index captured at bind
     * time.
     */
    public void setCarmeListener(carmeListener carmeListener) {
        this.carmeListener = carmeListener;
    }

    /**
     * Target for the header entries, the appointment card buttons and the wait card's pay button.
     * While it is null, those clicks do nothing, apart from the pay button's check, which gates
     * only the activity start.
     */
    public void setIsLogin(IsLogin isLogin) {
        this.isLogin = isLogin;
    }
    public interface carmeListener{
        void carmeClick(View view,int pos);
    }
    /**
     * Each method matches one header entry or card action wired in the holders. SetUp and Cancel
     * receive the adapter position minus one, which is the data index when one header row comes
     * first.
     */
    public interface IsLogin{
        void BindCardialog();
        void UseCardialog();
        void Appointment();
        void UseHelp();
        void SpecialService();
        void ModeofPayment();
        void SetUp(View view, int pos );
        void Cancel(View view, int pos );
        void RecommendCoupon();
        void Epidemic();
        void Advice();
    }
    /**
     * Receives the raw adapter position, header rows included, from recharge, enter, out and
     * appointment cards.
     */
    public interface OnItemClickListener{
        void onItemClick(int pos);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
    /**
     * ViewHolder
     */
    public class OHolder extends RecyclerView.ViewHolder {
        TextView message_recharge_name;
        TextView message_recharge;
        TextView recharge_message_time;
        /**
         * Clicks report getAdapterPosition at click time rather than at bind time, so the reported
         * position follows the row.
         */
        public OHolder(View itemView) {
            super(itemView);
            message_recharge_name=(TextView) itemView.findViewById(R.id.message_recharge_name);
            message_recharge=(TextView )itemView.findViewById(R.id.message_recharge);
            recharge_message_time=(TextView) itemView.findViewById(R.id.recharge_message_time);
           itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (onItemClickListener!=null){
                       onItemClickListener.onItemClick(getAdapterPosition());
                       Log.d("Testadapter",""+getAdapterPosition());

                   }
               }
           });
        }
    }
    /**
     * Holder for out cards. It uses the same view ids as THolder, and onBindViewHolder relabels
     * those views for exit data such as pay method and fee.
     */
    public class TRHolder extends RecyclerView.ViewHolder {
        TextView message_time;
        TextView message_title;
        TextView message_station_name;
        TextView tv_message_station_name;
        TextView message_carnum;
        TextView tv_message_carnum;
        TextView message_station_num;
        TextView message_carpathnum;
        TextView tv_message_station_num;
        TextView tv_carpathnum;
        TextView tv_scan_butn;

        public TRHolder(View itemView) {
            super(itemView);
            message_time=(TextView)itemView.findViewById(R.id.message_time);
            message_title=(TextView)itemView.findViewById(R.id.message_title);
            message_station_name=(TextView) itemView.findViewById(R.id.message_station_name);
            tv_message_station_name=(TextView) itemView.findViewById(R.id.tv_message_station_name);
            message_carnum=(TextView) itemView.findViewById(R.id.message_carnum);
            tv_message_carnum=(TextView) itemView.findViewById(R.id.tv_message_carnum);
            message_station_num=(TextView) itemView.findViewById(R.id.message_station_num);
            message_carpathnum=(TextView) itemView.findViewById(R.id.message_carpathnum);
            tv_message_station_num=(TextView) itemView.findViewById(R.id.tv_message_station_num);
            tv_carpathnum=(TextView) itemView.findViewById(R.id.tv_carpathnum);
            tv_scan_butn=(TextView) itemView.findViewById(R.id.tv_scan_butn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        Log.d("Testadapter",""+getAdapterPosition());
                        onItemClickListener.onItemClick(getAdapterPosition());

                    }
                }
            });
        }
    }
    /**
     * Holder for wait cards. The pay button's listener is attached during binding, not here,
     * because it needs the parsed detail.
     */
    public class WHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView message_pay;
        public WHolder(View itemView) {
            super(itemView);
            time=(TextView) itemView.findViewById(R.id.message_time);
            message_pay=(TextView) itemView.findViewById(R.id.message_pay);

        }
    }
    /**
     * Holder for appointment cards. Its two action buttons and the whole card each report a click.
     */
    public class FHolder extends RecyclerView.ViewHolder  {
        TextView time;
        TextView enterstation;
        TextView outstation;
        TextView carNo;
        TextView fee;
        TextView currentState;
        TextView tv_roadstate;
        TextView tv_cancel;
        LinearLayout navigation;
        public FHolder(View itemView) {
            super(itemView);
            time=(TextView) itemView.findViewById(R.id.message_appiontment_time);
            enterstation=(TextView) itemView.findViewById(R.id.message_station_appiontment_name);
            outstation=(TextView) itemView.findViewById(R.id.message_station_appiontment_num);
            carNo=(TextView) itemView.findViewById(R.id.message_appiontment_carnum);
            fee=(TextView) itemView.findViewById(R.id.message_appiontment_num);
            tv_roadstate=(TextView) itemView.findViewById(R.id.tv_roadstate);
            tv_cancel=(TextView) itemView.findViewById(R.id.tv_cancel);
            currentState=(TextView) itemView.findViewById(R.id.currentState);
            navigation = (LinearLayout) itemView.findViewById(R.id.navigation);
            // Both buttons pass getAdapterPosition() - 1 as the data index, while the whole-card
            // click below passes the raw position.
            tv_roadstate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin!=null){
                        isLogin.SetUp(v,getAdapterPosition()-1);
                    }
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin!=null){
                        isLogin.Cancel(v,getAdapterPosition()-1);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        onItemClickListener.onItemClick(getAdapterPosition());
                        Log.d("Testadapter",""+getAdapterPosition());
                    }
                }
            });
        }

    }

    public class THolder extends RecyclerView.ViewHolder {
         TextView message_time;
         TextView message_title;
         TextView message_station_name;
         TextView tv_message_station_name;
         TextView message_carnum;
         TextView tv_message_carnum;
         TextView message_station_num;
         TextView message_carpathnum;
         TextView tv_message_station_num;
         TextView tv_carpathnum;
         TextView tv_scan_butn;
        public THolder(View itemView) {
            super(itemView);
            message_time=(TextView)itemView.findViewById(R.id.message_time);
            message_title=(TextView)itemView.findViewById(R.id.message_title);
            message_station_name=(TextView) itemView.findViewById(R.id.message_station_name);
            tv_message_station_name=(TextView) itemView.findViewById(R.id.tv_message_station_name);
            message_carnum=(TextView) itemView.findViewById(R.id.message_carnum);
            tv_message_carnum=(TextView) itemView.findViewById(R.id.tv_message_carnum);
            message_station_num=(TextView) itemView.findViewById(R.id.message_station_num);
            message_carpathnum=(TextView) itemView.findViewById(R.id.message_carpathnum);
            tv_message_station_num=(TextView) itemView.findViewById(R.id.tv_message_station_num);
            tv_carpathnum=(TextView) itemView.findViewById(R.id.tv_carpathnum);
            tv_scan_butn=(TextView) itemView.findViewById(R.id.tv_scan_butn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        Log.d("Testadapter",""+getAdapterPosition());
                        onItemClickListener.onItemClick(getAdapterPosition());

                    }
                }
            });
        }
    }

    /**
     * Holder for the header. Its constructor wires each entry to one IsLogin method, and isLogin
     * is checked for null at click time, so setIsLogin may run after the header is built.
     */
    public class VHolder extends RecyclerView.ViewHolder {
        TextView text_usecar,tv_account_home, t_bind_card,t_bind_car;
        LinearLayout rl_mycar,ll_use_appointment,rl_bind_card,ll_invoice_manage,ll_use_help,ll_tracking_number;
        RelativeLayout ll_account,root,root2;
        LinearLayout ll_spread_coupon, ll_video_try;
        LinearLayout llEpidemic;
        LinearLayout llAdvice;
        public VHolder(View v) {
            super(v);
            text_usecar=v.findViewById(R.id.text_usecar);
            rl_mycar=v.findViewById(R.id.rl_mycar);
            ll_use_appointment=v.findViewById(R.id.ll_use_appointment);
            rl_bind_card=v.findViewById(R.id.rl_bind_card);
            ll_invoice_manage=v.findViewById(R.id.ll_invoice_manage);
            ll_use_help=v.findViewById(R.id.ll_use_help);
            ll_tracking_number=v.findViewById(R.id.ll_tracking_number);

            tv_account_home = v.findViewById(R.id.tv_account_home);
            t_bind_card = v.findViewById(R.id.t_bind_card);
            t_bind_car = v.findViewById(R.id.t_bind_car);
            ll_account = v.findViewById(R.id.ll_account);
            root=v.findViewById(R.id.root);
            root2=v.findViewById(R.id.root2);
            ll_spread_coupon = v.findViewById(R.id.ll_recommend_coupon);
            ll_video_try = v.findViewById(R.id.ll_video_try);
            llEpidemic = v.findViewById(R.id.llEpidemic);
            llAdvice = v.findViewById(R.id.llAdvice);
            // Only this registration sits in a try block, so a null root from findViewById is
            // skipped silently. The registrations after it have no such guard.
            try {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLogin!=null){
                            isLogin.BindCardialog();
                        }
                    }
                });
            }catch (Exception e){

            }
            rl_bind_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.ModeofPayment();
                    }
                }
            });
            ll_use_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.UseHelp();
                    }
                }
            });
            ll_invoice_manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.SpecialService();
                    }
                }
            });
            ll_tracking_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens StationActivity directly from mContext, without going through isLogin.
                    Intent intent = new Intent(mContext, StationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            ll_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.UseCardialog();
                    }
                }
            });
            ll_use_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.Appointment();
                    }
                }
            });
            ll_spread_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.RecommendCoupon();
                    }
                }
            });
            ll_video_try.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows a short toast and does nothing else.
                    ToastUtils.shortToast(mContext, "视频体验");
                }
            });
            llEpidemic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.Epidemic();
                    }
                }
            });
            llAdvice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin!=null){
                        isLogin.Advice();
                    }
                }
            });
        }
    }
    /**
     * Car text shown in the header row. Empty means no car has been chosen.
     */
    String UserCar="";
    /**
     * Refreshes every row so the header shows the new car text and the matching action label.
     */
    public void setUserCar(String UserCar) {
        this.UserCar=UserCar;
        notifyDataSetChanged();
    }
    /**
     * Returns the same UserCar text that setUserCar stored.
     */
    public String getMoney() {
        return  UserCar;
    }
    /**
     * Clears only mContext and carmeListener; isLogin and onItemClickListener keep their
     * references. Header binding and the station and pay clicks read mContext, so they need it
     * set.
     */
    public void onDestory(){
        if (mContext!=null){
            mContext=null;
        }
        if (carmeListener!=null){
            carmeListener=null;
        }
    }
}
