/*
 * Shows a FAQ screen as an accordion of seven questions where at most one answer is open at a
 * time. bindViews finds each arrow button and answer layout, and every arrow plus the
 * disable-other-app button shares this fragment as click listener. onClick keeps two pieces of
 * state, the open answer and the selected arrow, hides the previous answer before opening a new
 * one, and lets a second click on the same arrow close it. The disable-other-app button opens an
 * OtherAppsFragment dialog instead and leaves the accordion as it is.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsKt;
import com.app.autocallrecorder.R;

public class FaqFragment extends BaseSectionFragment implements View.OnClickListener {
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FaqFragment newInstance(int sectionNumber) {
        // The section number is stored in the arguments so it survives fragment re-creation.
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Button disableOtherAppButton;
    public ImageButton arrowButton1;
    public ImageButton arrowButton2;
    public ImageButton arrowButton3;
    public ImageButton arrowButton4;
    public ImageButton arrowButton5;
    public ImageButton arrowButton6;
    public ImageButton arrowButton7;

    public LinearLayout answerLayout1;
    public LinearLayout answerLayout2;
    public LinearLayout answerLayout3;
    public LinearLayout answerLayout4;
    public LinearLayout answerLayout5;
    public LinearLayout answerLayout6;
    public LinearLayout answerLayout7;

    /**
     * The arrow currently marked selected, or null when no answer is open; onClick compares
     * against it to detect a repeat click.
     */
    public ImageButton selectedArrow;
    /**
     * The answer layout last made visible; it is not cleared when an answer is closed, so onClick
     * may hide an already hidden layout, which has no effect.
     */
    public LinearLayout currentAnswer;

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // Every lookup must succeed, since the listener calls below dereference each view; a
        // layout missing any of these ids throws NullPointerException here.
        disableOtherAppButton = view.findViewById(R.id.btn_disable_other_app);

        arrowButton1 = view.findViewById(R.id.arrow_1);
        arrowButton2 = view.findViewById(R.id.arrow_2);
        arrowButton3 = view.findViewById(R.id.arrow_3);
        arrowButton4 = view.findViewById(R.id.arrow_4);
        arrowButton5 = view.findViewById(R.id.arrow_5);
        arrowButton6 = view.findViewById(R.id.arrow_6);
        arrowButton7 = view.findViewById(R.id.arrow_7);

        answerLayout1 = view.findViewById(R.id.ll_answer_1);
        answerLayout2 = view.findViewById(R.id.ll_answer_2);
        answerLayout3 = view.findViewById(R.id.ll_answer_3);
        answerLayout4 = view.findViewById(R.id.ll_answer_4);
        answerLayout5 = view.findViewById(R.id.ll_answer_5);
        answerLayout6 = view.findViewById(R.id.ll_answer_6);
        answerLayout7 = view.findViewById(R.id.ll_answer_7);

        // One listener serves all eight buttons, so onClick tells them apart by view id.
        disableOtherAppButton.setOnClickListener(this);
        arrowButton1.setOnClickListener(this);
        arrowButton2.setOnClickListener(this);
        arrowButton3.setOnClickListener(this);
        arrowButton4.setOnClickListener(this);
        arrowButton5.setOnClickListener(this);
        arrowButton6.setOnClickListener(this);
        arrowButton7.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // This button does not touch the accordion state, so the open answer stays open behind the
        // dialog.
        if (id == disableOtherAppButton.getId()) {
            showHelpDialog();
        } else {
            // Hide the currentAnswer if shown
            if (currentAnswer != null) {
                // Hiding first keeps the one-open-answer rule: opening answer 2 while 1 is shown
                // hides 1 before 2 becomes visible.
                currentAnswer.setVisibility(View.GONE);
            }

            // Unselect the selectedArrow if selected
            if (selectedArrow != null) {
                // Cleared before the id check so that both a repeat click and a switch to another
                // arrow lose the old highlight.
                selectedArrow.setSelected(false);

                // If the selectedArrow is clicked once again
                if (id == selectedArrow.getId()) {
                    // Set selectedArrow to null
                    selectedArrow = null;
                    // Example: arrow 3 open, arrow 3 clicked again, so answer 3 is hidden, the
                    // arrow is unselected and the method stops with nothing open.
                    return;
                }
            }

            // Each case logs its own analytics event, shows its answer and records it as
            // currentAnswer for the next click.
            switch (id) {
                case R.id.arrow_1:
                    AnalyticsKt.logEventFull(getContext(), "Click_On_Faq_Issue", "FAQISSUE1", "AN_Faq_Issue_1");
                    answerLayout1.setVisibility(View.VISIBLE);
                    currentAnswer = answerLayout1;
                    break;

                case R.id.arrow_2:
                    AnalyticsKt.logEventFull(getContext(), "Click_On_Faq_Issue", "FAQISSUE2", "AN_Faq_Issue_2");
                    answerLayout2.setVisibility(View.VISIBLE);
                    currentAnswer = answerLayout2;
                    break;

                case R.id.arrow_3:
                    AnalyticsKt.logEventFull(getContext(), "Click_On_Faq_Issue", "FAQISSUE3", "AN_Faq_Issue_3");
                    answerLayout3.setVisibility(View.VISIBLE);
                    currentAnswer = answerLayout3;
                    break;

                case R.id.arrow_4:
                    AnalyticsKt.logEventFull(getContext(), "Click_On_Faq_Issue", "FAQISSUE4", "AN_Faq_Issue_4");
                    answerLayout4.setVisibility(View.VISIBLE);
                    currentAnswer = answerLayout4;
                    break;

                case R.id.arrow_5:
                    AnalyticsKt.logEventFull(getContext(), "Click_On_Faq_Issue", "FAQISSUE5", "AN_Faq_Issue_5");
                    answerLayout5.setVisibility(View.VISIBLE);
                    currentAnswer = answerLayout5;
                    break;

                case R.id.arrow_6:
                    AnalyticsKt.logEventFull(getContext(), "Click_On_Faq_Issue", "FAQISSUE6", "AN_Faq_Issue_6");
                    answerLayout6.setVisibility(View.VISIBLE);
                    currentAnswer = answerLayout6;
                    break;

                case R.id.arrow_7:
                    AnalyticsKt.logEventFull(getContext(), "Click_On_Faq_Issue", "FAQISSUE7", "AN_Faq_Issue_7");
                    answerLayout7.setVisibility(View.VISIBLE);
                    currentAnswer = answerLayout7;
                    break;
            }

            // Select the clicked Button
            selectedArrow = (ImageButton) view;
            // Marks the arrow so the next click can find and clear it.
            selectedArrow.setSelected(true);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setupListeners runs, since listeners can only be attached to
        // views that have been looked up.
        bindViews(view);
        setupListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        return rootView;
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }


    public final void showHelpDialog() {
        // The child fragment manager ties the dialog to this fragment's lifecycle; the class name
        // is used as its tag.
        FragmentManager fragmentManager = getChildFragmentManager();
        OtherAppsFragment dialogFragment = OtherAppsFragment.newInstance();
        dialogFragment.show(fragmentManager, OtherAppsFragment.class.getName());
    }

}
