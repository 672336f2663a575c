/*
 * Robolectric tests of Env's device checks and EnvChecker's helpers. Each test sets up the Android
 * state it needs (installed packages, system properties, signing info, networks, proxy properties,
 * local sockets or a file in the app's files dir), calls one check, and asserts the result.
 * install builds minimal package entries for the package detectors. waitFor polls a list filled by
 * callbacks on other threads, and lineServer runs a loopback socket that answers one line. The
 * tests share the singletons Env.INSTANCE and EnvChecker.instance and the Robolectric application.
 */
package com.velraria.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EnvTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

    private void install(String name, String versionName, long versionCode, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = versionName;
        // The long version code keeps values beyond int range, such as 5 + (1L << 32).
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        packages.installPackage(info);
    }

    private static void waitFor(List<?> list) throws InterruptedException {
        // Polls up to 200 times at 50 ms, ten seconds in all, and returns quietly on timeout so
        // the assertion after it fails instead.
        for (int i = 0; i < 200 && list.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void signatureChangedWhenAnyCertificateDiffers() throws Exception {
        // a real self-signed certificate, made by the JDK's keytool
        File store = new File(context.getCacheDir(), "k.p12");
        // Uses keytool from the running JDK to make a PKCS12 store holding an EC key pair; exit
        // code 0 means the store exists.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "a",
                "-keyalg", "EC", "-dname", "CN=test").start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret".toCharArray());
        }
        byte[] der = keyStore.getCertificate("a").getEncoded();
        // The reference value is the MD5 of the certificate's DER bytes in the same form the check
        // computes.
        String md5 = EnvChecker.instance.digest(der, "MD5");

        SigningInfo signingInfo = new SigningInfo();
        // an unparsable entry in the history is skipped
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(der)});
        shadowOf(signingInfo).setPastSigningCertificates(new Signature[]{new Signature(der), new Signature(new byte[]{1, 2, 3})});
        // Replaces the signing info on the package entry that Robolectric's package manager
        // returns for this app.
        packages.getInternalMutablePackageInfo(context.getPackageName()).signingInfo = signingInfo;

        // The check reports no change when the given digest matches the installed certificate's.
        assertFalse(Env.INSTANCE.isSignatureChanged(context, md5));
        // the comparison is case-sensitive
        assertTrue(Env.INSTANCE.isSignatureChanged(context, md5.toUpperCase()));
    }

    @Test
    public void shellChecks() {
        assertFalse(Env.INSTANCE.isRoot());
        // isDevDevice is true when ro.debuggable is "1" or ro.secure is "0"; all three
        // combinations are set here.
        ShadowSystemProperties.override("ro.debuggable", "0");
        ShadowSystemProperties.override("ro.secure", "1");
        assertFalse(Env.INSTANCE.isDevDevice());
        ShadowSystemProperties.override("ro.debuggable", "1");
        assertTrue(Env.INSTANCE.isDevDevice());
        ShadowSystemProperties.override("ro.debuggable", "0");
        ShadowSystemProperties.override("ro.secure", "0");
        assertTrue(Env.INSTANCE.isDevDevice());
    }

    @Test
    public void crackListIsAnsweredFromAWorkerThread() throws Exception {
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        Env.INSTANCE.crackList(context, result -> {
            answers.add(result);
            answers.add(Thread.currentThread());
        });
        waitFor(answers);
        // With no suspicious packages installed the answer is an empty list.
        assertEquals(Collections.emptyList(), answers.get(0));
        assertNotSame(Thread.currentThread(), answers.get(1));
        // the worker ends once it has answered
        Thread worker = (Thread) answers.get(1);
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void detectorsReportTheFirstMatch() {
        // With nothing installed and no properties set, every detector returns an empty map.
        assertTrue(Env.INSTANCE.emulatorMap(context).isEmpty());
        assertTrue(Env.INSTANCE.virtualMap(context).isEmpty());
        assertTrue(Env.INSTANCE.xpsdMap(context).isEmpty());
        assertTrue(Env.INSTANCE.magiskMap(context).isEmpty());

        // Both packages are installed, yet the report is "nox": the detector answers with the
        // first match in its own order, not in install order.
        install("com.mumu.store", "1", 1, 0);
        install("com.bignox.app", "1", 1, 0);
        Map<String, Object> nox = new HashMap<>();
        nox.put("name", "nox");
        nox.put("release", Build.VERSION.RELEASE);
        assertEquals(nox, Env.INSTANCE.emulatorMap(context));

        ShadowSystemProperties.override("vmos.camera.enable", "1");
        assertEquals("Vmos", Env.INSTANCE.virtualMap(context).get("name"));

        install("com.topjohnwu.magisk", "27.0", 27000, 0);
        Map<String, Object> magisk = new HashMap<>();
        magisk.put("packageName", "com.topjohnwu.magisk");
        magisk.put("versionName", "27.0");
        // versionCode is a Long and system false because the flags are 0.
        magisk.put("versionCode", 27000L);
        magisk.put("system", false);
        assertEquals(magisk, Env.INSTANCE.magiskMap(context));

        // A version code above int range comes back as the long 4294967301, and FLAG_SYSTEM makes
        // system true.
        install("de.robv.android.xposed.installer", "3.1", 5 + (1L << 32), ApplicationInfo.FLAG_SYSTEM);
        Map<String, Object> installer = Env.INSTANCE.xpsdMap(context);
        assertEquals(5 + (1L << 32), installer.get("versionCode"));
        assertEquals(true, installer.get("system"));
    }

    @Test
    public void applicationNameAndNetworks() throws Exception {
        // The application class name comes from the app's package entry, set here.
        packages.getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.className = "com.example.GameApp";
        assertEquals("com.example.GameApp", Env.INSTANCE.getApplicationName(context));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // No VPN network exists yet.
        assertFalse(Env.INSTANCE.isSiteLocalAddressVpn(context));
        Network vpn = ShadowNetwork.newInstance(7);
        connectivity.addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        connectivity.setNetworkCapabilities(vpn, capabilities);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("100.64.0.2"), 24));
        connectivity.setLinkProperties(vpn, properties);
        assertFalse(Env.INSTANCE.isSiteLocalAddressVpn(context));
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("10.8.0.2"), 24));
        connectivity.setLinkProperties(vpn, properties);
        assertTrue(Env.INSTANCE.isSiteLocalAddressVpn(context));

        // the proxy counts on a Wi-Fi network with link properties
        for (Network network : manager.getAllNetworks()) {
            // Gives every network empty link properties.
            connectivity.setLinkProperties(network, new LinkProperties());
        }
        // http.proxyHost is JVM-wide, so its value is saved and restored.
        String proxy = System.getProperty("http.proxyHost");
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            // A loopback proxy host does not count; a 192.168 one does.
            assertFalse(Env.INSTANCE.isSiteLocalAddressWifiProxy(context));
            System.setProperty("http.proxyHost", "192.168.1.5");
            assertTrue(Env.INSTANCE.isSiteLocalAddressWifiProxy(context));
        } finally {
            if (proxy == null) {
                System.clearProperty("http.proxyHost");
            } else {
                System.setProperty("http.proxyHost", proxy);
            }
        }
    }

    // A loopback server that answers a line as Frida's D-Bus server does, or with another reply
    private static ServerSocket lineServer(String reply) throws Exception {
        ServerSocket server = null;
        for (int port = 1; server == null; port++) {
            try {
                server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            } catch (java.io.IOException busy) {
            }
        }
        ServerSocket listening = server;
        Thread thread = new Thread(() -> {
            // Serves until the socket closes; accept then throws, the catch ends that turn, and
            // the loop exits.
            while (!listening.isClosed()) {
                try (Socket client = listening.accept()) {
                    InputStream in = client.getInputStream();
                    StringBuilder line = new StringBuilder();
                    // Reads up to a newline or end of stream, and sends the reply only if the line
                    // is exactly the auth line; any other line gets a close with no reply.
                    for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                        line.append((char) c);
                    }
                    if (line.toString().equals("\0AUTH\r")) {
                        client.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
                    }
                } catch (java.io.IOException closed) {
                }
            }
        });
        // A daemon thread, so it does not hold the JVM open.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    public void fridaCheckReportsAndSavesTheAnsweringPort() throws Exception {
        // the cached port, probed first: nothing listens there, so it is not reported
        int closed;
        // Port 0 gives a free port, closed at once so nothing listens on it.
        try (ServerSocket gone = new ServerSocket(0)) {
            closed = gone.getLocalPort();
        }
        // The file "sf" holds the cached port as decimal text.
        File saved = new File(context.getFilesDir(), "sf");
        Files.write(saved.toPath(), String.valueOf(closed).getBytes(StandardCharsets.UTF_8));
        // the scan from port 1 passes a server that answers otherwise and stops at the D-Bus one
        try (ServerSocket other = lineServer("OK\r\n"); ServerSocket frida = lineServer("REJECTED EXTERNAL\r\n")) {
            List<Integer> found = Collections.synchronizedList(new ArrayList<>());
            Env.INSTANCE.startFridaCheck(context, found::add);
            waitFor(found);
            assertEquals(Collections.singletonList(frida.getLocalPort()), found);
            // The cached port file now holds the answering port.
            assertEquals(String.valueOf(frida.getLocalPort()), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void checkerRules() throws Exception {
        EnvChecker checker = EnvChecker.instance;
        // the site-local ranges: IPv6 fec0::/10, so link-local fe80:: and loopback are not private
        for (String address : new String[]{"10.0.0.1", "172.16.0.0", "172.31.255.255", "192.168.0.1", "fec0::1", "feff::1"}) {
            // Both ends of 172.16/12 count, and fec0::1 and feff::1 fall within fec0::/10.
            assertTrue(address, checker.isPrivateAddress(InetAddress.getByName(address)));
        }
        // Each is just outside a range, or loopback, link-local or multicast.
        for (String address : new String[]{"11.0.0.1", "172.15.255.255", "172.32.0.0", "192.169.0.1", "127.0.0.1", "fe80::1", "ff00::1"}) {
            assertFalse(address, checker.isPrivateAddress(InetAddress.getByName(address)));
        }

        assertTrue(checker.isPrivateHost("192.168.1.1"));
        assertFalse(checker.isPrivateHost("127.0.0.1"));
        // An unresolvable host gives false, not an exception.
        assertFalse(checker.isPrivateHost("no-such-host.invalid"));

        // md5("1970") is 0004d0b5...: the leading zeros are dropped
        assertEquals("4d0b59e19461ff126e3a08a814c33", checker.digest("1970".getBytes(StandardCharsets.US_ASCII), "Md5"));
        // An unknown algorithm name surfaces as a RuntimeException, while the "Md5" above shows
        // the name lookup ignores case.
        assertThrows(RuntimeException.class, () -> checker.digest(new byte[0], "NoSuchDigest"));
    }
}
