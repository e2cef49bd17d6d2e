package com.welranex.financepay.entity;

/**
 * 查询路况上报记录
 */
public class RequestReportRoadParam extends UploadParam {
}
