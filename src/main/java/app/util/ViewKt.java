/*
 * Small View helpers that switch a view between VISIBLE and GONE, run a callback once after the
 * next global layout pass, and trigger virtual-key haptic feedback.
 */
package app.util;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ViewKt {

	public static final void beGone(@NotNull View view) {
		Intrinsics.checkNotNullParameter(view, "$this$beGone");
		view.setVisibility(View.GONE);
	}

	public static final void beVisible(@NotNull View view) {
		Intrinsics.checkNotNullParameter(view, "$this$beVisible");
		view.setVisibility(View.VISIBLE);
	}

	public static final void beVisibleIf(@NotNull View view, boolean beVisible) {
		Intrinsics.checkNotNullParameter(view, "$this$beVisibleIf");
		// A false value hides the view with GONE, so it also stops taking layout space instead of
		// just not drawing.
		if (beVisible) beVisible(view); else beGone(view);
	}

	public static final void onGlobalLayout(@NotNull final View view, @NotNull final kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
		Intrinsics.checkNotNullParameter(view, "$this$onGlobalLayout");
		Intrinsics.checkNotNullParameter(callback, "callback");
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself before invoking the callback, so the callback runs
				// once even if it triggers another layout pass.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				callback.invoke();
			}
		});
	}

	public static final boolean performHapticFeedback(@NotNull View view) {
		Intrinsics.checkNotNullParameter(view, "$this$performHapticFeedback");
		// Returns whether the feedback was actually performed.
		return view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

}
