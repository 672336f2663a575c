// Stand-in for MSA's device identifier library loader (com.bun.miitmdid.core.JLibrary).
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
        System.out.println("[msa] init entry for " + context.getPackageName());
    }
}
