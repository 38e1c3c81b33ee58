/*
 * Shows tool cards, where each card and its record label open ShowFragmentToolsActivity for one
 * ToolType, and a go-pro row opens the pro screen. onViewCreated finds the views and registers
 * this fragment as their one click listener, and onClick maps each view id to an action. openTool
 * copies notification extras from the host activity's intent, so a tool started from a
 * notification receives the file path and type.
 */
package app.recording.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import ads.AdManager;

import app.fragments.BaseSectionFragment;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import app.ads.AdUtils;

import java.util.Locale;

import tools.ToolType;

import app.callrecorder.FileUtils;

public class ToolsFragment extends BaseSectionFragment implements View.OnClickListener {


    public TextView stv3, card2Stv3, card3Stv3, card4Stv3;

    @Override
    public void onClick(View view) {
        // Each card and its record label share a case, so both open the same tool; any other id
        // reaches the empty default and does nothing.
        switch (view.getId()) {
            case R.id.ll_go_pro:
                AdManager.getInstance().openProScreen(getActivity());
                break;
            case R.id.iv_card_1:
            case R.id.iv_card_1_record:
                openTool(ToolType.VOICERECORDING);
                break;
            case R.id.iv_card_2:
            case R.id.iv_card_2_record:
                openTool(ToolType.BACKUP);
                break;
            case R.id.iv_card_3:
            case R.id.iv_card_3_record:
                openTool(ToolType.MOBILE_LOCATOR);
                break;
            case R.id.iv_card_4:
            case R.id.iv_card_4_record:
                openTool(ToolType.CALLBLOCKER);
                break;


            default:
        }

    }

    public Typeface font;

    public TextView tv3, card2Tv3, card3Tv3, card4Tv3;

    public CardView card1, card2, card3, card4, cardGame;
    public TextView card1Record, card2Record, card3Record, card4Record, gameText, gameSubtext,
            gamePlayText;

    public LinearLayout goProLayout;

    public LinearLayout adsContainer;

    public ImageView gameIcon;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Locale.US keeps the formatted asset path independent of the device locale.
        font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),
                String.format(Locale.US, "fonts/%s", "UBUNTU-REGULAR.TTF"));
        cardGame = v.findViewById(R.id.iv_card_Game);
        gameText = v.findViewById(R.id.tv_game_text);
        gameSubtext = v.findViewById(R.id.tv_game_subtext);
        gameIcon = v.findViewById(R.id.iv_Game_icon);
        gamePlayText = v.findViewById(R.id.iv_game_play);
        card1 = v.findViewById(R.id.iv_card_1);
        card2 = v.findViewById(R.id.iv_card_2);
        card3 = v.findViewById(R.id.iv_card_3);
        card4 = v.findViewById(R.id.iv_card_4);

        goProLayout = v.findViewById(R.id.ll_go_pro);

        // Card 4, which opens CALLBLOCKER, is visible only when FileUtils.isPremium() returns
        // false.
        if (!FileUtils.isPremium()) {
            card4.setVisibility(View.VISIBLE);
        } else {
            card4.setVisibility(View.GONE);
        }

        card1Record = v.findViewById(R.id.iv_card_1_record);
        card2Record = v.findViewById(R.id.iv_card_2_record);
        card3Record = v.findViewById(R.id.iv_card_3_record);
        card4Record = v.findViewById(R.id.iv_card_4_record);

        tv3 = v.findViewById(R.id.tv3);
        card2Tv3 = v.findViewById(R.id.card_2_tv3);
        card3Tv3 = v.findViewById(R.id.card3_tv3);
        card4Tv3 = v.findViewById(R.id.card4_tv3);

        stv3 = v.findViewById(R.id.stv3);
        card2Stv3 = v.findViewById(R.id.card2_stv3);
        card3Stv3 = v.findViewById(R.id.card3_stv3);
        card4Stv3 = v.findViewById(R.id.card4_stv3);

        // All nine views share this fragment as their listener and are told apart by id in
        // onClick.
        goProLayout.setOnClickListener(this);
        card4.setOnClickListener(this);
        card3.setOnClickListener(this);
        card2.setOnClickListener(this);
        card1.setOnClickListener(this);

        card1Record.setOnClickListener(this);
        card2Record.setOnClickListener(this);
        card3Record.setOnClickListener(this);
        card4Record.setOnClickListener(this);

        adsContainer = v.findViewById(R.id.adsbanner);
        // The layout may lack the adsbanner container, in which case no native ad view is added.
        if(adsContainer != null)
            adsContainer.addView(getNativeView());


        // Visibility follows AdUtils.isPremium(getContext()), which is a separate check from the
        // FileUtils one that gates card 4.
        ImageView iv_proIcon=v.findViewById(R.id.ivPro);
        if (AdUtils.isPremium(getContext())) {
            iv_proIcon.setVisibility(View.GONE);
        } else {
            iv_proIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads PARAM_FROM_NOTI, PARAM_FILE_PATH and PARAM_FILE_TYPE from the host activity's intent
     * and forwards them only when the flag is true. The tool goes in as its enum name under type,
     * so ToolType.BACKUP is sent as the string BACKUP.
     */
    public final void openTool(ToolType type) {
        Intent activityIntent;
        boolean fromNotification = getActivity().getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);
        String filePath = getActivity().getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getActivity().getIntent().getStringExtra("PARAM_FILE_TYPE");
        activityIntent = new Intent(getActivity(), ShowFragmentToolsActivity.class);
        activityIntent.putExtra("type", type.name());
        if (fromNotification) {
            activityIntent.putExtra("PARAM_FILE_TYPE", fileType);
            activityIntent.putExtra("PARAM_FILE_PATH", filePath);
            activityIntent.putExtra("PARAM_FROM_NOTI", fromNotification);
        }
        startActivity(activityIntent);


    }

    /**
     * Inflates fragmet_tool_fragment without attaching it; its views are looked up in
     * onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_tool_fragment, container, false);

    }
}
