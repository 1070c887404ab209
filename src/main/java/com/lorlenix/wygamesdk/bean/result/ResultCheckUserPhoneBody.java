package com.lorlenix.wygamesdk.bean.result;

/**
 * Content type of RetrofitUtils.checkUserPhone, which sends no request; nothing reads a field yet.
 */
public class ResultCheckUserPhoneBody {
}
