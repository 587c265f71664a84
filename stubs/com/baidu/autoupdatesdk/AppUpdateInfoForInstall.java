package com.baidu.autoupdatesdk;

/**
 * Stand-in for the auto-update SDK (see BDAutoUpdateSDK): an offered update whose package is already downloaded
 * (the app only keeps it; this stand-in offers none).
 */
public class AppUpdateInfoForInstall {
}
