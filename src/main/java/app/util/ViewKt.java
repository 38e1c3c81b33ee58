package app.util;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ViewKt {

	public static final void beGone(@NotNull View beGone) {
		Intrinsics.checkNotNullParameter(beGone, "$this$beGone");
		beGone.setVisibility(View.GONE);
	}

	public static final void beVisible(@NotNull View beVisible) {
		Intrinsics.checkNotNullParameter(beVisible, "$this$beVisible");
		beVisible.setVisibility(View.VISIBLE);
	}

	public static final void beVisibleIf(@NotNull View beVisibleIf, boolean beVisible) {
		Intrinsics.checkNotNullParameter(beVisibleIf, "$this$beVisibleIf");
		// False gives GONE, not INVISIBLE, so the view also stops taking layout space.
		if (beVisible) beVisible(beVisibleIf); else beGone(beVisibleIf);
	}

	public static final void onGlobalLayout2(@NotNull final View view, @NotNull final kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
		Intrinsics.checkNotNullParameter(view, "$this$onGlobalLayout");
		Intrinsics.checkNotNullParameter(callback, "callback");
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the callback runs exactly once, on the
				// next global layout pass.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				callback.invoke();
			}
		});
	}

	public static final boolean performHapticFeedback(@NotNull View performHapticFeedback) {
		Intrinsics.checkNotNullParameter(performHapticFeedback, "$this$performHapticFeedback");
		// Returns whether the feedback was actually performed.
		return performHapticFeedback.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

}
