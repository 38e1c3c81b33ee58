package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import b2.m_2;

import g2.b_2;

import app.work.constraints.c_2;

import i2.g_2;

import k2.p_2;

import n2.a_2;

/**
 * A {@link c_2} for checking if the device is connected to
 * any type of Internet network.
 */
public class ConnectedController extends c_2<b_2> {

    public ConnectedController(Context context, a_2 taskExecutor) {
        super(g_2.c(context, taskExecutor).d());
    }

    @Override
    public boolean b(@NonNull p_2 workSpec) {
        // Tracks only work specs whose j.b() is CONNECTED.
        return workSpec.j.b() == m_2.CONNECTED;
    }

    @Override
    public boolean c(@NonNull b_2 state) {
        // From API 26, returns false only when both a() and d() hold; older versions look at a()
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(state.a() && state.d());
        } else {
            return !state.a();
        }
    }
}
