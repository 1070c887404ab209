package com.lorlenix.wygamesdk.login.first;

/**
 * 首次登录页模块
 * */
public class FirstLoginModel implements FirstLoginContract.FirstLoginModelContract{

}
