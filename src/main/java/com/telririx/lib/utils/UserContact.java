/*
 * Static fields holding the process's session state in memory. They start as null or 0 and are
 * lost when the process ends, unlike the values in SharedUtils.
 */
package com.telririx.lib.utils;

import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.ProjectBean;
import com.telririx.lib.bean.UserBean;

import java.util.List;

/**
 * What the running app knows of its user, its project and the lists it has loaded.
 */
public class UserContact {
    public static UserBean userBean;
    public static ProjectBean projectBean;
    public static List<String> listStrategys;
    public static List<AreaBean> listProvinces;
    public static List<AreaBean> listCitys;
    public static List<AreaBean> listAreas;
    public static String appVer;
    public static int verCode;
    /** The code of the last WeChat login reply, and its error code. */
    public static String wxCode;
    public static int wxErrCode;
}
