package com.example.ad_lib.sdk.bean

/**
 * 自定义广告配置数据类
 * 包含广告的描述、标题、应用图标URL、应用名称、背景URL、横幅URL、深度链接、包名、隐私URL、评分、视频URL、权重以及最小和最大内存要求
 */
data class CustomAdConfig(
    // 广告描述
    var adDescription: String,

    // 广告标题
    var adTitle: String,

    // 应用图标URL
    var appIconUrl: String,

    // 应用名称
    var appName: String,

    // 背景URL
    var backgroundUrl: String,

    // 横幅URL
    var bannerUrl: String,

    // 深度链接
    var deepLink: String,

    // 包名
    var packName: String,

    // 隐私协议URL
    var privacyUrl: String,

    // 应用评分
    var rating: Float,

    // 视频URL
    var videoUrl: String,

    // 广告权重
    var weight: Double,

    // 最小RAM要求
    var minRam: Double,

    // 最大RAM要求
    var maxRam: Double
)
