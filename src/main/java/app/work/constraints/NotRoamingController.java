package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import b2.l_2;
import b2.m_2;

import g2.b_2;

import app.work.constraints.c_2;

import i2.g_2;

import k2.p_2;

import n2.a_2;

/**
 * A {@link c_2} for checking if the device is connected to a
 * non-roaming Internet network; requires API 24 or greater.
 */

public class NotRoamingController extends c_2<b_2> {

    public static final String TAG = l_2.f("NetworkNotRoamingCtrlr");

    public NotRoamingController(Context context, a_2 taskExecutor) {
        super(g_2.c(context, taskExecutor).d());
    }

    @Override
    public boolean b(@NonNull p_2 workSpec) {
        // Tracks only NOT_ROAMING work specs.
        return workSpec.j.b() == m_2.NOT_ROAMING;
    }

    @Override
    public boolean c(@NonNull b_2 networkState) {
        // Below API 24 the c() check is skipped, so only a() decides and a message is logged on
        // each call.
        if (Build.VERSION.SDK_INT < 24) {
            l_2.c().a(TAG,
                               "Not-roaming network constraint is not supported before API 24, only "
                               + "checking for connected state.");
            return !networkState.a();
        } else {
            // Returns false only when both a() and c() hold.
            return !(networkState.a() && networkState.c());
        }
    }
}
