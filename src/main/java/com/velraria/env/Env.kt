/*
 * Bundles one-call runtime checks for an app. They cover whether its signing certificate still
 * matches an expected MD5, whether the device looks rooted, which emulator or virtual container it
 * runs in, whether certain packages are installed, and whether a VPN or Wi-Fi proxy resolves to a
 * private address. Most checks delegate to the EnvChecker and ShellRunner singletons and return a
 * Boolean, or a map that is empty when nothing matched. The map-returning checks try their
 * detectors in a fixed order and stop at the first that yields a non-null map. startFridaCheck
 * instead writes shared state into LocalPortProber fields, then starts a HandlerThread and posts
 * the prober to it.
 */
package com.velraria.env

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.nio.charset.Charset
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

/**
 * 环境检测SDK
 */
@SuppressWarnings("unused") // Public SDK API
object Env {
    /**
     * 环境检测 SDK 版本号
     */
    const val VERSION = "1.0.0"


    /**
     * Returns true when a certificate's digest differs from signatureMd5, or when no signatures
     * can be read. Before the lookup it uses reflection to null the cached package manager
     * references and rebuild them, so the signature query goes through freshly created managers.
     * Every reflection failure is swallowed and the check continues. For example, with a history
     * of two certificates where only the first hashes to signatureMd5, the loop returns true on
     * the second.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    fun isSignatureChanged(context: Context, signatureMd5:String): Boolean {
        try {
            // 置空 PMS 缓存
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            // The static field must be nulled before getPackageManager is called below, otherwise
            // the getter just returns the existing cached instance.
            activityThreadClass.getDeclaredField("sPackageManager").apply {
                isAccessible = true
                set(activityThreadClass, null)
            }
            // 反射触发PMS重新赋值
            activityThreadClass.getDeclaredMethod("getPackageManager").apply {
                isAccessible = true
                // The class object is passed as receiver because the method is invoked statically
                // and the receiver is not used.
                invoke(activityThreadClass)
            }
        } catch (e: Throwable) {

        }
        // Repeats the reset on the base ContextImpl reached through the application context's
        // getBaseContext. If any step throws, for instance because the object has no such method
        // or field, the whole block is skipped.
        try {
            // 反射ContextImpl mPackageManager 置空
            Context::class.java.getDeclaredMethod("getApplicationContext")
                .let { it.invoke(context) as Context } // 获取applicationContext
                .let { context ->
                    (context.javaClass.getMethod("getBaseContext").invoke(context) as Context) // 获取BaseContextImpl
                        .let { baseContextImpl ->
                            baseContextImpl.javaClass.getDeclaredField("mPackageManager").apply {
                                isAccessible = true
                                set(baseContextImpl, null)
                            }
                            // Calling the getter after nulling mPackageManager makes the context
                            // build and cache a new manager.
                            baseContextImpl.javaClass.getDeclaredMethod("getPackageManager").apply {
                                isAccessible = true
                                invoke(baseContextImpl)
                            }
                        }
                }
        } catch (e: Throwable) {

        }
        val packageName: String
        val packageManager: PackageManager
        val signatures: Array<Signature>?
        // Android P 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo: SigningInfo?
            packageName = context.packageName
            packageManager = context.packageManager
            // On this branch a failed lookup reports unchanged (false), while the pre-P branch
            // below reports changed (true).
            signingInfo = try {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo
            } catch (e: RuntimeException) {
                "packageName: $packageName"
                return false
            } catch (e: PackageManager.NameNotFoundException) {
                "packageName: $packageName"
                return false
            }
            if (signingInfo == null) {
                return false
            }
            // With one signer the whole signing certificate history is used, so every past,
            // rotated certificate must also hash to signatureMd5 or the result is true.
            signatures =
                if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }
        } else { // < Android P
            packageName = context.packageName
            packageManager = context.packageManager
            try {
                val packageInfo =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                signatures = packageInfo.signatures
            } catch (e: PackageManager.NameNotFoundException) {
                "packageName: $packageName"
                // 无法获取签名时视为已改变
                return true
            }
        }
        // Null or empty signature arrays count as a changed signature.
        if (signatures.isNullOrEmpty()) {
            return true
        }
        // Returns at the first mismatch, so the order of signatures only affects how early it
        // stops, not the result.
        for (signature in signatures) {
            val signatureStream = ByteArrayInputStream(signature.toByteArray())
            try {
                // A signature whose bytes fail to parse as a certificate is skipped, neither
                // matching nor mismatching. If none parse, the method falls through to false.
                val certificateFactory = CertificateFactory.getInstance("X509")
                val x509Certificate = certificateFactory.generateCertificate(signatureStream)

                        as X509Certificate
                val md5Digest = EnvChecker.instance.digest(x509Certificate.encoded, "Md5")

                    "signatureMd5 $signatureMd5"
                    "md5Digest $md5Digest"
                // TextUtils.equals is an exact, case-sensitive string compare, so signatureMd5
                // must use the same letter case and format as the string digest returns.
                if (!TextUtils.equals(signatureMd5, md5Digest)) {
                    return true
                }
            } catch (e: java.security.cert.CertificateException) {
            } finally {
                // Closed in finally so the stream is released on both the parse-failure path and
                // the early return.
                ResourceCloser.instance.close(signatureStream)
            }
        }

        return false
    }

    /**
     * Delegates entirely to ShellRunner.isDevEnvironment.
     */
    fun isDevDevice(): Boolean {
        return ShellRunner.instance.isDevEnvironment()
    }

    fun isRoot(): Boolean {
        return EnvChecker.instance.isRooted()
    }

    /**
     * The result reaches listener through checkLuckyPatcherAsync rather than a return value.
     */
    fun crackList(context: Context, listener:OnFinishListener<List<String>>) {
        EnvChecker.instance.checkLuckyPatcherAsync(context, listener)
    }

    /**
     * Each detector runs only while ret is still null, so the first non-null getBuildInfo result
     * wins. An empty HashMap means no detector matched.
     */
    fun emulatorMap(context: Context):Map<String, Any> {
        val checker = EnvChecker.instance
        val shellInstance = ShellRunner.instance
        var ret : Map<String, Any>? = null


        // 1.获取android studio版本
        //这里只展示了Google官方模拟器的检测
        if (android.os.Build.MODEL.startsWith("Android SDK built")) {
            // A model match alone is not final: if getBuildInfo returns null here, the later
            // detectors still run.
            ret = checker.getBuildInfo("avd");
        }

        // 2.获取nox版本
        if(ret == null) {
            if (checker.isNoxInstalled(context)) {
                ret = checker.getBuildInfo("nox")
            }
        }

        // 3.获取genymotion版本
        if(ret == null) {
            // Having the package installed is enough. Without it, either the manufacturer string
            // or the system property must match.
            val appInfo = checker.getPackageInfo(context, "com.genymotion.systempatcher", 0)
            if (appInfo == null) {
                if (TextUtils.equals("Genymobile", Build.MANUFACTURER)
                    || shellInstance.hasSystemProperty("ro.genymotion.platform")
                ) {
                    ret = checker.getBuildInfo("genymotion")
                }
            } else {
                ret = checker.getBuildInfo("genymotion")
            }
        }

        // 4.获取fiftyone 51模拟器版本
        if(ret == null) {
            val appInfo = checker.getPackageInfo(context, "com.fiftyone", 0)
            if (appInfo != null) {
                ret = checker.getBuildInfo("51")
            }
        }

        // 5.获取 Thunderbolt雷电模拟器版本
        // 6.雷电应用商店
        if(ret == null) {
            val appInfo = checker.getPackageInfo(context, "com.android.flysilkworm", 0)
            if (appInfo != null) {
                ret = checker.getBuildInfo("thunderbolt")
            } else {
                // runCommands may return null, which is treated like a failed command. Exit code 0
                // means ls found the file.
                var shellOutput =
                    shellInstance.runCommands("ls /system/priv-app/ldAppStore/ldAppStore.apk")
                if (shellOutput != null && shellOutput.exitCode == 0) {
                    ret = checker.getBuildInfo("thunderbolt")
                }
            }
        }

        // 8.MuMu
        if(ret == null) {
            val appInfo = checker.getPackageInfo(context, "com.mumu.store", 0)
            if (appInfo != null) {
                ret = checker.getBuildInfo("mumu")
            }
        }

        // 9.bluestacks 蓝叠
        if(ret == null) {
            // With &&, a failed cd also yields a nonzero exit code, so only an existing
            // .bluestacks.prop under /data matches.
            var shellOutput = shellInstance.runCommands("cd /data && ls .bluestacks.prop")
            if (shellOutput != null && shellOutput.exitCode == 0) {
                ret = checker.getBuildInfo("bluestacks");
            }
        }

        return ret ?: HashMap()
    }


    /**
     * Runs up to four detectors in order, each inside a let block whose inner ret (null on no
     * match) becomes the outer ret. A later block runs only if every earlier one returned null.
     */
    fun virtualMap(context: Context):Map<String, Any> {
        var ret: Map<String, Any>? = null
        ret = EnvChecker.instance.let {
            var ret: Map<String, Any>? = null
            if (TextUtils.equals("Vmos", Build.MANUFACTURER)
                || ShellRunner.instance.hasSystemProperty("vmos.camera.enable")
            ) {
                ret = mapOf(
                    Pair("name", "Vmos"),
                    Pair("release", android.os.Build.VERSION.RELEASE),
                    Pair("sdkInt", android.os.Build.VERSION.SDK_INT)
                )
            }
            ret
        }
        if (ret == null) {
            ret = EnvChecker.instance.let {
                var ret: Map<String, Any>? = null
                if (ShellRunner.instance.hasSystemProperty("ro.x8.version")
                ) {
                    ret = mapOf(
                        Pair(
                            "name",
                            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) "51" else "X8"
                        ),
                        Pair("release", android.os.Build.VERSION.RELEASE),
                        Pair("sdkInt", android.os.Build.VERSION.SDK_INT)
                    )
                }
                ret
            }
        }
        if (ret == null) {
            ret = EnvChecker.instance.let {
                var ret: Map<String, Any>? = null
                if (ShellRunner.instance.hasSystemProperty("ro.vphone.rompath")
                ) {
                    ret = mapOf(
                        Pair("name", "VirtualAndroid"),
                        Pair("release", android.os.Build.VERSION.RELEASE),
                        Pair("sdkInt", android.os.Build.VERSION.SDK_INT)
                    )
                }
                ret
            }
        }
        if (ret == null) {
            ret = EnvChecker.instance.let {
                val checker = EnvChecker.instance
                val shellInstance = ShellRunner.instance
                var ret: Map<String, Any>? = null
                val closer: ResourceCloser = ResourceCloser.instance
                val libraries = HashSet<String>()
                // Reads this process's own memory map, where each mapped file appears as a line
                // ending in its path.
                val mapsFilename = "/proc/" + android.os.Process.myPid() + "/maps"
                try {
                    val reader = BufferedReader(FileReader(mapsFilename))
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null) {
                        if (line?.endsWith(".so") == true) {
                            // The path is the last space-separated token. For a line ending in "
                            // /data/app/x/lib/libfoo.so", substring(n + 1) keeps
                            // "/data/app/x/lib/libfoo.so".
                            val n = line!!.lastIndexOf(" ")
                            libraries.add(line!!.substring(n + 1))
                        }
                    }
                    closer.close(reader)
                } catch (ioe: IOException) {
                }

                // Matches by substring anywhere in the path, and stops at the first library that
                // contains it.
                for (lib in ArrayList(libraries)) {
                    if (lib.contains("sandvxposed")) {
                        ret = mapOf(
                            Pair("name", "sandvxposed"),
                            Pair("release", android.os.Build.VERSION.RELEASE),
                            Pair("sdkInt", android.os.Build.VERSION.SDK_INT)
                        )
                        break
                    }
                }

                // Checked only when the library scan found nothing; either the package or the
                // system property is enough.
                if (ret == null && (
                    checker.getPackageInfo(context, "com.vphonegaga.appmarket", 0) != null
                    || shellInstance.hasSystemProperty("ro.kernel.titan"))
                ) {
                    ret = mapOf(
                        Pair("name", "guangsu"),
                        Pair("release", android.os.Build.VERSION.RELEASE),
                        Pair("sdkInt", android.os.Build.VERSION.SDK_INT)
                    )
                }
                ret
            }
        }

        return ret ?: HashMap()
    }

    /**
     * Returns the package details if that package is installed. Otherwise it falls back to
     * inspecting the current call stack.
     */
    fun xpsdMap(context: Context):Map<String, Any> {
        var ret: Map<String, Any>? = null
        ret = EnvChecker.instance.getPackageDetails(context, "de.robv.android.xposed.installer")
        if (ret ==null) {
            // A fresh Throwable captures the stack at this call. Lowercasing makes the "xposed"
            // test case-insensitive, so any frame whose class or method name contains it matches.
            val stackTrace: String = Log.getStackTraceString(Throwable()).lowercase(Locale.ROOT)
            if(stackTrace.contains("xposed")) {
                // No real package info exists in this case, so fixed values are reported: version
                // "0", code 0 and non-system.
                ret = mapOf(
                    Pair("packageName", "xposed"),
                    Pair("versionName", "0"),
                    Pair("versionCode", 0L),
                    Pair("system", false),
                )
            }
        }
        return ret ?: HashMap()
    }

    /**
     * Returns getPackageDetails for the fixed package name, or an empty map when it yields null.
     */
    fun magiskMap(context: Context):Map<String, Any> {
        return EnvChecker.instance.let {
            val packageName = "com.topjohnwu.magisk"
            it.getPackageDetails(context, packageName) ?: HashMap<String, Any>()
        }
    }

    /**
     * Returns applicationInfo.className, the declared Application class name rather than the
     * visible label. It is null when the manifest declares none. A missing package throws
     * NameNotFoundException to the caller.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationName(context: Context): String? {
        val applicationInfo = EnvChecker.instance.let {
            val info = context.packageManager.getPackageInfo(
                context.packageName,
                0
            )
            info?.applicationInfo
        }
        var applicationName: String? = null
        applicationInfo?.let {
            applicationName = it.className
        }
        return applicationName
    }

    /**
     * Below API 21 nothing is examined and the result is false.
     */
    fun isSiteLocalAddressVpn(context: Context): Boolean {
        val checker = EnvChecker.instance
        val sdkInt = Build.VERSION.SDK_INT
        var vpn_status = false
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            val manager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfos = manager.allNetworkInfo
            for (networkInfo in networkInfos) {
                if (networkInfo.isConnected) {
                    if (networkInfo.type == ConnectivityManager.TYPE_VPN) {
                        val linkProperties = manager.getLinkProperties(null)
                    }
                }
            }
            // Only networks that are connected and carry VPN transport are inspected. Those
            // without link properties are skipped.
            val networks = manager.allNetworks
            for (network in networks) {
                val capabilities = manager.getNetworkCapabilities(network)
                val networkInfo = manager.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.isConnected && capabilities != null && capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_VPN
                    )
                ) {
                    val properties = manager.getLinkProperties(network) ?: continue
                    val linkAddresses = properties.linkAddresses
                    for (linkAddress in linkAddresses) {
                        val address = linkAddress.address
                        // vpn_status is overwritten for each address, but it can only stay false
                        // here, because a true result returns immediately.
                        vpn_status = checker.isPrivateAddress(address)
                        if (vpn_status) {
                            return true
                        }
                    }
                }
            }
        }
        return vpn_status
    }

    /**
     * Returns true only when a Wi-Fi network exists and the JVM-wide http.proxyHost property names
     * a host that isPrivateHost accepts. The property is process-wide, not read per network.
     */
    fun isSiteLocalAddressWifiProxy(context: Context): Boolean {
        val checker = EnvChecker.instance
        val manager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            val networks = manager.allNetworks
            for (network in networks) {
                // A network without capabilities or link properties is skipped, so it cannot
                // trigger the proxy check.
                val capabilities = manager.getNetworkCapabilities(network) ?: continue
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    val linkProperties = manager.getLinkProperties(network) ?: continue
                    // You can loop and obtain the corresponding hostAddress through linkProperties.getLinkAddresses()
                    val proxyName = System.getProperty("http.proxyHost") ?: ""
                    if(!TextUtils.isEmpty(proxyName)) {
                        // Only a proxy that isPrivateHost accepts counts.
                        if (checker.isPrivateHost(proxyName)) {
                            return true
                        }
                    }
                }
            }
        } else {
            // Before API 21, a connected TYPE_WIFI entry from the legacy NetworkInfo list stands
            // in for the Wi-Fi transport test.
            val networkInfos = manager.allNetworkInfo
            for (networkInfo in networkInfos) {
                if (networkInfo.isConnected) {
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        val proxyName = System.getProperty("http.proxyHost") ?: ""
                        if(!TextUtils.isEmpty(proxyName)) {
                            if (checker.isPrivateHost(proxyName)) {
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Callback used by crackList to hand back its single result.
     */
    interface OnFinishListener<T> {
        fun onFinish(result: T)
    }

    /**
     * Order matters: the context and cached port are set first, then the listener, then the
     * background thread, and finally the cached port is probed directly. Each call starts a new
     * HandlerThread and replaces the previous thread, handler and listener references.
     */
    @SuppressWarnings("unused") // Public SDK API
    fun startFridaCheck(context: Context, onFridaOnline: LocalPortProber.OnServerFoundListener) {
        LocalPortProber.applicationContext = context.applicationContext
        val filename = "sf"
        // The cache file lives in the app's private files directory and holds a previously found
        // port as text.
        val cacheFile = File(LocalPortProber.applicationContext.filesDir, filename)
        if (cacheFile.exists()) {
            var fis: FileInputStream? = null
            var cachedPortString = ""
            try {
                // try to read detected port from previous search
                fis = FileInputStream(cacheFile)
                // The buffer is sized to the file length, and the content is read with a single
                // read call.
                val buffer = ByteArray(cacheFile.length().toInt())
                fis.read(buffer)
                cachedPortString = String(buffer, Charset.forName("UTF-8"))
            } catch (ioe: IOException) {
            } finally {
                ResourceCloser.instance.close(fis)
            }
            try {
                // Parses the whole text. "1234" gives 1234, while "12a", an empty file or a
                // trailing newline throws and leaves foundPort unchanged.
                LocalPortProber.foundPort = cachedPortString.toInt()
            } catch (nfe: NumberFormatException) {
            }
        }


        // set and store its chosen Listener
        LocalPortProber.onServerFoundListener = onFridaOnline

        // start portScan thread with the specified Handler
        LocalPortProber.handlerThread = HandlerThread("")
        // The thread must be started before its looper is read on the next line, or the looper is
        // not yet available.
        LocalPortProber.handlerThread.start()
        // Runnables posted to this handler run on the new background thread, not the caller's.
        LocalPortProber.handler = Handler(LocalPortProber.handlerThread.looper)
        LocalPortProber.handler.post(LocalPortProber)

        // Finally, probe the cached port if there is one
        if (LocalPortProber.foundPort >= 0)
        {
            // This call runs on the caller's thread, not on the HandlerThread. It only happens
            // when foundPort is at least 0 after the cache read.
            LocalPortProber.probePorts(listOf(LocalPortProber.foundPort))
        }
    }

}
