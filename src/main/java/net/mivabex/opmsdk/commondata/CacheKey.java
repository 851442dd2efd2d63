/*
 * Enumerates the names of stored values, covering login token and user profile, privacy and
 * permission prompts, feature permission flags for the vehicle screens, delivery distance and
 * timing settings, app update and download progress, and first-run markers. Only the constants are
 * declared here and nothing in this file reads them, so reordering is safe only if no caller
 * depends on ordinal().
 */
package net.mivabex.opmsdk.commondata;

public enum CacheKey {
    appVersion,
    acceptedPrivacy,//用户是否已经同意隐私协议
    token,
    DEVICE_UUID,
    userName,
    accountName,
    userPhone,
    userImageUrl,
    userProtocol,
    privacyProtocol,
    isStartLocation,//第一次启动获取位置会请求授权(跳转是否请求授权)
    isStartCamera,//第一次启动获取照相会请求授权(跳转是否请求授权)
    locationPermissionHasDenied,
    locationPermissionHasPermanentlyDenied,
    menuType,
    userId,
    orderCode,
    deliveryMinDistance,
    deliveryMaxDistance,
    deliveryStationMinGapTime,
    connectWifiName,
    hasShowSingleVehicleIntro,//第一次进入单车介绍页面
    hasDeliveryOrder,//是否有配送权限
    hasOpenDoor,//是否有开门权限
    hasBatteryCompartment,//是否有电池舱权限
    hasRemoteControl,//是否有遥控权限
    hasVoiceInteraction,//是否有语音交互权限
    hasParkingTrim,//是否有停车调姿权限
    hasTask,
    hasPowerOnAndOff,//是否有开机下电权限
    hasMonitor,//是否有监控权限
    hasLightControl,//是否有灯控权限
    hasTaskRecord,//是否有任务记录权限
    isLoginPage,//是否是登录页
    showTakePhotograph,//是否显示拍照
    apkMD5,
    apkVersion,
    forceUpdate,
    apkUrl,
    isVersionUpdate,
    currentDownSize,
    progressValue,
    dateCenterH5Filter,//数据中心h5选择的赛道编码
    intelligentDrivingManageFilter,//智能驾驶赛道列表选择的赛道编码
    notFirstLaunchAfterInstall,//安装app后首次打开
    hasDeliver,//配送员
    hasVehicle,//车辆管理员
    clickRoofDoor,//判断是否点击操作顶盖
    cabinetLauncher // 判断舱是否开启
}
