/*
 * Installs Tinker with its default components at most once per process, guarded by a static flag.
 */
package com.briretix.student.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * 安装 Tinker (默认的加载/补丁上报与结果服务), 之后 TinkerInstaller.onReceiveUpgradePatch 才能打补丁; 一个进程只安装一次
 */
public class TinkerManager {
    private static boolean isInstalled = false;

    public static void installTinker(ApplicationLike appLike) {
        // Later calls return here without installing again.
        if (isInstalled) {
            return;
        }
        TinkerInstaller.install(appLike);
        isInstalled = true;
    }
}
