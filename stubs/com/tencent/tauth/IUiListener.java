// Stand-in for the QQ open SDK (not served): the listener type of its calls (the app passes none).
package com.tencent.tauth;

/**
 * Empty here; the QQ SDK's interface declares onComplete, onError and onCancel.
 */
public interface IUiListener {
}
