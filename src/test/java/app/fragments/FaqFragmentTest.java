/*
 * Checks that FaqFragment opens one answer at a time and opens OtherAppsFragment from its help
 * button.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {

    @Test
    public void oneAnswerOpensAtATimeAndTheHelpListsOtherApps() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FaqFragment faq = FaqFragment.newInstance(0);
        // commitNow attaches the fragment at once, so its views exist for the asserts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, faq).commitNow();
        assertEquals(View.GONE, faq.answerLayout1.getVisibility());

        // Arrow 1 opens its answer and is marked selected. Opening answer 7 closes answer 1. A
        // second click on arrow 7 closes answer 7 again.
        faq.arrowButton1.performClick();
        assertEquals(View.VISIBLE, faq.answerLayout1.getVisibility());
        assertTrue(faq.arrowButton1.isSelected());
        faq.arrowButton7.performClick();
        assertEquals(View.GONE, faq.answerLayout1.getVisibility());
        assertFalse(faq.arrowButton1.isSelected());
        assertEquals(View.VISIBLE, faq.answerLayout7.getVisibility());
        faq.arrowButton7.performClick();
        assertEquals(View.GONE, faq.answerLayout7.getVisibility());
        assertFalse(faq.arrowButton7.isSelected());

        faq.disableOtherAppButton.performClick();
        // The child transaction is not run at once, so it is flushed before the lookup by
        // class-name tag.
        faq.getChildFragmentManager().executePendingTransactions();
        assertTrue(faq.getChildFragmentManager().findFragmentByTag(OtherAppsFragment.class.getName()) instanceof OtherAppsFragment);
    }
}
