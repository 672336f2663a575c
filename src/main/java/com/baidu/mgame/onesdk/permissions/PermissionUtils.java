/*
 * An empty class in the permissions package with no members.
 */
package com.baidu.mgame.onesdk.permissions;

public class PermissionUtils {
}
