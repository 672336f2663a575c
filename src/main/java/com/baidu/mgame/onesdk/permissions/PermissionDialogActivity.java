/*
 * An Activity that also serves as a view click listener; its click handler has no effect.
 */
package com.baidu.mgame.onesdk.permissions;

import android.app.Activity;
import android.view.View;

public class PermissionDialogActivity extends Activity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
