package org.calnono.darkdoppelgangerfix;

import host.ForgeHost;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots the host stand-in before any test class is loaded. */
public class HostSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            ForgeHost.boot();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
