/*
 * Starts the app through Tinker with all patch types enabled, giving application logic to AppLike
 * and loading through TinkerLoader.
 */
package com.briretix.student.lib;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * Tinker入口Application，实际的应用逻辑交给AppLike处理
 */
public class App extends TinkerApplication {
    public App() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.briretix.student.lib.AppLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
