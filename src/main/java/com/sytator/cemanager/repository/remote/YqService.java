/*
 * Declares the app's HTTP API as a Retrofit interface. Retrofit turns each method into a request,
 * and the returned Call sends it only when executed or enqueued, with the reply parsed into a Resp
 * wrapper around the expected entity, list or string. Most methods are GETs that put every
 * argument in the query string. The multipart methods send only the photo as a request part, and
 * their other fields still travel as query parameters. Several methods share one endpoint and
 * differ only in which parameters they send; Retrofit leaves out any @Query value that is null.
 */
package com.sytator.cemanager.repository.remote;

import com.sytator.cemanager.entity.AccessRecord;
import com.sytator.cemanager.entity.DayHealth;
import com.sytator.cemanager.entity.Health;
import com.sytator.cemanager.entity.Manager;
import com.sytator.cemanager.entity.Operator;
import com.sytator.cemanager.entity.Park;
import com.sytator.cemanager.entity.ParkRegion;
import com.sytator.cemanager.entity.RegionStatistics;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.entity.User;
import com.sytator.cemanager.entity.UserHealth;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface YqService {

    /**
     * Both base URLs end in a slash, which Retrofit requires of a base URL. The relative paths
     * below have no leading slash, so they resolve under the zpay segment rather than replacing
     * it.
     */
    String DEV_URL = "http://203.0.113.10:8081/zpay/";
    /**
     * Whichever base URL the Retrofit builder receives decides the target server for every method;
     * the paths are the same for both.
     */
    String PROD_URL = "https://m.prod.example/zpay/";

    /**
     * Like every field in an interface, this is implicitly public static final and shared by all
     * users of the interface; the text is stored as Unicode escapes.
     */
    String ERROR_MSG = "\u8bf7\u6c42\u5931\u8d25";
    /**
     * A second fixed message string, kept separate from ERROR_MSG so callers can show a different
     * text for each kind of failure.
     */
    String NET_ERROR_MSG = "\u7f51\u7edc\u9519\u8bef";

    /**
     * A default page length for the int pageSize parameters of the paged queries; with 10, each
     * call asks the server for at most ten records per page.
     */
    int PAGE_SIZE = 10;


    /**
     * Value for the trafficAuditStatus argument of operatorAgreeOrRefuseAppointment; its Javadoc
     * gives 0 as approval.
     */
    String operatorAppointment_trafficAuditStatus_AGREE = "0";

    /**
     * The refusal counterpart of the constant above; the endpoint takes these codes as strings, so
     * they are declared as String rather than int.
     */
    String operatorAppointment_trafficAuditStatus_REFUSE = "1";






    // query

    @GET("yq/user/queryUserByUcode.htm")
    Call<Resp<User>> userByUserCode(@Query("uCode") String iCode);

    /**
     * 查寻子女列表
     */
    @GET("yq/user/queryListByParentCode.htm")
    Call<Resp<List<User>>> userListChild(@Query("parentCode") String parentCode);

    /**
     * 查询用户车牌号
     */
    @GET("yq/user/queryCarNoByUcode.htm")
    Call<Resp<String>> userCarNoByUserCode(@Query("uCode") String uCode);

    /**
     * 根据名称搜索用户列表
     */
    @GET("yq/user/queryUserbyName.htm")
    Call<Resp<List<User>>> userListUserBySearchKey(@Query("userName") String userName);

    /**
     * 用户通行记录分页（带搜索）
     */
    @GET("yq/trafficRecord/queryPageTrafficByUcode.htm")
    Call<Resp<List<AccessRecord>>> sharePageAccessRecordByUserCode(@Query("uCode") String uCode, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);

    /**
     * 单位通行记录分页
     */
    @GET("yq/trafficRecord/queryPageTrafficByPcode.htm")
    Call<Resp<List<AccessRecord>>> sharePageAccessRecordByParkCode(@Query("pCode") String parkCode, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);

    /**
     * 用户通行申请（定时预约）
     */
    @GET("yq/trafficRecord/addTraffic.htm")
    Call<Resp<String>> userAddAppointment(@Query("uCode") String uCode, @Query("beginParkCode") String beginParkCode,
                                          @Query("endParkCode") String endParkCode, @Query("trafficCarNo") String trafficCarNo);

    /**
     * 用户通行申请(及时预约)
     */
    @GET("yq/trafficRecord/addTraffic.htm")
    Call<Resp<String>> userAddAppointment(@Query("uCode") String uCode, @Query("appointmentTime") String appointmentTime, @Query("personId") String personId);

    /**
     * 用户取消通行申请
     */
    @GET("yq/trafficRecord/updateTrafficByTcode.htm")
    Call<Resp<String>> userCancelAppointment(@Query("tCode") String tCode, @Query("isEnd") String isEnd);

    /**
     * 通过地区编码查询单位列表
     */

    @GET("yq/park/queryParkByAcode.htm")
    Call<Resp<List<Park>>> listParkByAreaCode(@Query("aCode") String code);

    /**
     * 新增用户
     */
    @Multipart
    @POST("yq/user/addUser.htm")
    Call<Resp<String>> userAdd(@Query("uCode") String uCode, @Query("userName") String userName, @Query("userMobile") String uMobile,
                               @Query("userIdNumber") String userIdNumber, @Query("userPermanentAddress") String userPermanentAddress,
                               @Query("userPermanentParkCode") String parkPermanentParkCode, @Query("userWorkAddress") String userWorkAddress,
                               @Part("photoImg") RequestBody requestBody
                               );

    /**
     * 添加子女
     */

    @Multipart
    @POST("yq/user/addUser.htm")
    Call<Resp<String>> userAddChild(@Query("parentCode") String parentCode, @Query("userName") String userName,
                                    @Query("userIdNumber") String userIdNumber,
                                    @Part("photoImg") RequestBody requestBody,@Query("macAddress")String mac);

    /**
     * 修改子女
     */
    @Multipart
    @POST("yq/user/updateUser.htm")
    Call<Resp<String>> userUpdateChild(@Query("userCode") String userCode, @Query("userName") String userName, @Query("userIdNumber") String userIdNumber,
                                       @Query("userWorkParkCode") String userWorkParkCode,@Part("photoImg") RequestBody requestBody,@Query("personId")String personId,@Query("macAddress")String macAddress);


    /**
     * 修改信息
     */

    @Multipart
    @POST("yq/user/updateUser.htm")
    Call<Resp<String>> userEdit(@Query("userCode") String userCode, @Query("userName") String userName, @Query("userMobile") String userMobile,
                                @Query("userIdNumber") String userIdNumber, @Query("userPermanentAddress") String userPermanentAddress, @Query("userPermanentParkCode") String userPermanentParkCode,
                                @Query("userWorkAddress") String userWorkAddress, @Query("userWorkParkCode") String userWorkParkCode,@Part("photoImg") RequestBody requestBody,@Query("personId")String personId);


    // 健康信息
    @GET("yq/healthyInfo/queryHealthyByUcode.htm")
    Call<Resp<Health>> userHealth(@Query("uCode") String uCode);

    /**
     * Paged health history for one user. The ints are written into the URL as text, for example
     * uCode, pageNumber=2 and pageSize=PAGE_SIZE give pageNumber=2&pageSize=10; whether pages
     * count from zero or one is up to the server.
     */
    @GET("yq/healthyInfo/queryPageHealthyByUcode.htm")
    Call<Resp<List<Health>>> sharePageHealthByUserCode(@Query("uCode") String uCode, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);

    /**
     * The month string is sent exactly as given. Nothing here formats or checks it, so callers
     * must build the month text the server expects, which the parameter name suggests is year then
     * month.
     */
    @GET("yq/healthyInfo/queryHealthyByMonth.htm")
    Call<Resp<List<DayHealth>>> userQueryHealthByMonth(@Query("uCode") String uCode, @Query("month") String yyyyMM);


    /**
     * A write that uses GET, so all four answers appear in the request URL. Each is a String, and
     * a null one is left out of the query rather than sent empty.
     */
    @GET("yq/healthyInfo/addHealthy.htm")
    Call<Resp<String>> userAddHealth(@Query("uCode") String uCode, @Query("healthyTemperatureState") String healthyTemperatureState, @Query("isLeaveLocally") String isLeaveLocally, @Query("isContactPatient") String isContactPatient);


    /**
     * 管理部门
     */
    @GET("yq/parkUser/queryParkUserByUcode.htm")
    Call<Resp<Manager>> managerByUserCode(@Query("uCode") String uCode);

    /**
     * managerAdd and managerEdit take the same eight parameters in the same order and differ only
     * in path. Calling the wrong one turns a create into an update or the reverse, and the
     * compiler cannot catch a swap of two adjacent String arguments.
     */
    @GET("yq/parkUser/perfectInfo.htm")
    Call<Resp<String>> managerAdd(@Query("parkUserCode") String parkUserCode, @Query("parkUserName") String parkUserName, @Query("provinceCode") String provinceCode,
                                  @Query("cityCode") String cityCode, @Query("areaCode") String areaCode, @Query("parkAddress") String parkAddress,
                                  @Query("parkName") String parkName, @Query("parkTel") String parkTel);

    /**
     * Sends the same fields as managerAdd to the update endpoint; parkUserCode picks which record
     * changes.
     */
    @GET("yq/parkUser/updateParkUser.htm")
    Call<Resp<String>> managerEdit(@Query("parkUserCode") String parkUserCode, @Query("parkUserName") String parkUserName, @Query("provinceCode") String provinceCode,
                                   @Query("cityCode") String cityCode, @Query("areaCode") String areaCode, @Query("parkAddress") String parkAddress,
                                   @Query("parkName") String parkName, @Query("parkTel") String parkTel);


    /**
     * Returns a list of RegionStatistics for one park code and day; the date text is passed
     * through unchanged, as with the month query above.
     */
    @GET("yq/statistics/queryParkAndParkAreaDayStatisticsByParkCode.htm")
    Call<Resp<List<RegionStatistics>>> managerListRegionStatisticsByParkCodeAndDate(@Query("parkCode") String parkCode, @Query("date") String yyyyMMdd);


    /**
     * 园区相关
     */

    @GET("yq/park/queryParkByPcode.htm")
    Call<Resp<Park>> shareQueryParkByParkCode(@Query("pCode") String pCode);

    /**
     * 管理部门添加园区区域
     */
    @GET("yq/parkArea/addParkArea.htm")
    Call<Resp<String>> managerAddParkRegion(@Query("parkCode") String parkCode, @Query("parkAreaName") String parkAreaName,
                                            @Query("parkAreaAddress") String parkAreaAddress, @Query("parkAreaChargePerson") String parkAreaChargePerson,
                                            @Query("parkAreaMobile") String parkAreaMobile);

    /**
     * 查询园区下的园区区域
     */
    @GET("yq/parkArea/queryParkAreaByParkCode.htm")
    Call<Resp<List<ParkRegion>>> listParkRegionByParkCode(@Query("parkCode") String parkCode);


    /**
     * 管理部门添加工作人员
     */
    @GET("yq/parkAreaUser/addParkAreaUser.htm")
    Call<Resp<String>> managerAddOperator(@Query("parkAreaCode") String parkAreaCode, @Query("parkAreaUserName") String parkAreaUserName, @Query("parkAreaUserIdNumber") String devIdNumber,
                                          @Query("parkAreaUserMobile") String parkAreaUserMobile, @Query("parkAreaUserPwd") String password, @Query("parkAreaUserAccountState") String parkAreaUserAccountState);


    /**
     * 管理部门编辑工作人员
     */
    @GET("yq/parkAreaUser/updateParkAreaUser.htm")
    Call<Resp<String>> managerEditOperator(@Query("parkAreaUserCode") String parkAreaUserCode, @Query("parkAreaUserName") String parkAreaUserName
            , @Query("parkAreaUserIdNumber") String devIdNumber, @Query("parkAreaUserAccountState") String parkAreaUserAccountState);


    /**
     * 根据园区区域编码查询工作人员
     */
    @GET("yq/parkAreaUser/queryParkAreaUserByParkAreaCode.htm")
    Call<Resp<List<Operator>>> listOperatorByParkRegionCode(@Query("parkAreaCode") String parkAreaCode);

    /**
     * Takes the same parkAreaCode as listOperatorByParkRegionCode but calls a different endpoint;
     * any filtering of the returned operators happens on the server, not in this method.
     */
    @GET("yq/parkAreaUser/queryWorkingParkAreaUser.htm")
    Call<Resp<List<Operator>>> listOperatorByParkRegionCodeAndWorkStateIsZero(@Query("parkAreaCode") String parkAreaCode);

    /**
     * 根据工作人员查询统计信息
     */
    @GET("yq/statistics/queryOwnDayStatisticsByParkAreaUserCode.htm")
    Call<Resp<RegionStatistics>> operatorQueryStatisticsByUserCode(@Query("parkAreaUserCode") String parkAreaUserCode, @Query("date") String yyyyMMdd);


    /**
     * 根据邀约我的请求同意或拒绝
     *
     * @param trafficAuditStatus----审核状态，0审核通过/1拒绝（写0或1）
     */
    @GET("yq/trafficRecord/updateTrafficByTcode.htm")
    Call<Resp<String>> operatorAgreeOrRefuseAppointment(@Query("tCode") String tCode, @Query("isEnd") String isEnd
            , @Query("trafficAuditStatus") String trafficAuditStatus, @Query("trafficRejectionReason") String trafficRejectionReason
            , @Query("parkAreaUserCode") String parkAreaUserCode);


    /**
     * Looks up a single Operator by user code, the same uCode key that userByUserCode and
     * managerByUserCode use, so one user code can be resolved against each role's endpoint.
     */
    @GET("yq/parkAreaUser/queryParkAreaUserByUcode.htm")
    Call<Resp<Operator>> operatorByUserCode(@Query("uCode") String uCode);

    /**
     * 根据园区人员申请人员的信息
     */
    @GET("yq/trafficRecord/queryTrafficAndUserAndHealthyByTcode.htm")
    Call<Resp<UserHealth>> operatorUserHealth(@Query("tCode") String tCode);


    @FormUrlEncoded
    @POST("yq/parkAreaUser/updatePwd.htm")
    Call<Resp<String>> operatorUpdatePassword(@Field("parkAreaUserMobile") String parkAreaUserMobile, @Field("oldParkAreaUserPwd") String oldParkAreaUserPwd,
                                              @Field("newParkAreaUserPwd") String newParkAreaUserPwd);

    /**
     * 操纵人员修改工作状态
     */

    @GET("yq/parkAreaUser/updateParkAreaUserWorkState.htm")
    Call<Resp<String>> operatorUpdateWorkState(@Query("parkAreaUserCode") String parkAreaUserCode,
                                               @Query("parkAreaUserWorkState") String parkAreaUserWorkState);


}
