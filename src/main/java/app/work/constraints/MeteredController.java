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
 * A {@link c_2} for checking if the device is connected to
 * a metered Internet network; requires API 26 or greater.
 */

public class MeteredController extends c_2<b_2> {

    public static final String TAG = l_2.f("NetworkMeteredCtrlr");

    public MeteredController(Context context, a_2 taskExecutor) {
        super(g_2.c(context, taskExecutor).d());
    }

    @Override
    public boolean b(@NonNull p_2 workSpec) {
        return workSpec.j.b() == m_2.METERED;
    }

    @Override
    public boolean c(@NonNull b_2 networkState) {
        // Below API 26 the b() check is skipped, so only a() decides and a message is logged on
        // each call.
        if (Build.VERSION.SDK_INT < 26) {
            l_2.c().a(TAG,
                               "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.a();
        } else {
            // Returns false only when both a() and b() hold.
            return !(networkState.a() && networkState.b());
        }
    }
}
