/*
 * A callback pair for the result of a runtime permission request, where onDenied carries a list of
 * permission strings.
 */
package com.cyvalor.scroedupro.entity;

import java.util.List;

public interface IPermission {
    /**
     * 动态请求权限成功
     */
    void onGranted();

    /**
     * 动态请求权限失败
     */
    void onDenied(List<String> permissions);
}
