package com.ld.sport.http.core;

import com.ld.sport.http.bean.ShareQrCodeBean;

import java.util.List;

/**
 * Envelope of every backend answer: code (200 = success), message, errorMessage and data, plus
 * the extra top-level fields some answers carry (share domains and icons, the draw result).
 */
public class BaseResponse<T> {
    public int code;
    public String message;
    /** Extra refusal detail, e.g. the adjusted amount of a 530 refusal. */
    public String errorMessage;
    public T data;
    /** ";"-separated share hosts. */
    public String promoteDomains;
    public List<ShareQrCodeBean> shareIconList;
    /** Draw result: won prize id, tip ("1"/"2" = win) and remark. */
    public String id;
    public String tip;
    public String remark;
}
