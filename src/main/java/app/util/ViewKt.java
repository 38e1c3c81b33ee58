package app.util;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;

import org.jetbrains.annotations.NotNull;

import v8.l_2;

public final class ViewKt {

	public static final void beGone(@NotNull View beGone) {
		l_2.g(beGone, "$this$beGone");
		beGone.setVisibility(View.GONE);
	}

	public static final void beVisible(@NotNull View beVisible) {
		l_2.g(beVisible, "$this$beVisible");
		beVisible.setVisibility(View.VISIBLE);
	}

	public static final void beVisibleIf(@NotNull View beVisibleIf, boolean beVisible) {
		l_2.g(beVisibleIf, "$this$beVisibleIf");
		// False gives GONE, not INVISIBLE, so the view also stops taking layout space.
		if (beVisible) beVisible(beVisibleIf); else beGone(beVisibleIf);
	}

	public static final void onGlobalLayout2(@NotNull final View view, @NotNull final u8.a_2<j8.i_2> callback) {
		l_2.g(view, "$this$onGlobalLayout");
		l_2.g(callback, "callback");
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
		l_2.g(performHapticFeedback, "$this$performHapticFeedback");
		// Returns whether the feedback was actually performed.
		return performHapticFeedback.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

}
