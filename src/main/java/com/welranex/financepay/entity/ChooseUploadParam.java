package com.welranex.financepay.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择的上传文件
 */
public class ChooseUploadParam implements Parcelable {

    private int type;//0 添加 1 视频 2 图片
    private String path;//文件路径

    public ChooseUploadParam() {
    }

    protected ChooseUploadParam(Parcel in) {
        type = in.readInt();
        path = in.readString();
    }

    public static final Creator<ChooseUploadParam> CREATOR = new Creator<ChooseUploadParam>() {
        @Override
        public ChooseUploadParam createFromParcel(Parcel in) {
            return new ChooseUploadParam(in);
        }

        @Override
        public ChooseUploadParam[] newArray(int size) {
            return new ChooseUploadParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
