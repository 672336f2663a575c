/*
 * Gathers facts about the device and installed apps: root status, whether given packages are
 * installed, their version details, build info, hashes, and whether a host resolves to a private
 * address. The shared instance holds no state, so its methods can be called in any order. The
 * tampering scan runs one shell pipeline on a worker thread and reports through a listener; the
 * root check and the scan both go through ShellRunner.
 */
package com.velraria.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class EnvChecker {

    public static final EnvChecker instance = new EnvChecker();

    /**
     * Turns a missing package into null instead of an exception, which the install checks and
     * getPackageDetails use as their "not installed" test.
     */
    public final PackageInfo getPackageInfo(Context context, String name, int flags) {
        PackageInfo info;

        try {
            info = context.getPackageManager().getPackageInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }

        return info;
    }

    /**
     * Resolves the name, which may need a DNS lookup and block, and returns true once any resolved
     * address is private; a name that can't be resolved gives false.
     */
    public final boolean isPrivateHost(String address) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(address);

            for (InetAddress inetAddress : addresses) {
                boolean isPrivate = isPrivateAddress(inetAddress);
                if (isPrivate) {
                    return true;
                }
            }
        } catch (UnknownHostException e) {
            return false;
        }

        return false;
    }

    public final void checkLuckyPatcherAsync(final Context context, final Env.OnFinishListener<List<String>> listener) {
        // A one-thread pool runs the single scan; shutdown still lets the queued task finish, then
        // the thread ends. The listener is called on that worker thread.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(() -> {
            scanLuckyPatcher(listener);
        });
        executor.shutdown();
    }

    public static final void scanLuckyPatcher(Env.OnFinishListener listener) {
        ArrayList results = new ArrayList<String>();

        ShellRunner shellRunner = ShellRunner.instance;
        // Searches the app's mapped code files for Lucky Patcher traces; exit code 0 means a match
        String command = "cat /proc/" + android.os.Process.myPid() + "/maps | tr -s ' ' ' ' | cut -d ' ' -f 6 | grep '^/data/app' | grep -vE \"com.google.android.gms|com.sjsdxz.googleplay\" | sort | uniq | grep -E 'oat|dex|so' | xargs grep -i luckypatcher";
        ShellResult result = shellRunner.execute(new String[]{command});
        // A null result or missing exit code counts as no match, so the listener always gets a
        // list that is empty or holds one entry.
        if (result != null && result.exitCode != null && result.exitCode == 0) {
            results.add("luckypatcher");
        }

        listener.onFinish(results);
    }

    public final boolean isNoxInstalled(Context context) {
        String noxName = "com.bignox.app.store.hd";
        String nox64Name = "com.bignox.app";
        // Either of the two package names being installed is enough for true.
        PackageInfo info = getPackageInfo(context, noxName, 0);
        if (info == null) {
            info = getPackageInfo(context, nox64Name, 0);
        }
        return info != null;
    }

    public final Map<String, Object> getBuildInfo(String model) {
        return MapsKt.mapOf(TuplesKt.to("name", model), TuplesKt.to("release", Build.VERSION.RELEASE));
    }


    public final boolean isRooted() {
        ShellRunner shellRunner = ShellRunner.instance;
        // The fallback check runs only when the first check returns false.
        return shellRunner.checkRoot() ? true : shellRunner.checkRootFallback();
    }

    public final String digest(byte[] bytes, String algorithm) {
        String hashText;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            byte[] array = md.digest();
            // Signum 1 keeps the hash positive. Leading zero bytes are not padded, so the hex text
            // can be shorter than twice the digest length.
            BigInteger bigInt = new BigInteger(1, array);
            hashText = bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }

        return hashText;
    }

    public final boolean isPrivateAddress(InetAddress address) {
        if (address instanceof Inet4Address) {
            byte[] addrArray = ((Inet4Address) address).getAddress();
            int addr = 0;

            for (byte b : addrArray) {
                addr = addr << 8 | b & 0xff;
            }

            int firstOctet = addr >>> 24 & 0xff;

            // 10.0.0.0/8, 172.16.0.0/12, 192.168.0.0/16
            return firstOctet == 10 || firstOctet == 172 && (addr >>> 16 & 0xf0) == 16 || firstOctet == 192 && (addr >>> 16 & 0xff) == 168;
        } else if (address instanceof Inet6Address) {
            byte[] addrArray = ((Inet6Address) address).getAddress();

            // Matches fec0::/10: first byte 0xfe and the top two bits of the second byte set.
            return (addrArray[0] & 0xff) == 254 && (addrArray[1] & 0xc0) == 192;
        } else {
            return false;
        }
    }

    public final Map<String, Object> getPackageDetails(Context context, String name) {
        try {
            Map<String, Object> details = null;
            PackageInfo info = this.getPackageInfo(context, name, 0);
            if (info != null) {
                // PackageInfoCompat is looked up reflectively so either AndroidX or the support library works
                Class compatClass;
                try {
                    compatClass = Class.forName("androidx.core.content.pm.PackageInfoCompat");
                } catch (ClassNotFoundException e) {
                    // If this class is missing too, its ClassNotFoundException reaches the outer
                    // catch and is rethrown unchanged.
                    compatClass = Class.forName("android.support.v4.content.pm.PackageInfoCompat");
                }

                Method method = compatClass.getDeclaredMethod("getLongVersionCode", PackageInfo.class);

                Object versionCode = method.invoke(null, info);
                String versionCodeStr = versionCode == null ? null : versionCode.toString();

                // A null version code is stored as 0. The system flag is true when the app is
                // marked as a system app.
                details = MapsKt.mapOf(new Pair[]{TuplesKt.to("packageName", info.packageName), TuplesKt.to("versionName", info.versionName), TuplesKt.to("versionCode", versionCodeStr == null ? 0L : Long.parseLong(versionCodeStr)), TuplesKt.to("system", (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)});
            }

            return details;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions pass through undeclared. The
        // return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
