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
 * an unmetered network.
 */
public class UnmeteredController extends c_2<b_2> {

    public UnmeteredController(Context context, a_2 taskExecutor) {
        super(g_2.c(context, taskExecutor).d());
    }

    @Override
    public boolean b(@NonNull p_2 workSpec) {
        // TEMPORARILY_UNMETERED specs are also tracked, but only on API 30 (R) and later.
        return workSpec.j.b() == m_2.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.j.b()
                == m_2.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean c(@NonNull b_2 state) {
        // Returns false only when a() holds and b() does not.
        return !state.a() || state.b();
    }
}
