package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 广告数据上报 (AwSDK.adReport); passed on to the game-data reporter as is.
 */
public class AdReportData implements Serializable {
}
