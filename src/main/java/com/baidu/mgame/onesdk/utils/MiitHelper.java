package com.baidu.mgame.onesdk.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Asks the device identifier service (MSA) for the OAID; the updater hears it when the device has one.
 */
public class MiitHelper implements IIdentifierListener {
    private final AppIdsUpdater mUpdater;

    public MiitHelper(AppIdsUpdater updater) {
        mUpdater = updater;
    }

    public void getDeviceIds(Context context) {
        // The return code is only logged. OnSupport may come later, or not at all.
        int code = MdidSdkHelper.InitSdk(context, true, this);
        LogUtils.d("MdidSdkHelper.InitSdk: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // The updater hears nothing when the device lacks support, so callers must not wait for
        // it.
        if (isSupport && supplier != null && mUpdater != null) {
            mUpdater.OnIdsAvalid(supplier.getOAID());
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
