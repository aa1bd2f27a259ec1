/*
 * A single static field shared across the process, null until something assigns it.
 */
package com.telririx.lib.utils;

import com.telririx.lib.bean.TencentCloudBean;

/**
 * The Tencent cloud bucket the running app uploads to, loaded from SharedUtils.
 */
public class TencentConfig {
    public static TencentCloudBean tencentCloudBean;
}
